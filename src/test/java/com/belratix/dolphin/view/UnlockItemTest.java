package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.misavik.dragon28.OnScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: a locked market item unlocked early with gems. */
@RunWith(RobolectricTestRunner.class)
public class UnlockItemTest {
    @Test
    public void aLockedItemIsUnlockedForItsGems() throws Exception {
        GameActivity game = OnScreen.game();
        UserInfo user = GameContext.instance().userInfo;
        int gems = user.favorAmount;
        Item lamp = Item.loadById(5004);
        DialogManager.instance().handleAction(game, "showMarket:5,2");
        Activity market = OnScreen.next(game);
        MarketLockedItemView tile = OnScreen.find(market.getWindow().getDecorView(), MarketLockedItemView.class);
        assertEquals(5004, tile.findViewById(R.id.item_button).getTag());

        tile.findViewById(R.id.item_button).performClick();
        UnlockDialogView offer = OnScreen.overlay(UnlockDialogView.class);
        assertEquals("Do you want to unlock it now for 8?", ((TextView) offer.findViewById(R.id.cost_label)).getText().toString());
        offer.findViewById(R.id.main_button).performClick();
        assertNull(OnScreen.overlay(UnlockDialogView.class));
        assertEquals(gems - 8, user.favorAmount);
        assertTrue(lamp.isUnlocked());
        // The market shows it for sale now.
        assertNull(OnScreen.find(market.getWindow().getDecorView(), MarketLockedItemView.class));

        OnScreen.save();
        JSONObject record = OnScreen.serverRecord().getJSONObject("userInfo");
        assertEquals(gems - 8, record.getInt("favorAmount"));
        assertEquals(5004, record.getJSONArray("unlockedItemIds").getInt(0));
    }
}
