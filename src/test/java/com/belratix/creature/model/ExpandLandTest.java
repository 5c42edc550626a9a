package com.belratix.creature.model;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J32: the expansion sign lets the player choose a plot next to the land and buy it for coins;
 * the building of each is sped up for the gems its row of the expansion costs asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandLandTest {
    /** The user pans to the expansion sign over the first habitat, taps it, then the plot at x, z. */
    private static BlockExpansionDialogView choosePlot(float x, float z) {
        GameController.instance().focusCameraOnPoint(Play.cell(120, 120).getCenter());
        GameHost.frames(10);
        CGPoint sign = null;
        for (int y = 4; y < GameHost.HEIGHT && sign == null; y += 8) {
            for (int sx = 4; sx < GameHost.WIDTH && sign == null; sx += 8) {
                if (Board.currentBoard().getProceduralLand().tappedOnExpansionArrows(new CGPoint(sx, y))) {
                    sign = new CGPoint(sx, y);
                }
            }
        }
        Play.tap(sign.x, sign.y);
        assertTrue(CallCenter.getGameActivity().selectExpansionMode);
        CGPoint plot = Play.screenPoint(x, z);
        Play.tap(plot.x, plot.y);
        return Play.overlay(BlockExpansionDialogView.class);
    }

    @Test
    public void chosenPlotIsBoughtAndBuilt() throws Exception {
        GameHost.start();
        BlockExpansionDialogView dialog = choosePlot(13, 6);
        assertEquals("1,000", Play.text(dialog, R.id.coins_label_2));
        Play.press(dialog, R.id.buy_button);
        assertEquals(4000, GameContext.instance().userInfo.cash);
        assertFalse(CallCenter.getGameActivity().selectExpansionMode);
        assertEquals(1, Board.currentBoard().incompleteUserExpansion().expansionId);
        Play.save();
        assertTrue(Play.record().getJSONObject("board").getJSONObject("userExpansions").has("1"));
        assertEquals(4000, Play.record().getJSONObject("userInfo").getLong("cash"));

        // Finishing it at once costs the gems of the first cost row, the second's those of the second.
        FertilizeBlockExpansionDialogView speedUp = Play.overlay(FertilizeBlockExpansionDialogView.class);
        assertEquals("5", Play.text(speedUp, R.id.gems_label));
        Play.press(speedUp, R.id.buy_with_gems_button);
        assertEquals(20, GameContext.instance().userInfo.favorAmount);
        assertNull(Board.currentBoard().incompleteUserExpansion());
        ViewUtil.hideAllOverlays();
        // The land takes a tap on a plot two seconds after the last one.
        GameHost.run(2000);
        Play.press(choosePlot(6, 13), R.id.buy_button);
        assertEquals(2, Board.currentBoard().incompleteUserExpansion().expansionId);
        assertEquals("10", Play.text(Play.overlay(FertilizeBlockExpansionDialogView.class), R.id.gems_label));
    }
}
