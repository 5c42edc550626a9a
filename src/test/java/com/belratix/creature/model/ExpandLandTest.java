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
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32: the expansion sign, or a tap on the unowned land, lets the player choose a plot next to the land and buy it for coins. */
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

        // The sign stands over the first habitat; the user pans there and taps it.
        GameController.instance().focusCameraOnPoint(Play.cell(120, 120).getCenter());
        GameHost.frames(10);
        CGPoint sign = null;
        for (int y = 4; y < GameHost.HEIGHT && sign == null; y += 8) {
            for (int x = 4; x < GameHost.WIDTH && sign == null; x += 8) {
                if (Board.currentBoard().getProceduralLand().tappedOnExpansionArrows(new CGPoint(x, y))) {
                    sign = new CGPoint(x, y);
                }
            }
        }
        Play.tap(sign.x, sign.y);
        assertTrue(CallCenter.getGameActivity().selectExpansionMode);

        CGPoint plot = Play.screenPoint(13, 6);
        Play.tap(plot.x, plot.y);
        BlockExpansionDialogView dialog = Play.overlay(BlockExpansionDialogView.class);
        assertEquals("1,000", Play.text(dialog, R.id.coins_label_2));
        Play.press(dialog, R.id.buy_button);
        assertEquals(4000, GameContext.instance().userInfo.cash);
        assertFalse(CallCenter.getGameActivity().selectExpansionMode);
        assertEquals(1, Board.currentBoard().incompleteUserExpansion().expansionId);
        assertTrue(ViewUtil.showingOverlay(FertilizeBlockExpansionDialogView.class));
        Play.save();
        assertTrue(Play.record().getJSONObject("board").getJSONObject("userExpansions").has("1"));
        assertEquals(4000, Play.record().getJSONObject("userInfo").getLong("cash"));
    }
}
