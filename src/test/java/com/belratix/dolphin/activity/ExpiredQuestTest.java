/*
 * Starts the game with quest 4 already expired, opens the quest menu from the HUD, and buys the
 * quest out from the alert its row opens. The checks cover the gem price, the reward put into
 * storage, the quest's closed status and the menu's row count.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestMenuRowView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An expired chain quest in the quest menu, bought out for its reward. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredQuestTest {
    @Test
    public void anExpiredChainQuestIsBoughtOutForItsReward() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        int gems = user.favorAmount;
        Quest lost = Quest.loadById(4);
        assertTrue(lost.isExpired());
        game.findViewById(R.id.quest_manager_button).performClick();
        Activity menu = Play.open(QuestMenuActivity.class);
        ListView rows = menu.findViewById(R.id.quest_table_view);
        // The last row of the list is taken as the expired quest and checked through its
        // expired_quest_name_label.
        QuestMenuRowView row = (QuestMenuRowView) rows.getChildAt(rows.getCount() - 1);
        assertEquals("Lost eggs", ((TextView) row.findViewById(ResourceHelper.getId("expired_quest_name_label"))).getText().toString());

        Play.tappable(row).performClick();
        QuestAlertDialogView offer = Play.overlay(QuestAlertDialogView.class);
        assertEquals("Time is up! Get the Dragon Statue for 3 Gems?", ((TextView) offer.findViewById(ResourceHelper.getId("quest_expired_label"))).getText().toString());
        // Buying out takes 3 gems and puts one item 5002 into storage; running 100 ms lets the
        // purchase finish before it is checked.
        offer.findViewById(ResourceHelper.getId("buy_now_button")).performClick();
        GameHost.run(100);
        assertEquals(gems - 3, user.favorAmount);
        assertEquals(1, GameContext.instance().storedItems().get("5002").count);
        // The bought-out quest is closed and dropped from the current quests, and the list then
        // has exactly as many rows as there are current quests.
        assertEquals(QuestManager.QUEST_CLOSED, QuestManager.instance().statusForQuest(lost));
        assertFalse(QuestManager.instance().currentQuests().contains(lost));
        assertEquals(rows.getCount(), QuestManager.instance().currentQuests().size());
    }
}
