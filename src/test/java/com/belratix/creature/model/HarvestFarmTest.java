/*
 * Drives a whole game against a served world in which every cell whose secondary item is 1201 gets
 * its start time set to -1. It then speeds that crop up from the farm's menu, harvests it with a
 * tap, and checks gems, food, the cell and the server's copy of the cell. The login data is edited
 * through ServedWorld.serve before GameHost.start, so that step has to come first.
 */
package com.belratix.creature.model;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.FertilizeView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A growing crop sped up with a gem from the farm's menu, then harvested with a tap. */
@RunWith(RobolectricTestRunner.class)
public class HarvestFarmTest {
    @Test
    @SuppressWarnings("unchecked")
    public void spedUpCropIsHarvestedForFood() throws Exception {
        // The berries were just planted, so they are still growing however long the start takes.
        ServedWorld.serve(login -> {
            // Walks every serialized cell of the served board; toString is called on each cell's
            // secondaryItemId, so every cell there must carry that key.
            for (Map<String, Object> cell : (List<Map<String, Object>>) ((Map<String, Object>) login.get("board")).get("serializedCells")) {
                if (cell.get("secondaryItemId").toString().equals("1201")) cell.put("startTime", -1);
            }
        });
        GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 600), 3002);
        Play.tap(farm);
        Play.menu("speedup");
        FertilizeView speedUp = Play.overlay(FertilizeView.class);
        // The speed-up is priced at one gem, and after paying it the player's gems are expected to
        // be 24.
        assertEquals("1", ((TextView) speedUp.findViewById(R.id.fertilize_cost_label)).getText().toString());
        speedUp.findViewById(R.id.action_button).performClick();
        // Six frames let the click reach the farm and its menu before the gems and the harvest
        // state are read.
        GameHost.frames(6);
        assertEquals(24, user.favorAmount);
        assertTrue(farm.canHarvestContract());
        assertFalse(Play.menuShows("speedup"));
        assertTrue(Play.menuShows("collect_food"));

        Play.tap(farm);
        // The harvest is awaited rather than checked right after the tap; food has to reach
        // exactly 230.
        GameHost.waitFor(() -> user.food == 230);
        // A secondaryItemId of 0 marks the emptied farm, both on the live cell and in the server's
        // cell after the save.
        assertEquals(0, farm.secondaryItemId);
        assertEquals(24, Play.save().getInt("favorAmount"));
        assertEquals(0, Play.serverCell(600, 600).getInt("secondaryItemId"));
    }
}
