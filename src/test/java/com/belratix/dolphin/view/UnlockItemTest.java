/*
 * Opens the market through a dialog action, finds locked item 5004, and unlocks it through the
 * unlock dialog's main button. It checks the price text, the balance, the item's unlocked state
 * and the market's tiles, then saves and checks that the server's record holds the balance and the
 * unlocked id.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A locked market item unlocked early with gems. */
@RunWith(RobolectricTestRunner.class)
public class UnlockItemTest {
    @Test
    public void aLockedItemIsUnlockedForItsGems() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        int gems = user.favorAmount;
        // The item object is read again after the purchase to see its unlocked state.
        Item lamp = Item.loadById(5004);
        // Play.open then follows the intent this action starts, so the two calls must stay in this
        // order.
        DialogManager.instance().handleAction(game, "showMarket:5,2");
        Activity market = Play.open(MarketActivity.class);
        MarketLockedItemView tile = Play.find(market, MarketLockedItemView.class).get(0);
        // The item id sits in the button's tag, as Play.tile also expects.
        assertEquals(5004, tile.findViewById(R.id.item_button).getTag());

        tile.findViewById(R.id.item_button).performClick();
        // No wait: the dialog must be shown by the time the click returns.
        UnlockDialogView offer = Play.overlay(UnlockDialogView.class);
        assertEquals("Do you want to unlock it now for 8?", ((TextView) offer.findViewById(R.id.cost_label)).getText().toString());
        offer.findViewById(R.id.main_button).performClick();
        assertNull(Play.overlay(UnlockDialogView.class));
        // The 8 in the dialog's text is the amount charged.
        assertEquals(gems - 8, user.favorAmount);
        assertTrue(lamp.isUnlocked());
        // The market shows it for sale now.
        assertTrue(Play.find(market, MarketLockedItemView.class).isEmpty());

        Play.save();
        JSONObject record = Play.record().getJSONObject("userInfo");
        assertEquals(gems - 8, record.getInt("favorAmount"));
        // Index 0 holds because the test expects no other unlocked ids in the record.
        assertEquals(5004, record.getJSONArray("unlockedItemIds").getInt(0));
    }
}
