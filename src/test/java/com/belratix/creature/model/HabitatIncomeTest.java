package com.belratix.creature.model;

import static org.junit.Assert.*;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ContextMenu;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A habitat that has earned less than a tenth of what it holds is selected by a tap, not
 * emptied; its menu collects the coins its dragon has earned, which show as bubbles that a tap
 * near them collects.
 */
@RunWith(RobolectricTestRunner.class)
public class HabitatIncomeTest {
    @Test
    public void habitatMenuCollectsTheCoinsEarned() throws Exception {
        GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        Cell habitat = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(120, 120), 2001);
        Play.tap(habitat);
        assertEquals("habitat-menu", ContextMenu.menu().currentMenu);
        assertEquals(5000, user.cash);

        Play.menu("collect_coins");
        // The coins stay on the board as bubbles for the showing period (3 s); a tap near one
        // collects it at once.
        List<?> bubbles = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards.getArray("1");
        GameHost.frames(20);
        assertEquals(5000, user.cash);
        RewardBillboardPrimitive bubble = (RewardBillboardPrimitive) bubbles.get(0);
        CGPoint p = DriveEngine.currentScene.screenCoordinatesForVertex(bubble.billboardCenter());
        Play.tap(p.x + 20, p.y);
        GameHost.frames(14);
        assertFalse(bubbles.contains(bubble));
        assertTrue(user.cash >= 5000 + bubble.value);
        GameHost.waitFor(() -> bubbles.isEmpty());
        assertEquals(0, habitat.storedIncome.getInt("amount"));
        assertEquals(user.cash, Play.save().getLong("cash"));
    }
}
