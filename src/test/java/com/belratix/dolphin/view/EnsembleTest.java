package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * A collection item found while harvesting shows its banner and goes to storage; the
 * ensemble it completes is redeemed for its reward from the storage page's collections section.
 */
@RunWith(RobolectricTestRunner.class)
public class EnsembleTest {
    @Test
    @SuppressWarnings("unchecked")
    public void foundPartCompletesAnEnsembleRedeemedFromStorage() throws Exception {
        // A sure find of the part missing, the others stored already; the farm's berries are ripe.
        ServedWorld.serve(login -> {
            for (Map<String, Object> cell : (List<Map<String, Object>>) ((Map<String, Object>) login.get("board")).get("serializedCells")) {
                if (cell.get("secondaryItemId").toString().equals("1201")) cell.put("startTime", -200);
            }
            login.put("ensemblePartFrequencies", ServedWorld.json("{\"7001\": 100}"));
            login.put("storedItems", ServedWorld.json("{\"7002\": {\"__class\": \"UserItem\", \"itemId\": 7002, \"count\": 1},"
                    + " \"7003\": {\"__class\": \"UserItem\", \"itemId\": 7003, \"count\": 1}, \"7004\": {\"__class\": \"UserItem\", \"itemId\": 7004, \"count\": 1}}"));
        });
        GameActivity game = GameHost.start();
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;
        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 600), 3002);
        Play.tap(farm);
        GameHost.waitFor(() -> Play.overlay(CollectionFoundDialogViewBase.class) != null);
        assertEquals("Dragon Relics", Play.text(Play.overlay(CollectionFoundDialogViewBase.class), R.id.name_label));
        // The banner stores the part and goes; the find rode on the harvest's change event.
        GameHost.waitFor(() -> Play.overlay(CollectionFoundDialogViewBase.class) == null);
        assertEquals(1, context.storedItems().get("7001").count);
        Play.save();
        assertEquals(1, Play.record().getJSONObject("storedItems").getJSONObject("7001").getInt("count"));

        long cash = user.cash;
        int gems = user.favorAmount;
        game.findViewById(R.id.main_menu_button).performClick();
        Play.press(Play.open(MainMenuActivity.class), R.id.storage_button);
        StorageActivity storage = Play.open(StorageActivity.class);
        assertEquals(4, Play.find(storage, StorageItemView.class).size());
        EnsembleRowView row = Play.find(storage, EnsembleRowView.class).get(0);
        assertTrue(row.isShown());
        Play.press(row, R.id.dialog_button_redeem);
        assertNotNull(Play.overlay(RedeemEnsembleDialogView.class));
        assertNotNull(Play.overlay(EnsembleMasteryDialogView.class));
        // 500 coins for the set, and its first mastery level: 100 coins and a gem.
        assertEquals(cash + 600, user.cash);
        assertEquals(gems + 1, user.favorAmount);
        // The page's stored items no longer show the parts.
        assertEquals(0, Play.find(storage, StorageItemView.class).size());

        Play.save();
        JSONObject record = Play.record();
        assertEquals(user.favorAmount, record.getJSONObject("userInfo").getInt("favorAmount"));
        assertEquals(user.cash, record.getJSONObject("userInfo").getLong("cash"));
        for (int itemId = 7001; itemId <= 7004; itemId++) {
            assertNull(context.storedItems().get(String.valueOf(itemId)));
            assertFalse(record.getJSONObject("storedItems").has(String.valueOf(itemId)));
        }
    }
}
