/*
 * Serves a login that flags suggestsFertilizeAll, so the game starts with the revive offer over
 * the board. Pressing revive makes the farm ready to harvest, takes gems, and sets flag bit 2 on
 * the cell in the server's record.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The login's offer to revive the crops, shown over the game screen, speeds every crop up
 * for the Speed Up All item's gems, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviveCropsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void loginOfferSpeedsUpEveryCrop() throws Exception {
        // Must come before GameHost.start, which sends the login this edits.
        ServedWorld.serve(login -> ((Map<String, Object>) login.get("loginInfo")).put("suggestsFertilizeAll", true));
        GameHost.start();
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 600), 3002);
        // No waitFor: the offer must be up as soon as start returns.
        ReviveCropsDialogView offer = Play.overlay(ReviveCropsDialogView.class);
        assertNotNull("the offer is not on screen", offer);
        Play.press(offer, ResourceHelper.getId("revive_button"));

        assertTrue(farm.canHarvestContract());
        assertEquals(15, GameContext.instance().userInfo.favorAmount);
        // Play.save sends the queued change events; its answer holds the server's balance.
        assertEquals(15, Play.save().getInt("favorAmount"));
        // Masks bit value 2 of the cell's flags in a fresh login's record: 2 when set, 0 when not.
        assertEquals(2, Play.serverCell(600, 600).getInt("flags") & 2);
    }
}
