/*
 * Sells dragon 2 from its details screen. The sell button brings up a confirm dialog priced at
 * 150. Yes removes the dragon from the board's citizen map and from its habitat. The cash rises by
 * the same 150, both in the game and in the saved record.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Selling a dragon from its details screen, after confirming, for its selling price. */
@RunWith(RobolectricTestRunner.class)
public class SellDragonTest {
    @Test
    public void confirmedSaleRemovesTheDragonAndPays() throws Exception {
        CitizenDetailsActivity screen = Play.details(2);
        // Cash is read before the sale so the later checks can add the 150 shown in the dialog.
        final long cash = GameContext.instance().userInfo.cash;
        Play.press(screen, R.id.sell_citizen_button);
        Play.open(GameActivity.class);
        CreatureConfirmDialogView dialog = Play.overlay(CreatureConfirmDialogView.class);
        assertEquals("150", Play.text(dialog, R.id.amount_label));

        Play.press(dialog, R.id.confirm_dialog_yes_button);
        assertNull(Board.currentBoard().citizens.get("2"));
        assertEquals("[]", Play.cell(600, 120).citizens.toString());
        // The cash is waited for rather than read at once, since the payment is checked as
        // arriving after the dialog closes.
        GameHost.waitFor(() -> GameContext.instance().userInfo.cash == cash + 150);
        Play.save();
        assertNull(Play.serverCitizen(2));
        assertEquals(cash + 150, Play.record().getJSONObject("userInfo").getLong("cash"));
    }
}
