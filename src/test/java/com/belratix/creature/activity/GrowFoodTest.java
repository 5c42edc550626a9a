/*
 * Plays one farming round in the running game and checks where the result lands. It taps a farm,
 * picks growFood, and expects the production screen to list two crops. It taps crop 1201, and back
 * in the game expects speedup to replace growFood in the menu. Then it checks the crop on the
 * cell, the cash in memory and in the save, and the server's copy of the cell.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An empty farm's menu opens production, which lists the crops; the one tapped is planted. */
@RunWith(RobolectricTestRunner.class)
public class GrowFoodTest {
    @Test
    public void cropChosenInProductionGrowsOnTheFarm() throws Exception {
        GameHost.start();
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(960, 600), 3002);
        Play.tap(farm);
        Play.menu("growFood");
        ProductionActivity production = Play.open(ProductionActivity.class);
        // The production screen's scroll view holding two item views is the count of crops on
        // offer.
        assertEquals(2, ((S8ScrollView) production.findViewById(com.belratix.app.R.id.items_scrollview)).getItemViews().size());
        Play.tile(production, 1201).performClick();
        Play.open(GameActivity.class);
        assertFalse(Play.menuShows("growFood"));
        assertTrue(Play.menuShows("speedup"));

        // The tapped tile's number, 1201, has to turn up as the farm's secondaryItemId both here
        // and in the server cell at the same point, 960 by 600.
        assertEquals(1201, farm.secondaryItemId);
        assertFalse(farm.canHarvestContract());
        assertEquals(4950, GameContext.instance().userInfo.cash);
        assertEquals(4950, Play.save().getInt("cash"));
        assertEquals(1201, Play.serverCell(960, 600).getInt("secondaryItemId"));
    }
}
