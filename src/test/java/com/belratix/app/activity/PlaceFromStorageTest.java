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

/** J30: a stored torch chosen in the storage screen is placed on the board, one fewer in storage. */
@RunWith(RobolectricTestRunner.class)
public class PlaceFromStorageTest {
    @Test
    public void chosenItemIsPlacedWhereConfirmed() throws Exception {
        GameHost.start();
        Play.menu("storage");
        StorageActivity screen = Play.open(StorageActivity.class);
        Play.press(Play.find(screen, StorageItemView.class).get(0), R.id.item_button);
        Play.open(GameActivity.class);

        Cell torch = Cursor.instance().getAttachedCell();
        assertEquals(5003, torch.itemId);
        Play.drag(Play.pointOn(torch), Play.screenPoint(7.25f, 5.25f));
        Play.press(ItemMoveView.instance(), R.id.confirm_button);
        GameHost.waitFor(() -> GameContext.instance().board.exactCellAtPoint(Vertex.serverPointToVertex(840, 600), 5003) != null);
        assertEquals(1, ((UserItem) GameContext.instance().storedItems().get("5003")).count);
        Play.save();
        assertEquals(5003, Play.serverCell(840, 600).getInt("itemId"));
        assertEquals(1, Play.record().getJSONObject("storedItems").getJSONObject("5003").getInt("count"));
    }
}
