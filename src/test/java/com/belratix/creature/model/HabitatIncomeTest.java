package com.belratix.creature.model;

import static org.junit.Assert.*;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ContextMenu;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13: a habitat that has earned less than a tenth of what it holds is selected by a tap, not
 * emptied; its menu collects the coins its dragon has earned.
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
        GameHost.waitFor(() -> user.cash > 5000);
        assertEquals(0, habitat.storedIncome.getInt("amount"));
        assertEquals(user.cash, Play.save().getLong("cash"));
    }
}
