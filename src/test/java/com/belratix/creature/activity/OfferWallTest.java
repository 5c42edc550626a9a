/*
 * Opens the offer wall from the HUD button twice. With the test server up, the offer screen's web
 * view is loaded with the server's page. With the server stopped, the game instead shows a
 * no-offers message and starts no screen.
 */
package com.belratix.creature.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.webkit.WebView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.OfferActivity;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The offer wall from the HUD's offer button. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    @Test
    public void offerButtonShowsTheServersOffers() throws Exception {
        GameActivity game = GameHost.start();
        View offerButton = game.findViewById(R.id.hud_button);
        assertEquals(View.VISIBLE, offerButton.getVisibility());
        offerButton.performClick();
        // The click brings up a processing indicator; waiting until it hides means the offers
        // request has finished.
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        OfferActivity offers = Play.open(OfferActivity.class);
        WebView page = offers.findViewById(R.id.web_view);
        // The web view's loaded data holds the served page's text, so the page came from the
        // server's reply.
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("No offers today."));
        offers.findViewById(R.id.close_button).performClick();
        Play.open(GameActivity.class);

        // Without the server's offers the game says there are none.
        GameHost.server().stop();
        offerButton.performClick();
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        // This message replaces the offer screen when the request fails.
        assertEquals("There are no current offers.  Please check back later!", Play.message(game));
        // No activity was started for the second click.
        assertNull(Play.started());
    }
}
