/*
 * Checks that only some cells can be sold from the move menu. The roost and the occupied habitat
 * show no sell entry. The statue's sell entry opens a confirm dialog priced at 100, and yes
 * removes the cell. The cash then grows by that 100 in the game and in the saved record.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Selling a decoration from the move menu once confirmed; roosts and occupied habitats offer no sale. */
@RunWith(RobolectricTestRunner.class)
public class SellItemTest {
    @Test
    public void confirmedSaleTakesTheStatueAwayForItsPrice() throws Exception {
        GameHost.start();
        // The roost at 120 by 600 and the habitat at 120 by 120 are each put in move mode and must
        // offer no sell entry.
        for (Cell unsellable : new Cell[] {Play.cell(120, 600), Play.cell(120, 120)}) {
            Play.tap(unsellable);
            Play.menu("move");
            assertFalse(Play.menuShows("sell"));
            // Edit mode is left after each cell so the next tap opens a fresh menu.
            com.belratix.base.activity.CallCenter.getGameActivity().exitEditMode(null);
        }

        final long cash = GameContext.instance().userInfo.cash;
        Cell statue = Play.cell(960, 960);
        Play.tap(statue);
        Play.menu("move");
        Play.menu("sell");
        CreatureConfirmDialogView dialog = Play.overlay(CreatureConfirmDialogView.class);
        assertEquals("100", Play.text(dialog, R.id.amount_label));
        Play.press(dialog, R.id.confirm_dialog_yes_button);
        assertFalse(GameContext.instance().board.getCells().contains(statue));
        // If cash was 4000 before, the wait ends at 4100; the saved userInfo must show the same
        // sum.
        GameHost.waitFor(() -> GameContext.instance().userInfo.cash == cash + 100);
        Play.save();
        assertNull(Play.serverCell(960, 960));
        assertEquals(cash + 100, Play.record().getJSONObject("userInfo").getLong("cash"));
    }
}
