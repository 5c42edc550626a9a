package com.belratix.creature.model;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The expansion sign, or a tap on the unowned land, lets the player choose a plot next to the
 * land and buy it for coins, or for gems and the permits it needs; the building of each is sped up
 * for the gems its row of the expansion costs asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandLandTest {
    @Test
    public void chosenPlotIsBoughtAndBuilt() throws Exception {
        GameHost.start();
        // At the start view a tap on the Flower Bed selects it, though the expansions' foliage
        // stands in front of it; a tap on the unowned land starts choosing an expansion.
        Play.tap(Play.cell(600, 960));
        assertSame(Play.cell(600, 960), GameController.instance().selectedCell);
        assertEquals("building-menu", ContextMenu.menu().currentMenu);
        CGPoint land = Play.screenPoint(13, 7);
        Play.tap(land.x, land.y);
        assertTrue(CallCenter.getGameActivity().selectExpansionMode);
        Play.menu("cancel");
        assertFalse(CallCenter.getGameActivity().selectExpansionMode);

        Play.tapExpansionSign();
        assertTrue(CallCenter.getGameActivity().selectExpansionMode);

        Play.tapPlot(13, 6);
        BlockExpansionDialogView dialog = Play.overlay(BlockExpansionDialogView.class);
        assertEquals("1,000", Play.text(dialog, R.id.coins_label_2));
        Play.press(dialog, R.id.buy_button);
        assertEquals(4000, GameContext.instance().userInfo.cash);
        assertFalse(CallCenter.getGameActivity().selectExpansionMode);
        assertEquals(1, Board.currentBoard().incompleteUserExpansion().expansionId);
        Play.save();
        assertTrue(Play.record().getJSONObject("board").getJSONObject("userExpansions").has("1"));
        assertEquals(4000, Play.record().getJSONObject("userInfo").getLong("cash"));

        // Finishing it at once costs the gems of the first cost row.
        FertilizeBlockExpansionDialogView speedUp = Play.overlay(FertilizeBlockExpansionDialogView.class);
        assertEquals("5", Play.text(speedUp, R.id.gems_label));
        Play.press(speedUp, R.id.buy_with_gems_button);
        assertEquals(20, GameContext.instance().userInfo.favorAmount);
        assertNull(Board.currentBoard().incompleteUserExpansion());
        ViewUtil.hideAllOverlays();
        // The next plot takes two permits, bought in its dialog and used up; its building is sped
        // up for the gems of the second cost row.
        Play.tapExpansionSign();
        Play.tapPlot(6, 13);
        PermitExpansionConfirmDialogView permits = Play.overlay(PermitExpansionConfirmDialogView.class);
        Play.press(permits, R.id.buy_all_button);
        assertEquals("2/2", Play.text(permits, R.id.number_of_permit_label));
        Play.press(permits, R.id.expand_button);
        assertEquals(2, Board.currentBoard().incompleteUserExpansion().expansionId);
        assertEquals("10", Play.text(Play.overlay(FertilizeBlockExpansionDialogView.class), R.id.gems_label));
        assertNull(GameContext.instance().storedItems().get("9701"));
        Play.save();
        assertTrue(Play.record().getJSONObject("board").getJSONObject("userExpansions").has("2"));
        assertFalse(Play.record().getJSONObject("storedItems").has("9701"));
    }
}
