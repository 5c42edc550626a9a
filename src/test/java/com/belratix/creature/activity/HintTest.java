package com.belratix.creature.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.dolphin.activity.CategoryActivity;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A hint shows its HUD arrow and is consumed, a component at a time, by the screens it points to. */
@RunWith(RobolectricTestRunner.class)
public class HintTest {
    private static boolean shown(GameActivity game, int id) {
        return game.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aHintShowsItsArrowUntilTheScreenItPointsToTakesIt() throws Exception {
        GameActivity game = GameHost.start();
        // The rating screen takes its component and passes on to the market arrow.
        game.setCurrentHint("rating;market;animal");
        assertTrue(shown(game, R.id.game_hint_view));
        assertTrue(shown(game, R.id.rating_arrow_image_view));
        assertFalse(shown(game, R.id.market_arrow_image_view));
        game.showZooRatings(null);
        assertEquals("market;animal", game.currentHint());
        assertTrue(shown(game, R.id.market_arrow_image_view));
        assertFalse(shown(game, R.id.rating_arrow_image_view));
        // a hint just set is not hidden yet
        game.hideHint();
        assertEquals("market;animal", game.currentHint());

        // The market takes "market" and opens the categories with the arrow at "animal".
        game.showCategory();
        assertEquals("", game.currentHint());
        assertFalse(shown(game, R.id.game_hint_view));
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, started).setup().get();
        assertTrue(category.findViewById(R.id.hint_arrow_image_view_1).getVisibility() == View.VISIBLE);
        assertFalse(category.findViewById(R.id.hint_arrow_image_view_2).getVisibility() == View.VISIBLE);

        // A hint with no arrow of its own clears.
        game.setCurrentHint("crossbreed");
        assertTrue(shown(game, R.id.crossbreed_arrow_image_view));
        game.setCurrentHint("quests");
        assertEquals("", game.currentHint());
        assertFalse(shown(game, R.id.game_hint_view));
        assertFalse(shown(game, R.id.crossbreed_arrow_image_view));
    }
}
