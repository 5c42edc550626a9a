package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.creature.view.CreatureLockedItemView;
import com.belratix.creature.view.CreatureMarketItemView;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The HUD's market, a category, a tile, then the item placed where the player puts it and
 * paid for, in coins or gems.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketPlacementTest {
    /** The market's tab of the subcategory. */
    private static View tab(MarketActivity market, String subcategory) {
        ViewGroup tabs = market.findViewById(R.id.category_flexible_tab_list_view);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (subcategory.equals(tabs.getChildAt(i).getTag())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + subcategory);
    }

    @Test
    public void aFarmBoughtInTheMarketGoesWhereThePlayerPutsIt() throws Exception {
        // The player has 7 gems.
        ServedWorld.serve(login -> ((Map<String, Object>) login.get("userInfo")).put("favorAmount", 7));
        GameActivity game = GameHost.start();
        MarketActivity market = Play.market(game, 3);
        assertNotNull(Play.tile(market, 3006));
        tab(market, "2").performClick();
        assertNull("the Farms tab lists no roost", Play.tile(market, 3006));
        View farmTile = Play.tile(market, 3002);
        assertTrue(farmTile instanceof CreatureMarketItemView);
        farmTile.findViewById(R.id.item_button).performClick();
        GameHost.frames(6);

        // The market closes for placing: the farm follows the cursor, first in the middle of the
        // screen, where the farm already there leaves no room.
        Play.open(GameActivity.class);
        assertEquals(6, game.mode);
        Cell phantom = Cursor.instance().getAttachedCell();
        assertTrue(phantom.phantom);
        assertEquals(3002, phantom.itemId);
        assertTrue(ItemMoveView.instance().showing());
        View confirm = ItemMoveView.instance().findViewById(ResourceHelper.getId("confirm_button"));
        assertFalse(confirm.isEnabled());

        // Dragged onto the free ground at 360,600, it fits.
        Play.drag(Play.pointOn(phantom), Play.screenPoint(3.5f, 5.5f));
        assertEquals(360, phantom.x);
        assertEquals(600, phantom.z);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        GameHost.frames(10);

        Cell farm = Board.currentBoard().exactCellAtPoint(Vertex.serverPointToVertex(360, 600), 3002);
        assertNotNull(farm);
        assertFalse(farm.phantom);
        assertNull(Cursor.instance().getAttachedCell());
        assertFalse(ItemMoveView.instance().showing());
        assertEquals(4900, GameContext.instance().userInfo.cash);
        assertEquals(4900, Play.save().getInt("cash"));
        // The price rises from the farm in a label.
        boolean priceShown = false;
        for (AnimatedLabelView label : game.getAnimatedLabelLoop()) {
            priceShown |= "-100".equals(((TextView) label.findViewById(R.id.item_label1)).getText().toString());
        }
        assertTrue(priceShown);
        assertEquals(3002, Play.serverCell(360, 600).getInt("itemId"));

        // A statue costs 5 gems, taken at once: with 2 left, no second statue follows the cursor.
        market = Play.market(game, 5);
        Play.tile(market, 5002).findViewById(R.id.item_button).performClick();
        Play.open(GameActivity.class);
        Cell statue = Cursor.instance().getAttachedCell();
        Play.drag(Play.pointOn(statue), Play.screenPoint(10.25f, 8.25f));
        confirm.performClick();
        GameHost.waitFor(() -> "2".equals(Play.text(game, R.id.favor_button)));
        assertNull(Cursor.instance().getAttachedCell());
        assertEquals(2, Play.save().getInt("favorAmount"));
        assertEquals(5002, Play.serverCell(statue.x, statue.z).getInt("itemId"));

        // Level 5 allows three farms: the market now shows the farm locked.
        market = Play.market(game, 3);
        assertTrue(Play.tile(market, 3002) instanceof CreatureLockedItemView);
    }
}
