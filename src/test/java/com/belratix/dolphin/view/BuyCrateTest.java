/*
 * Buys a crate from the market's category 97 and checks the prize shown, the gems spent and the
 * item stored. It then presses the result's buy button again and checks that a message dialog
 * replaces the result while the balance and the stored count stay as they were, on the client and
 * in the server's record.
 */
package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buy a crate in the market, reached from the categories page, see what it held, try another from the result. */
@RunWith(RobolectricTestRunner.class)
public class BuyCrateTest {
    @Test
    public void aCrateIsPaidInGemsAndItsPrizeStored() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        // Read before buying, so that the checks below can compare against it; the test expects
        // the crate to cost 15 gems.
        int gems = user.favorAmount;
        MarketActivity market = Play.market(game, 97);
        Play.find(market, CrateItemView.class).get(0).findViewById(R.id.item_button).performClick();
        // Play.overlay looks on the current screen first, then on the game screen, topmost first;
        // waitFor fails after ten seconds of real time.
        GameHost.waitFor(() -> Play.overlay(CrateResultView.class) != null);
        CrateResultView result = Play.overlay(CrateResultView.class);
        assertEquals("Dragon Statue", ((TextView) result.findViewById(R.id.name_label)).getText().toString());
        assertEquals(gems - 15, user.favorAmount);
        // Stored items are keyed by the item id as a string.
        assertEquals(1, GameContext.instance().storedItems().get("5002").count);

        // "Buy again" asks the server for another crate, which 10 gems can't pay: the gem dialog instead.
        result.findViewById(R.id.buy_button).performClick();
        GameHost.waitFor(() -> Play.overlay(MessageDialogView.class) != null);
        assertNull(Play.overlay(CrateResultView.class));
        assertEquals(gems - 15, user.favorAmount);
        // Play.record reads a fresh login's answer without a Play.save first, so the test expects
        // the purchase on the server already.
        JSONObject record = Play.record();
        assertEquals(gems - 15, record.getJSONObject("userInfo").getInt("favorAmount"));
        assertEquals(1, record.getJSONObject("storedItems").getJSONObject("5002").getInt("count"));
    }
}
