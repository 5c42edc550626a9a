package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: an empty farm's menu opens production, which lists the crops; the one tapped is planted. */
@RunWith(RobolectricTestRunner.class)
public class GrowFoodTest {
    @Test
    public void cropChosenInProductionGrowsOnTheFarm() throws Exception {
        GameActivity game = GameHost.start();
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(960, 600), 3002);
        Player.tap(farm);
        Player.pressMenu("growFood");
        ProductionActivity production = Player.open(game, ProductionActivity.class);
        assertEquals(2, ((S8ScrollView) production.findViewById(com.belratix.app.R.id.items_scrollview)).getItemViews().size());
        Player.tile(production, 1201).performClick();
        Player.backToBoard(production);

        assertEquals(1201, farm.secondaryItemId);
        assertFalse(farm.canHarvestContract());
        assertEquals(4950, GameContext.instance().userInfo.cash);
        assertEquals(4950, Player.sync().getInt("cash"));
        assertEquals(1201, ((Number) Player.serverCell(960, 600).get("secondaryItemId")).intValue());
    }
}
