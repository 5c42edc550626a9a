/*
 * Sells a cell to record a change event, lets the periodic save send it, then feeds
 * receiveSaveFarmStateResponse two hand-written answers. The successful answer's values are copied
 * into UserInfo and the cells; the refused one shows the out-of-sync message, whose button reloads
 * the state. The cell helper finds cells by item id for each step.
 */
package com.belratix.dolphin;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.JsonParserYajl;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background save sends the recorded changes; its answer sets coins, gems and watered cells; a refused save offers to reload. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameStateTest {
    @Test
    public void backgroundSaveSendsTheChangesAndTakesTheAnswer() throws Exception {
        GameActivity activity = GameHost.start();
        final GameContext context = GameContext.instance();
        // Selling the cell with item 5002 brings cash to 5100 and leaves a change event for the
        // save to send.
        activity.confirmedSellCell(cell(context, 5002));
        assertEquals(5100, context.userInfo.cash);
        assertTrue(context.hasChangeEvents());
        // Coins and gems drifted here; the save's answer brings the server's, which count the sale.
        context.userInfo.cash = 0;
        context.userInfo.favorAmount = 0;
        // A zero sync interval lets the background save run at once; the wait ends when the
        // answer's cash replaces the zero set above.
        context.appConstants.changeEventSyncInterval = 0;
        GameHost.waitFor(() -> context.userInfo.cash != 0);
        assertFalse(context.hasChangeEvents());
        assertEquals(5100, context.userInfo.cash);
        assertEquals(25, context.userInfo.favorAmount);

        AppBase.instance().receiveSaveFarmStateResponse(JsonParserYajl.instance().parse("{\"success\":true,\"serverErrorCode\":\"\","
                + "\"cash\":7,\"favorAmount\":12.9,\"groupSize\":3,\"waterMask\":\"120,120;\"}"));
        assertEquals(7, context.userInfo.cash);
        // A favorAmount of 12.9 arrives as 12, so the fraction is dropped, not rounded.
        assertEquals(12, context.userInfo.favorAmount);
        assertEquals(3, context.userInfo.groupSize);
        // The waterMask entry "120,120;" names the point of the 2001 cell, so that cell's lowest
        // flag bit is set while the 2002 cell's stays clear.
        assertEquals(1, cell(context, 2001).flags & 1);
        assertEquals(0, cell(context, 2002).flags & 1);

        AppBase.instance().receiveSaveFarmStateResponse(JsonParserYajl.instance().parse("{\"success\":false,\"serverErrorCode\":\"\"}"));
        assertTrue(ViewUtil.showingOverlay(MessageDialogView.class));
        View dialog = Play.overlay(MessageDialogView.class);
        assertTrue(Play.texts(dialog).contains(activity.getString(R.string.S_OUT_OF_SYNC)));
        // The old UserInfo object is kept so the wait can see the reload replace it; afterwards
        // cash is the server's 5100 again, not the 7 set above.
        final UserInfo outOfSync = context.userInfo;
        dialog.findViewById(R.id.main_button).performClick();
        GameHost.waitFor(() -> context.userInfo != outOfSync);
        assertEquals(5100, context.userInfo.cash);
        assertFalse(ViewUtil.showingOverlay(MessageDialogView.class));
    }

    /**
     * Returns the first cell on the board whose item has this id, or null when none has it.
     */
    static Cell cell(GameContext context, int itemId) {
        for (Cell cell : context.board.getCells()) {
            if (cell.getItem().id == itemId) return cell;
        }
        return null;
    }
}
