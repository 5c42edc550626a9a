/*
 * Follows mastery set 5 from locked to claimed. Raising experience opens the set, and adding the
 * set's first item brings the partial dialog reading one of two. From there the Collections button
 * opens the mastery-set page. Adding the second item completes the quest and shows the complete
 * dialog, not the quest-complete one. The main menu's album button then opens the same page, with
 * the set counted as complete. Each page is reached only after the previous screen was left, so
 * the steps must stay in this order.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.MasterySetActivity;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.MasterySetCompleteDialogView;
import com.belratix.dolphin.view.MasterySetPartialDialogView;
import com.belratix.dolphin.view.MasterySetRowView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mastery set's partial and complete dialogs, and its page from the partial dialog's Collections button and from the main menu's album button. */
@RunWith(RobolectricTestRunner.class)
public class MasterySetTest {
    @Test
    public void placingTheSetsItemsShowsItsProgressThenItsCompletion() throws Exception {
        GameActivity game = GameHost.start();
        Quest set = Quest.loadById(5);
        // "Garden lights" opens at level 6.
        assertFalse(QuestManager.instance().currentQuests().contains(set));
        // At 150 experience, set 5 joins the current quests after two frames; before that it must
        // be absent.
        GameContext.instance().userInfo.setExperience(150);
        GameHost.frames(2);
        assertTrue(QuestManager.instance().currentQuests().contains(set));
        // Overlays from the level change are hidden so the next overlay read is the partial
        // dialog.
        ViewUtil.hideAllOverlays();

        assertNotNull(BoardManager.instance().addCell(Vertex.make(11, 0, 7), 5001));
        // A hundred of game run lets the placement register with the set before its dialog is
        // read.
        GameHost.run(100);
        MasterySetPartialDialogView partial = Play.overlay(MasterySetPartialDialogView.class);
        // One of the set's two items is placed, so the label reads 1 / 2.
        assertEquals("1 / 2", ((TextView) partial.findViewById(ResourceHelper.getId("completion_percent_label"))).getText().toString());
        partial.findViewById(ResourceHelper.getId("go_to_collection_button")).performClick();
        assertFalse(ViewUtil.showingOverlay(MasterySetPartialDialogView.class));
        // The Collections button opens the mastery-set page: the set is in progress, none complete.
        MasterySetActivity page = Play.open(MasterySetActivity.class);
        // The page counts finished sets out of all current ones, here none of one, so the label
        // reads 0 / 1.
        assertEquals("0 / 1", Play.text(page, R.id.progress_label));
        assertEquals("Garden lights", Play.text(Play.find(page, MasterySetRowView.class).get(0), ResourceHelper.getId("mastery_set_name_label")));
        Play.press(page, R.id.complete_button);
        // The Complete tab lists no rows while the set is unfinished.
        assertTrue(Play.find(page, MasterySetRowView.class).isEmpty());
        Play.press(page, R.id.close_button);
        Play.open(GameActivity.class);

        // (The flower bed has also finished "Brighten the park", whose own dialog shows.)
        ViewUtil.hideAllOverlays();
        assertNotNull(BoardManager.instance().addCell(Vertex.make(11, 0, 9), 5003));
        GameHost.run(100);
        // The second item, 5003, finishes the set; item 5002 then has a stored count of one.
        assertTrue(QuestManager.instance().isCompletedQuest(set));
        assertEquals(1, GameContext.instance().storedItems().get("5002").count);
        // Though another quest also finished, the quest-complete dialog is not showing, only the
        // mastery-set one.
        assertFalse(ViewUtil.showingOverlay(QuestCompleteDialogView.class));
        MasterySetCompleteDialogView complete = Play.overlay(MasterySetCompleteDialogView.class);
        assertEquals("Dragon Statue", ((TextView) complete.findViewById(com.belratix.app.R.id.item_label)).getText().toString());
        complete.findViewById(ResourceHelper.getId("claim_rewards_button")).performClick();
        assertFalse(ViewUtil.showingOverlay(MasterySetCompleteDialogView.class));

        // The main menu's album button opens the page again, the set now under Complete.
        game.findViewById(R.id.main_menu_button).performClick();
        Play.open(MainMenuActivity.class).findViewById(R.id.album_button).performClick();
        page = Play.open(MasterySetActivity.class);
        // The same set now counts as finished: 1 / 1, and the Complete tab lists it.
        assertEquals("1 / 1", Play.text(page, R.id.progress_label));
        Play.press(page, R.id.complete_button);
        assertEquals("Garden lights", Play.text(Play.find(page, MasterySetRowView.class).get(0), ResourceHelper.getId("mastery_set_name_label")));
    }
}
