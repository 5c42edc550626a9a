package com.belratix.app.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Coins and food bought with gems in the stores the HUD's coin and food buttons open. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static void buy(StoreActivity store) throws Exception {
        store.findViewById(R.id.item_view_1).findViewById(R.id.buy_button).performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
    }

    @Test
    public void coinsAndFoodForGems() throws Exception {
        GameActivity game = GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        game.findViewById(R.id.cash_button).performClick();
        StoreActivity store = Play.open(StoreActivity.class);
        // Level 5 redeems 150 coins a gem: the 5-gem pouch gives 750.
        assertEquals("750 Coins", Play.text(store.findViewById(R.id.item_view_1), R.id.points_label));
        buy(store);
        user = GameContext.instance().userInfo;
        assertEquals(5750, user.cash);
        assertEquals(20, user.favorAmount);
        store.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);

        game.findViewById(R.id.food_button).performClick();
        store = Play.open(StoreActivity.class);
        // Two food packages: the third slot stays blank. The basket gives 30 food a gem.
        assertEquals(View.INVISIBLE, store.findViewById(R.id.item_view_3).getVisibility());
        buy(store);
        user = GameContext.instance().userInfo;
        assertEquals(200 + 150, user.food);
        assertEquals(15, user.favorAmount);

        // Four gems don't pay for the 5-gem basket: the game says so and asks the server nothing.
        user.favorAmount = 4;
        buy(store);
        assertEquals(store.getString(R.string.S_NO_ENOUGH_FAVOR_POINT), Play.message(store));
        assertEquals(350, GameContext.instance().userInfo.food);
        assertEquals(4, GameContext.instance().userInfo.favorAmount);
    }
}
