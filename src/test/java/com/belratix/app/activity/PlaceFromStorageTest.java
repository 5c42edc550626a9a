/*
 * Runs one session through storage. The move menus of the cell at (120, 600) and the habitat at
 * (120, 120) must offer no store. The statue at (960, 960) is stored mid-move, and the torch
 * chosen in StorageActivity is placed at (840, 600). Saves check server cells and storedItems
 * counts.
 */
package com.belratix.app.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMoveView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An item being moved is put into storage instead (a roost's or an occupied habitat's move
 * menu offers no store); a stored torch chosen in the storage screen is placed on the board, one fewer in storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceFromStorageTest {
    @Test
    public void chosenItemIsPlacedWhereConfirmed() throws Exception {
        GameActivity game = GameHost.start();
        Cell roost = Play.cell(120, 600);
        Play.tap(roost);
        Play.menu("move");
        // Store must be missing for both kinds of cell. Cancelling ends each move before the next
        // cell is tapped.
        assertFalse(Play.menuShows("store"));
        Play.press(ItemMoveView.instance(), R.id.cancel_button);
        Cell habitat = Play.cell(120, 120);
        Play.tap(habitat);
        Play.menu("move");
        assertFalse(Play.menuShows("store"));
        Play.press(ItemMoveView.instance(), R.id.cancel_button);

        // The statue, dragged on the way, leaves the board from where it stood, and the move ends.
        Cell statue = Play.cell(960, 960);
        Play.tap(statue);
        Play.menu("move");
        Play.drag(Play.pointOn(statue), Play.screenPoint(10.25f, 8.25f));
        Play.menu("store");
        assertFalse(GameContext.instance().board.getCells().contains(statue));
        assertNull(Cursor.instance().getAttachedCell());
        assertFalse(ItemMoveView.instance().showing());
        assertEquals(0, game.mode);
        assertTrue(Play.menuShows("storage"));
        Play.save();
        assertNull(Play.serverCell(960, 960));
        // The habitat still lists citizen 1 on the server, so storing the statue left the other
        // cells alone.
        assertEquals(1, Play.serverCell(120, 120).getJSONArray("citizens").getInt(0));
        assertEquals(1, Play.record().getJSONObject("storedItems").getJSONObject("5002").getInt("count"));

        Play.menu("storage");
        StorageActivity screen = Play.open(StorageActivity.class);
        List<StorageItemView> stored = Play.find(screen, StorageItemView.class);
        // Two stored kinds are expected, among them 5002 from the statue. Only the row whose texts
        // contain Torch is pressed.
        assertEquals(2, stored.size());
        for (StorageItemView view : stored) {
            if (Play.texts(view).contains("Torch")) {
                Play.press(view, R.id.item_button);
            }
        }
        Play.open(GameActivity.class);

        // Choosing a stored item attaches it to the cursor back on the board, so the torch is
        // reached through the cursor.
        Cell torch = Cursor.instance().getAttachedCell();
        assertEquals(5003, torch.itemId);
        Play.drag(Play.pointOn(torch), Play.screenPoint(7.25f, 5.25f));
        Play.press(ItemMoveView.instance(), R.id.confirm_button);
        // The wait converts server point (840, 600) to a board vertex and polls until item 5003
        // stands there.
        GameHost.waitFor(() -> GameContext.instance().board.exactCellAtPoint(Vertex.serverPointToVertex(840, 600), 5003) != null);
        // One torch stays in storage, and the save must report the same count.
        assertEquals(1, ((UserItem) GameContext.instance().storedItems().get("5003")).count);
        Play.save();
        assertEquals(5003, Play.serverCell(840, 600).getInt("itemId"));
        assertEquals(1, Play.record().getJSONObject("storedItems").getJSONObject("5003").getInt("count"));
    }
}
