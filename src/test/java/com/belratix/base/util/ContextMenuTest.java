/*
 * Selecting a board cell builds the bottom context menu for it, and each item's button runs that
 * item's action on the selected cell. "info" opens an overlay dialog, and "move" switches the menu
 * and attaches the cell to the cursor.
 */
package com.belratix.base.util;

import static org.junit.Assert.*;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.MessageInfoDialogView;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import caltebex.bottomcontextmenu.BottomContextMenuView;

/** The cell context menu every board job starts from: a tapped item calls its action with the menu's "<cell>". */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    @Test
    public void tappedItemCallsItsActionOnTheSelectedCell() throws Exception {
        GameHost.start();
        Cell farm = null;
        for (Cell cell : GameContext.instance().board.getCells()) {
            // The loop keeps the last cell holding item 3002 with no secondary item.
            if (cell.getItem().id == 3002 && cell.secondaryItemId == 0) farm = cell;
        }
        GameController.instance().setSelectedCell(farm);
        ContextMenu menu = ContextMenu.menu();
        // The menu shown depends on the selected cell: this one gives "building-menu".
        assertEquals("building-menu", menu.currentMenu);
        BottomContextMenuView view = (BottomContextMenuView)menu.menuView();
        assertNotNull(view.viewForMenuItemKey("growFood"));

        view.viewForMenuItemKey("info").actionButton.performClick();
        assertTrue(ViewUtil.showingOverlay(MessageInfoDialogView.class));
        // The overlay is cleared so the next tap reaches the menu.
        ViewUtil.hideAllOverlays();

        // "move" swaps the menu to "modify-menu", which offers "sell", and hands the cell to the
        // cursor.
        view.viewForMenuItemKey("move").actionButton.performClick();
        assertEquals("modify-menu", menu.currentMenu);
        assertSame(farm, Cursor.instance().getAttachedCell());
        assertNotNull(view.viewForMenuItemKey("sell"));
    }
}
