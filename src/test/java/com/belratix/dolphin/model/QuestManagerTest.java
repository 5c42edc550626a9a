/*
 * Three tests, each starting a fresh game, drive the QuestManager singleton through player
 * actions: counting tasks, completing a quest and opening the next, closing an expired one, and
 * skipping tasks for gems. The name-ascending method order fixes the sequence they run in. Tests
 * that save compare the server's stored record with local state, and overlays are hidden before a
 * test ends.
 */
package com.belratix.dolphin.model;

import static org.junit.Assert.*;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.DisplayNotice;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.json.JSONObject;
import java.util.ArrayList;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quest tasks counted as the player acts, rewards, skipping with gems, notices. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestManagerTest {
    /**
     * Fetched once per test instance; each test starts the game before using it.
     */
    private final QuestManager quests = QuestManager.instance();

    @Test
    public void countsFollowMatchingActionsAndACompletedQuestOpensTheNextWithItsIntro() throws Exception {
        GameHost.start();
        Quest brighten = Quest.loadById(1);
        Quest hungry = Quest.loadById(2);
        QuestTask feed = hungry.tasks.get("2");
        QuestTask decorate = brighten.tasks.get("1");

        assertTrue(BoardManager.instance().feedCitizen(BoardManager.instance().findCitizen(1)));
        assertEquals(1, quests.progressForTask(feed));
        assertFalse(quests.isCompleteTask(feed));
        // A farm is no decoration: "Brighten the park" counts placed items of category 5 only.
        assertNotNull(BoardManager.instance().addCell(Vertex.make(9, 0, 10), 3002));
        assertEquals(0, quests.progressForTask(decorate));
        assertFalse(quests.currentQuests().contains(Quest.loadById(3)));

        // One placement of item 5001 is enough to complete "Brighten the park" from here.
        assertNotNull(BoardManager.instance().addCell(Vertex.make(11, 0, 7), 5001));
        assertTrue(quests.isCompletedQuest(brighten));
        assertFalse(quests.currentQuests().contains(brighten));
        // Loop time lets the completion dialog appear.
        GameHost.run(100);
        assertTrue(ViewUtil.showingOverlay(QuestCompleteDialogView.class));
        // "A new kind" needs "Brighten the park": it is current now and offers its intro.
        Quest next = Quest.loadById(3);
        assertTrue(quests.currentQuests().contains(next));
        ArrayList<DisplayNotice> notices = GameContext.instance().optionalNotices;
        // The newest optional notice is the next quest's intro.
        assertSame(next, ((QuestIntroNotice) notices.get(notices.size() - 1)).quest);
        ViewUtil.hideAllOverlays();
    }

    @Test
    public void expiredQuestsCountNothingAndCloseForFreeOrForTheirPrice() throws Exception {
        GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        Quest lost = Quest.loadById(4);
        assertTrue(lost.isExpired());
        Cell farm = GameContext.instance().board.getCell(Vertex.make(5, 0, 5));
        // Both actions succeed, but an expired quest counts neither.
        assertTrue(BoardManager.instance().fertilizeCell(farm));
        assertTrue(BoardManager.instance().harvestContractCell(farm));
        assertEquals(0, quests.progressForTask(lost.tasks.get("1")));

        int gems = user.favorAmount;
        // With only 2 gems the paid close cannot go ahead: a message dialog opens, nothing is
        // taken and the quest stays open.
        user.favorAmount = 2;
        quests.finishExpiredQuest(lost, true);
        assertTrue(ViewUtil.showingOverlay(MessageDialogView.class));
        assertEquals(2, user.favorAmount);
        assertTrue(quests.currentQuests().contains(lost));
        ViewUtil.hideAllOverlays();
        // Restores the balance so the free close below can be checked against it.
        user.favorAmount = gems;

        // Closing for free takes no gems and grants nothing: item 5002 is not stored.
        quests.finishExpiredQuest(lost, false);
        assertEquals(QuestManager.QUEST_CLOSED, quests.statusForQuest(lost));
        assertFalse(quests.currentQuests().contains(lost));
        assertEquals(gems, user.favorAmount);
        assertNull(GameContext.instance().storedItems().get("5002"));
        Play.save();
        JSONObject record = Play.record();
        // The saved record on the server shows the closed status too.
        assertEquals(QuestManager.QUEST_CLOSED, record.getJSONObject("userInfo").getJSONObject("questRecords").getJSONObject("4").getInt("status"));
        assertFalse(record.getJSONObject("storedItems").has("5002"));
    }

    @Test
    public void skippedTasksCompleteTheQuestForGemsAndTheServerAgrees() throws Exception {
        GameHost.start();
        // Saved first so the server's record before skipping matches local state.
        Play.save();
        JSONObject before = Play.record().getJSONObject("userInfo");
        UserInfo user = GameContext.instance().userInfo;
        Quest hungry = Quest.loadById(2);
        long cash = user.cash;
        int gems = user.favorAmount;
        int food = user.food;
        int experience = user.experience;

        // While notifications are held back (as during the login) a completion waits as a notice.
        quests.setBlockNotifications(true);
        int cost = 0;
        for (QuestTask task : hungry.taskList()) {
            // 2 gems a task still open (the harvest may be done already), nothing once done.
            assertEquals(quests.isCompleteTask(task) ? 0 : 2, quests.skipCostForTask(task));
            cost += quests.skipCostForTask(task);
            quests.skipTask(task);
            // A skipped task costs nothing more.
            assertEquals(0, quests.skipCostForTask(task));
        }
        // Skipping a done task again charges nothing: the balance below is still gems minus cost.
        quests.skipTask(hungry.tasks.get("2"));
        assertTrue(quests.isCompletedQuest(hungry));
        assertTrue(cost >= 2);
        assertEquals(gems - cost, user.favorAmount);
        // The quest's reward: 200 cash, 50 food and 10 experience.
        assertEquals(cash + 200, user.cash);
        assertEquals(food + 50, user.food);
        assertEquals(experience + 10, user.experience);
        quests.setBlockNotifications(false);
        // Unblocked, the held completion stays a notice instead of opening the dialog.
        GameHost.run(100);
        assertFalse(ViewUtil.showingOverlay(QuestCompleteDialogView.class));
        ArrayList<DisplayNotice> notices = GameContext.instance().optionalNotices;
        assertSame(hungry, ((QuestCompletionNotice) notices.get(notices.size() - 1)).quest);

        Play.save();
        JSONObject after = Play.record().getJSONObject("userInfo");
        // The server records the quest with status 2.
        assertEquals(2, after.getJSONObject("questRecords").getJSONObject("2").getInt("status"));
        // The server took the same gem cost as the client.
        assertEquals(before.getInt("favorAmount") - cost, after.getInt("favorAmount"));
        assertEquals(before.getLong("cash") + 200, after.getLong("cash"));
        assertEquals(before.getInt("food") + 50, after.getInt("food"));
        assertEquals(before.getInt("experience") + 10, after.getInt("experience"));
    }
}
