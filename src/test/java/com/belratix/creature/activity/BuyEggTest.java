/*
 * Plays egg purchases against one roost. A market egg is refused while the roost holds one, and
 * the coins stay unchanged. The roost's egg is then fertilized, collected and sold, emptying the
 * roost. A new egg bought from the roost's own menu goes into it, and the save sent to the server
 * agrees.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.creature.view.CollectDialogView;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.belratix.creature.view.FertilizeView;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the only roost taken an egg bought has nowhere to go; the roost's egg, once
 * ready, is sold; then an egg bought from the roost's menu fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyEggTest {
    @Test
    public void eggsAreSoldFromAndBoughtIntoTheRoost() throws Exception {
        GameHost.start();
        UserInfo user = GameContext.instance().userInfo;
        // The roost is found by its server point and its item id, 3006.
        Cell roost = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(120, 600), 3006);

        Play.tap(Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(600, 120), 2002));
        Play.menu("buyegg");
        MarketActivity market = Play.open(MarketActivity.class);
        // This market has no tile for 1001 but offers 1002.
        assertNull("the Plant Habitat's market shows plant dragons", Play.tile(market, 1001));
        Play.tile(market, 1002).findViewById(R.id.item_button).performClick();
        // A few frames pass so the result dialog can appear.
        GameHost.frames(6);
        assertNotNull(Play.overlay(MessageFailureDialogView.class));
        assertEquals(5000, user.cash);
        // The roost still holds its 1002 egg, so the purchase fails with coins at 5000.
        assertEquals(1002, roost.secondaryItemId);
        market.onBackPressed();
        // Two backs leave the market for the category screen, whose close button returns to the
        // game.
        market.onBackPressed();
        CategoryActivity categories = Play.open(CategoryActivity.class);
        categories.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);

        Play.tap(roost);
        Play.menu("egg");
        // The egg is fertilized from the overlay's action button, so the next tap on the roost
        // opens the collect dialog.
        Play.overlay(FertilizeView.class).findViewById(R.id.action_button).performClick();
        GameHost.frames(6);
        Play.tap(roost);
        Play.overlay(CollectDialogView.class).findViewById(R.id.sell_button).performClick();
        GameHost.frames(6);
        Play.overlay(CreatureConfirmDialogView.class).findViewById(R.id.confirm_dialog_yes_button).performClick();
        // The sale is applied asynchronously: 5000 plus the 150 the egg fetched gives 5150.
        GameHost.waitFor(() -> user.cash == 5150);
        assertEquals(0, roost.secondaryItemId);

        Play.tap(roost);
        Play.menu("buyEgg");
        market = Play.open(MarketActivity.class);
        // Opened from the roost, the market starts on category 1, where the 1001 tile is.
        assertEquals(1, market.currentCategory);
        Play.tile(market, 1001).findViewById(R.id.item_button).performClick();
        Play.open(GameActivity.class);
        assertEquals(1001, roost.secondaryItemId);
        // 5150 minus the egg's price of 100 gives 5050.
        assertEquals(5050, user.cash);
        // The save sent to the server carries the same cash and the roost's new egg.
        assertEquals(5050, Play.save().getInt("cash"));
        assertEquals(1001, Play.serverCell(120, 600).getInt("secondaryItemId"));
    }
}
