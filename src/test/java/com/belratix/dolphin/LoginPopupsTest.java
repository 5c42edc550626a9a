/*
 * Serves a login that carries a daily bonus, one promotion ad, a discounted product and three
 * notices, then records each pop-up that shows after the start and closes it with the back button.
 * Each recorded entry joins the view's simple class name, a colon and its texts on one line. Only
 * the daily bonus's place is fixed, as the first entry; assertShown finds the others anywhere in
 * the list.
 */
package com.belratix.dolphin;

import static org.junit.Assert.*;

import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ViewUtil;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** After the login its pop-ups come one at a time: daily bonus, promotion ad, announcement, mandatory notice, sale. */
@RunWith(RobolectricTestRunner.class)
public class LoginPopupsTest {
    @Test
    public void loginPopUpsComeOneAfterAnother() throws Exception {
        ServedWorld.serve(login -> {
            // The daily bonus view must show the bonusCash of 120, which is expected to be 0 once
            // the pop-ups are gone.
            login.put("loginInfo", ServedWorld.json("{\"__class\": \"LoginInfo\", \"bonusCash\": 120, \"baseBonusCash\": 100, \"dailyBonusCount\": 2}"));
            login.put("ads", ServedWorld.json("{\"dialog\": {\"ads\": [{\"__class\": \"PromotionAdDialog\", \"text\": \"Meet our sea dragons\", \"url\": \"market://details?id=sea\", \"backgroundImageUrl\": \"http://${host}/content/ads/sea.png\", \"width\": 300, \"height\": 200}]}}"));
            // The sale pop-up's expected "$0.99" comes from this product's price.
            login.put("androidMarketProductInfos", ServedWorld.json("[{\"__class\": \"ProductInfo\", \"id\": \"gems_100\", \"points\": 100, \"price\": 0.99, \"normalPrice\": 1.99, \"discount\": 50}]"));
            login.put("mandatoryNotices", ServedWorld.json("[{\"__class\": \"AnnouncementNotice\", \"text\": \"The spring festival begins!\"},"
                    + "{\"__class\": \"MandatoryNotice\", \"text\": \"Please read the new rules.\", \"hasButton\": true, \"buttonText\": \"OK\"},"
                    + "{\"__class\": \"SaleNotice\", \"discount\": 50, \"displayPts\": \"100\"}]"));
        });
        // The ad's background image URL names ads/sea.png on the served host, so that path is
        // given a real image file from the app's drawables.
        ServedWorld.content("ads/sea.png", new File("src/main/res/drawable/avatar_boy.png"));
        GameActivity activity = GameHost.start();

        // One at a time, each when the one before is closed; the ad as soon as its picture is in.
        List<String> shown = new ArrayList<String>();
        // Five rounds, one per pop-up: each waits for an overlay, records it, closes it and checks
        // that nothing is left showing, so two pop-ups at once would fail the test.
        for (int i = 0; i < 5; i++) {
            GameHost.waitFor(() -> ViewUtil.showingOverlay());
            View popUp = Play.overlay(View.class);
            shown.add(popUp.getClass().getSimpleName() + ": " + Play.texts(popUp).replace('\n', ' ').trim());
            activity.onBackPressed();
            assertFalse(ViewUtil.showingOverlay());
        }
        // Two and a half more seconds with no overlay show that no sixth pop-up follows.
        GameHost.run(2500);
        assertFalse(ViewUtil.showingOverlay());
        assertEquals(0, GameContext.instance().loginInfo.bonusCash);

        assertTrue(shown.toString(), shown.get(0).startsWith("DailyBonusView") && shown.get(0).contains("120"));
        assertShown(shown, "PromotionAdDialogView", "Meet our sea dragons");
        assertShown(shown, "AnnouncementDialogView", "The spring festival begins!");
        assertShown(shown, "MessageDialogView", "Please read the new rules.");
        assertShown(shown, "SaleDialogView", "$0.99");
    }

    /**
     * Passes when any entry starts with the view's name and a colon and contains the text;
     * otherwise it fails and lists everything that did show.
     */
    private static void assertShown(List<String> shown, String popUp, String text) {
        for (String entry : shown) {
            if (entry.startsWith(popUp + ":") && entry.contains(text)) return;
        }
        fail(popUp + " with " + text + " not in " + shown);
    }
}
