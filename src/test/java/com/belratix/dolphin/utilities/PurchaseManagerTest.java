/*
 * Asks PurchaseManager whether given amounts are affordable, and follows where a refusal leads: a
 * gem shortfall ends at the store's gem offers, a coin shortfall at an offer to buy coins with
 * gems. The whole balance counts as affordable, and the coin offer's labels show the shortfall,
 * the coins bought and the gems asked.
 */
package com.belratix.dolphin.utilities;

import static com.belratix.dolphin.utilities.PurchaseManager.CurrencyType.CASH;
import static com.belratix.dolphin.utilities.PurchaseManager.CurrencyType.FAVORPOINTS;
import static com.belratix.dolphin.utilities.PurchaseManager.PurchaseType.BUY_MARKET_ITEM;
import static com.belratix.dolphin.utilities.PurchaseManager.PurchaseType.SKIP_TASK;
import static org.junit.Assert.*;

import android.app.Activity;

import com.belratix.app.R;
import com.belratix.app.activity.StoreActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.RedeemDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What coins and gems afford in every purchase, and where a shortfall leads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private final PurchaseManager purchases = PurchaseManager.instance();

    @Test
    public void theWholeBalanceAffordsAndAShortfallLeadsToTheStoreOrToCoinsForGems() throws Exception {
        GameHost.start();
        final UserInfo user = GameContext.instance().userInfo;
        final long cash = user.cash;
        int gems = user.favorAmount;
        // Exactly the whole balance is affordable, and no overlay opens.
        assertTrue(purchases.checkIfUserCanAfford(SKIP_TASK, gems, FAVORPOINTS, 1));
        assertTrue(purchases.checkIfUserCanAfford(BUY_MARKET_ITEM, cash, CASH, 2001));
        assertFalse(ViewUtil.showingOverlay());

        // One gem short: a message dialog opens, and its main button leads to the store, which
        // lists gem packs.
        assertFalse(purchases.checkIfUserCanAfford(SKIP_TASK, gems + 1, FAVORPOINTS, 1));
        Play.overlay(MessageDialogView.class).findViewById(R.id.main_button).performClick();
        assertFalse(ViewUtil.showingOverlay());
        Activity store = Play.open(StoreActivity.class);
        assertTrue(store instanceof StoreActivity);
        assertFalse(Play.find(store, BuyGemsView.class).isEmpty());

        // Level 5 buys 150 coins a gem: 250 missing coins take 2 gems, for 300 coins.
        assertFalse(purchases.checkIfUserCanAfford(BUY_MARKET_ITEM, cash + 250, CASH, 2001));
        // Refusing spends nothing; gems go only when the offer is accepted.
        assertEquals(gems, user.favorAmount);
        RedeemDialogView offer = Play.overlay(RedeemDialogView.class);
        // 250 coins missing at 150 a gem need ceil(250 / 150) = 2 gems, which buy 2 × 150 = 300
        // coins.
        assertEquals("250", text(offer, R.id.cash_needed_label));
        assertEquals("300", text(offer, R.id.cash_to_be_purchased_label));
        assertEquals("2", text(offer, R.id.favors_needed_label));
        offer.findViewById(R.id.main_button).performClick();
        // Accepting completes asynchronously, so the test waits for the cash to change.
        GameHost.waitFor(() -> user.cash != cash);
        assertEquals(cash + 300, user.cash);
        assertEquals(gems - 2, user.favorAmount);
        // Cash is now 300 above its start, which covers the 250 shortfall.
        assertTrue(purchases.checkIfUserCanAfford(BUY_MARKET_ITEM, cash + 250, CASH, 2001));
    }

    /**
     * Reads a label's text; the labels in these views are S8AutoResizeTextView.
     */
    private static String text(android.view.View view, int id) {
        return ((S8AutoResizeTextView) view.findViewById(id)).getText().toString();
    }
}
