/*
 * Feeds a dragon on the board so one quest advances. It then opens the quest menu and checks its
 * three rows and which of them carries the progress stamp. Opening the second quest shows its
 * intro, and confirming opens the quest's page, where its two open tasks are skipped with gems one
 * after the other. The player's gems and cash are saved first. After that the test expects 2 gems
 * spent per skip and 200 coins paid once the quest completes, and then it closes the completion
 * dialog. A small helper reads the text of a TextView inside a row or dialog.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quest menu, a quest's page, skipping its task with gems and the quest complete dialog. */
@RunWith(RobolectricTestRunner.class)
public class QuestsTest {
    @Test
    public void openAQuestSkipItsTaskAndCompleteIt() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        // Cash and gems are kept here so each later balance is checked as a difference from the
        // start.
        long cash = user.cash;
        int gems = user.favorAmount;
        // Feeding moves "Hungry dragons" on: its row gets the progress stamp.
        assertTrue(BoardManager.instance().feedCitizen(BoardManager.instance().findCitizen(1)));
        GameHost.run(50);
        game.findViewById(R.id.quest_manager_button).performClick();
        Activity menu = Play.open(QuestMenuActivity.class);
        ListView rows = menu.findViewById(R.id.quest_table_view);
        assertEquals(3, rows.getCount());
        // Some ids are looked up by name through ResourceHelper rather than R, as with these row
        // labels and the stamp.
        assertEquals("Brighten the park", text(rows.getChildAt(0), ResourceHelper.getId("unstarted_quest_name_label")));
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(ResourceHelper.getId("unstarted_progress_stamp_image_view")).getVisibility());
        // The first row has no stamp and the second, the quest the feeding advanced, has one.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(ResourceHelper.getId("unstarted_progress_stamp_image_view")).getVisibility());

        // A new quest first shows its intro; "get started" opens its page, which starts it.
        Play.tappable(rows.getChildAt(1)).performClick();
        Play.overlay(QuestAlertDialogView.class).findViewById(ResourceHelper.getId("quest_new_ok_button")).performClick();
        QuestPartActivity page = Play.open(QuestPartActivity.class);
        Quest quest = Quest.loadById(2);
        // assertSame checks that the page holds the very Quest object that loadById returns, and
        // that opening the page has cleared its new flag.
        assertSame(quest, page.quest);
        assertFalse(quest.isNew());
        // The intro dialog has gone, and no other overlay is left.
        assertFalse(ViewUtil.showingOverlay());

        // Under the header, a row a task: the harvest, then the feeding (1 of 3).
        ListView tasks = page.findViewById(R.id.table_view);
        // The task rows start at child 1, so the feeding task sits in row 2 and shows 1 of 3 after
        // the single feeding above.
        assertEquals("1 / 3", text(tasks.getChildAt(2), R.id.in_progress_step_label));
        assertEquals("2", text(tasks.getChildAt(1), R.id.in_progress_skip_cost_label));
        // The skip costs the price shown on its row: 2 gems here.
        tasks.getChildAt(1).findViewById(R.id.in_progress_skip_button).performClick();
        GameHost.run(100);
        assertEquals(gems - 2, user.favorAmount);
        assertFalse(QuestManager.instance().isCompletedQuest(quest));
        assertEquals("Harvest a crop", text(tasks.getChildAt(1), R.id.completed_name_label));
        // Once skipped, the row shows the completed layout with the task's name, and it has no
        // skip button left.
        assertNull(tasks.getChildAt(1).findViewById(R.id.in_progress_skip_button));

        // The second skip costs another 2 gems, 4 in all. It finishes the last task, which
        // completes the quest and pays its 200 coins.
        tasks.getChildAt(2).findViewById(R.id.in_progress_skip_button).performClick();
        GameHost.run(100);
        assertEquals(gems - 4, user.favorAmount);
        assertEquals(cash + 200, user.cash);
        assertTrue(QuestManager.instance().isCompletedQuest(quest));

        // Completing the quest raises this dialog, and accepting it leaves no overlay at all.
        QuestCompleteDialogView done = Play.overlay(QuestCompleteDialogView.class);
        assertEquals("Well done!", text(done, ResourceHelper.getId("quest_header_label")));
        done.findViewById(ResourceHelper.getId("accept_button")).performClick();
        // assertFalse(ViewUtil.showingOverlay()) checks that no overlay of any kind remains.
        assertFalse(ViewUtil.showingOverlay());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
