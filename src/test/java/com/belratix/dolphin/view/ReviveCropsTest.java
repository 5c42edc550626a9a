package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J34: the login's offer to revive the crops speeds every crop up for the Speed Up All item's
 * gems; without those gems it only says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviveCropsTest {
    private static void acceptOffer(GameActivity game) {
        game.suggestFertilizeAll();
        Play.overlay(ReviveCropsDialogView.class).findViewById(ResourceHelper.getId("revive_button")).performClick();
        GameHost.frames(6);
    }

    @Test
    public void revivingSpeedsUpEveryCrop() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 600), 3002);
        GameContext.instance().loginInfo.suggestsFertilizeAll = true;

        user.favorAmount = 9;
        acceptOffer(game);
        assertNotNull(Play.overlay(MessageDialogView.class));
        assertFalse(farm.canHarvestContract());
        assertEquals(9, user.favorAmount);
        Play.overlay(MessageDialogView.class).dismiss();

        user.favorAmount = 25;
        acceptOffer(game);
        assertTrue(farm.canHarvestContract());
        assertEquals(15, user.favorAmount);
        assertEquals(15, Play.save().getInt("favorAmount"));
    }
}
