package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import com.android.vending.billing.MarketBillingService;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.StoreActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Gems bought with money from the gem store the HUD's gem button opens, over the market's billing. */
@RunWith(RobolectricTestRunner.class)
public class BuyGemsTest {
    @Test
    public void gemsForMoneyOnlyWhenTheMarketSells() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.favor_button).performClick();
        StoreActivity store = Play.open(StoreActivity.class);
        List<BuyGemsItemView> packages = Play.find(store, BuyGemsItemView.class);
        assertEquals(2, packages.size());
        assertEquals("10 Gems", Play.text(packages.get(0), R.id.points_label));
        assertEquals("$1.99", Play.text(packages.get(0), R.id.price_label));

        // The market's billing answers unpaid: the game says it can't sell, and no gems come.
        packages.get(0).findViewById(R.id.buy_gems_button).performClick();
        GameHost.run(500);
        assertEquals("Your device does not support in-app purchases.", Play.message(store));
        assertEquals(25, GameContext.instance().userInfo.favorAmount);
        ViewUtil.hideAllOverlays();

        // A purchase the player cancels at the market ends quietly; one the market fails says so.
        MarketBillingService.setAnswer(true, MarketBillingService.RESULT_USER_CANCELED);
        StoreManager.instance().ping(game);
        packages.get(0).findViewById(R.id.buy_gems_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        assertNull(Play.message(store));
        MarketBillingService.setAnswer(true, MarketBillingService.RESULT_ERROR);
        packages.get(0).findViewById(R.id.buy_gems_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        assertEquals("Purchase failed. Please try again.", Play.message(store));
        ViewUtil.hideAllOverlays();

        // The market takes the money: the server credits the package's gems.
        MarketBillingService.setAnswer(true, MarketBillingService.RESULT_OK);
        packages.get(1).findViewById(R.id.buy_gems_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        GameHost.run(300);
        assertEquals(75, GameContext.instance().userInfo.favorAmount);
        store.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);
        GameHost.frames(10);
        assertEquals("75", Play.text(game, R.id.favor_button));
        assertEquals("5,000", Play.text(game, R.id.cash_button));
    }
}
