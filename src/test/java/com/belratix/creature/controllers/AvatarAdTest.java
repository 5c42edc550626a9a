/*
 * Serves a login with two ads, a dialog ad and an avatar ad, and one served picture for all their
 * images. Once the pictures are in, the game controller names a dragon to wear the avatar ad's
 * icon. The test then taps that dragon on screen and expects the avatar ad's own dialog to open,
 * with its own text.
 */
package com.belratix.creature.controllers;

import static org.junit.Assert.*;

import com.belratix.app.controllers.GameController;
import com.belratix.base.util.ViewUtil;
import com.belratix.app.model.Citizen;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;
import com.misavik.dragon28.ServedWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A dragon wears the avatar ad's icon once its pictures are in, and a tap on that dragon opens the ad. */
@RunWith(RobolectricTestRunner.class)
public class AvatarAdTest {
    @Test
    public void dragonWearingTheAdOpensItOnATap() throws Exception {
        // The login's own ad, the avatar ad's icon and its dialog's background are the same picture.
        ServedWorld.serve(login -> login.put("ads", ServedWorld.json("{\"dialog\": {\"ads\": [{\"__class\": \"PromotionAdDialog\", \"text\": \"Sea dragons\", \"backgroundImageUrl\": \"http://${host}/content/ads/sea.png\"}]},"
                + " \"avatar\": {\"ads\": [{\"__class\": \"PromotionAdAvatar\", \"iconImageUrl\": \"http://${host}/content/ads/sea.png\","
                + " \"dialog\": {\"__class\": \"PromotionAdDialog\", \"text\": \"Meet our sea dragons\", \"url\": \"market://details?id=sea\", \"backgroundImageUrl\": \"http://${host}/content/ads/sea.png\", \"width\": 300, \"height\": 200}}]}}")));
        // The three ad image addresses all name ads/sea.png, so serving this one local picture
        // answers each of them.
        ServedWorld.content("ads/sea.png", new File("src/main/res/drawable/avatar_boy.png"));
        GameHost.start();
        GameController game = GameController.instance();
        // The controller's adShowingCitizenId stays at the none value until a dragon wears the ad,
        // so the test waits for it to change.
        GameHost.waitFor(() -> game.adShowingCitizenId != CreatureGameController.NONE_CITIZEN_ID);

        Citizen wearer = Play.citizen(game.adShowingCitizenId);
        // Two frames draw the dragons before points on screen are matched to them.
        GameHost.frames(2);
        // Tries the centre of each 8-pixel square (4, 12, 20, …) and taps where the wearer is
        // found. Both loops stop at the first overlay, so only one tap opens the dialog.
        for (int y = 4; y < GameHost.HEIGHT && !ViewUtil.showingOverlay(); y += 8) {
            for (int x = 4; x < GameHost.WIDTH && !ViewUtil.showingOverlay(); x += 8) {
                if (game.citizenAtPoint(new CGPoint(x, y)) == wearer) {
                    Play.tap(x, y);
                }
            }
        }
        // The dialog's text is the avatar ad's "Meet our sea dragons", not the login dialog ad's
        // "Sea dragons".
        assertTrue(Play.texts(Play.overlay(PromotionAdDialogView.class)).contains("Meet our sea dragons"));
    }
}
