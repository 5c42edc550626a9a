/*
 * Hatches the roost's egg with gems and places the dragon. The second tap on the roost then opens
 * the collect dialog, and its place button starts placing. A tap on a habitat ends placing and
 * gives that habitat a second citizen. The end checks compare the roost, the habitat and the
 * player's favor amount in memory, in the save and on the server.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.CollectDialogView;
import com.belratix.creature.view.FertilizeView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The roost's egg, sped up with gems, hatches and the dragon goes into a habitat. */
@RunWith(RobolectricTestRunner.class)
public class HatchEggTest {
    @Test
    public void spedUpEggHatchesIntoTheHabitatTapped() throws Exception {
        GameActivity game = GameHost.start();
        Cell roost = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(120, 600), 3006);
        Play.tap(roost);
        Play.menu("egg");
        Play.overlay(FertilizeView.class).findViewById(R.id.action_button).performClick();
        // Six frames run between the speed-up and the first reads, and the collect step below
        // waits the same six.
        GameHost.frames(6);
        assertEquals(23, GameContext.instance().userInfo.favorAmount);
        assertFalse(Play.menuShows("egg"));
        assertTrue(Play.menuShows("ready"));

        Play.tap(roost);
        Play.overlay(CollectDialogView.class).findViewById(R.id.place_dragon_button).performClick();
        GameHost.frames(6);
        // While placingCitizen is true, the next tap on the board picks where the dragon goes, so
        // the habitat tap below ends it.
        assertTrue(game.placingCitizen);
        Cell habitat = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 120), 2002);
        Play.tap(habitat);
        assertFalse(game.placingCitizen);
        assertEquals(0, roost.secondaryItemId);
        assertEquals(2, habitat.citizens.size());
        // The habitat's second citizen id, made a string, is the key into the board's citizen map,
        // and the dragon found there has itemId 1002.
        assertEquals(1002, Board.currentBoard().citizens.get(String.valueOf(habitat.citizens.get(1))).itemId);

        assertEquals(23, Play.save().getInt("favorAmount"));
        assertEquals(0, Play.serverCell(120, 600).getInt("secondaryItemId"));
        assertEquals(2, Play.serverCell(600, 120).getJSONArray("citizens").length());
    }
}
