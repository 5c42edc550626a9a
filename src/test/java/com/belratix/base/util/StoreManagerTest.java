/*
 * Money purchases go through StoreManager, which reports to a Delegate: processTransaction when a
 * purchase starts, then either transactionCanceled or processTransactionResponse with the server's
 * result. Support is turned on by MarketBillingService.setAnswer followed by ping; without it
 * buyItem returns false and no callback runs.
 */
package com.belratix.base.util;

import static org.junit.Assert.*;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.StormHashMap;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Gem purchases with money go through the market's billing, which answers unpaid; a purchase the market takes is checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
    @Test
    public void unpaidMarketSellsNothing() throws Exception {
        GameActivity activity = GameHost.start();
        StoreManager store = StoreManager.instance();
        final List<String> heard = new ArrayList<String>();
        StoreManager.Delegate buyer = new StoreManager.Delegate() {
            public void processTransaction() { heard.add("started"); }
            public void processTransactionResponse(StormHashMap result) { heard.add("success " + result.getBoolean("success")); }
            public void transactionCanceled(boolean isUserCanceled) { heard.add("canceled " + isUserCanceled); }
        };
        // With the default answer billing is unsupported, so buyItem refuses, and even after 200
        // ms the delegate has heard nothing.
        assertFalse(store.isIAPSupported());
        assertFalse(store.buyItem("gems_100", 1, buyer));
        GameHost.run(200);
        assertTrue(heard.isEmpty());

        try {
            MarketBillingService.setAnswer(true, MarketBillingService.RESULT_USER_CANCELED);
            // setAnswer comes first and ping follows, and only then does buyItem accept.
            store.ping(activity);
            assertTrue(store.buyItem("gems_100", 1, buyer));
            GameHost.waitFor(() -> heard.size() == 2);
            // A user cancel gives exactly two events: the start, then a cancel flagged as the
            // user's own.
            assertEquals("[started, canceled true]", heard.toString());

            // The server checks what the market says it sold; the stand-in server verifies none.
            MarketBillingService.setAnswer(true, MarketBillingService.RESULT_OK);
            assertTrue(store.buyItem("gems_100", 1, buyer));
            GameHost.waitFor(() -> heard.size() == 4);
            // The fourth event is the server's answer, and its "success" flag reads false.
            assertEquals("success false", heard.get(3));
        } finally {
            // The finally block restores the unsupported answer, even when an assertion fails.
            MarketBillingService.setAnswer(false, MarketBillingService.RESULT_ERROR);
        }
    }
}
