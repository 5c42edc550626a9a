package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J54: collection items found while harvesting are stored; a complete ensemble is redeemed for its reward. */
@RunWith(RobolectricTestRunner.class)
public class EnsembleTest {
    @Test
    public void foundItemsCompleteAnEnsembleThatIsRedeemed() throws Exception {
        GameActivity game = GameHost.start();
        GameContext context = GameContext.instance();
        UserInfo user = context.userInfo;
        // The server's switch for collections.
        context.appConstants.isCollectionEnabled = true;
        find(7001, farm());
        EnsembleRowView row = (EnsembleRowView) new EnsembleListView(game).getAdapter().getView(0, null, null);
        row.findViewById(ResourceHelper.getId("dialog_button_redeem")).performClick();
        assertNotNull(Play.overlay(MessageDialogView.class));
        assertEquals(1, context.storedItems().get("7001").count);
        ViewUtil.hideAllOverlays();
        // The find rode on the harvest's change event: the server stores it too.
        Play.save();
        assertEquals(1, Play.record().getJSONObject("storedItems").getJSONObject("7001").getInt("count"));

        for (int itemId = 7002; itemId <= 7004; itemId++) {
            assertTrue(BoardManager.instance().startContractCell(farm(), 1201));
            find(itemId, farm());
        }
        long cash = user.cash;
        int gems = user.favorAmount;
        row.findViewById(ResourceHelper.getId("dialog_button_redeem")).performClick();
        for (int itemId = 7001; itemId <= 7004; itemId++) {
            assertNull(context.storedItems().get(String.valueOf(itemId)));
        }
        // 500 coins for the set, and its first mastery level: 100 coins and a gem.
        assertEquals(cash + 600, user.cash);
        assertEquals(gems + 1, user.favorAmount);
        assertNotNull(Play.overlay(RedeemEnsembleDialogView.class));
        assertNotNull(Play.overlay(EnsembleMasteryDialogView.class));

        int redeemedGems = user.favorAmount;
        Play.save();
        JSONObject record = Play.record();
        assertEquals(redeemedGems, record.getJSONObject("userInfo").getInt("favorAmount"));
        // The server has stored what was found and taken what was redeemed, as the client has.
        JSONObject stored = record.getJSONObject("storedItems");
        assertEquals(context.storedItems().size(), stored.length());
        for (String itemId : context.storedItems().keySet()) {
            assertEquals(context.storedItems().get(itemId).count, stored.getJSONObject(itemId).getInt("count"));
        }
    }

    private static Cell farm() {
        return GameContext.instance().board.getCell(Vertex.make(5, 0, 5));
    }

    /** A crop sped up and harvested, with a sure find of that collection item. */
    private static void find(int itemId, Cell farm) throws Exception {
        GameContext.instance().ensemblePartFrequencies = new StormHashMap();
        GameContext.instance().ensemblePartFrequencies.put(String.valueOf(itemId), 100);
        assertTrue(BoardManager.instance().fertilizeCell(farm));
        assertTrue(BoardManager.instance().harvestContractCell(farm));
        GameHost.waitFor(() -> GameContext.instance().storedItems().containsKey(String.valueOf(itemId)));
    }
}
