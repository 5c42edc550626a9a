/*
 * Buys fountain 5005 from the market's category 5, drags it onto the board and confirms, cancels a
 * second one, and opens the construction screen of the unbuilt fountain at server point 1200,480.
 * There it buys one part, then all the rest, builds the fountain, and checks the gems, the
 * storage, and the saved and server state.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMoveView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fountain bought in the market and placed unbuilt is finished from its parts, bought one or all at once for gems. */
@RunWith(RobolectricTestRunner.class)
public class BuildFromPartsTest {
    @Test
    public void boughtPartsBuildTheFountain() throws Exception {
        GameActivity game = GameHost.start();
        Play.tile(Play.market(game, 5), 5005).findViewById(R.id.item_button).performClick();
        GameHost.frames(6);
        Play.open(GameActivity.class);
        // The attached cell is the phantom fountain following the cursor; the drag starts on its
        // own screen point and ends on the chosen tile.
        Play.drag(Play.pointOn(Cursor.instance().getAttachedCell()), Play.screenPoint(11, 5));
        ItemMoveView.instance().findViewById(R.id.confirm_button).performClick();
        GameHost.frames(10);
        // No second fountain; the placing quest's dialog is taken.
        Play.press(ItemMoveView.instance(), R.id.cancel_button);
        Play.press(Play.overlay(QuestCompleteDialogView.class), R.id.accept_button);
        Cell fountain = Play.cell(1200, 480);
        assertTrue(fountain.isUnderConstruction());
        Play.tap(fountain);
        ConstructableActivity screen = Play.open(ConstructableActivity.class);
        assertEquals("0/2", screen.partViews[0].quantityLabel.getText().toString());
        // Buy-all shows 4 gems while nothing is owned; after one part is bought, its click takes
        // only 3 (24 to 21), so its price falls with what is already owned.
        assertEquals("4", screen.buyAllButton.getText().toString());
        // Build is disabled while parts are missing and enabled once buy-all has filled them.
        assertFalse(screen.buildButton.isEnabled());

        screen.partViews[0].buyOneButton.performClick();
        assertEquals("1/2", screen.partViews[0].quantityLabel.getText().toString());
        assertEquals(24, GameContext.instance().userInfo.favorAmount);
        Play.press(screen, R.id.buy_all_button);
        assertEquals(21, GameContext.instance().userInfo.favorAmount);
        assertTrue(screen.buildButton.isEnabled());

        screen.buildButton.performClick();
        Play.open(GameActivity.class);
        assertFalse(fountain.isUnderConstruction());
        // After the build no item 9711 is in storage, in memory or in the saved record.
        assertEquals(0, BoardManager.instance().numberOfItemsInStorage(9711));
        Play.save();
        // The server cell's 0x100 flag bit is clear after the build, in step with
        // isUnderConstruction turning false.
        assertEquals(0, Play.serverCell(1200, 480).getInt("flags") & 0x100);
        assertEquals(21, Play.record().getJSONObject("userInfo").getInt("favorAmount"));
        assertFalse(Play.record().getJSONObject("storedItems").has("9711"));
    }
}
