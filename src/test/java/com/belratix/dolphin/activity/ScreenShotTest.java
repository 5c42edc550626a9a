/*
 * Opens the camera screen from the board, checks that a tap on the board under it selects nothing,
 * then takes three pictures. The content resolver is primed with output streams for two
 * media-store ids. So the first picture is saved, and the second is shared through a chooser
 * intent that points at id 2. The third finds no stream and is neither saved nor sent. The snap
 * helper presses the snap button and waits for the preview dialog it brings up.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.view.SaveScreenShotDialogView;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;

/** A picture of the board from the HUD's camera button, saved to the photos and sent to friends. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
    /**
     * Waiting on the overlay, not a fixed time, covers however long the capture takes before the
     * preview appears.
     */
    private static SaveScreenShotDialogView snap(ScreenShotActivity camera) throws Exception {
        camera.findViewById(R.id.snap_button).performClick();
        GameHost.waitFor(() -> ViewUtil.showingOverlay(SaveScreenShotDialogView.class));
        return Play.find(camera, SaveScreenShotDialogView.class).get(0);
    }

    @Test
    public void snapSaveAndSend() throws Exception {
        GameActivity game = GameHost.start();
        // The device's photos: the host's media store keeps the two pictures in memory.
        ShadowContentResolver photos = Shadows.shadowOf(game.getContentResolver());
        // Inserts take ids from 1 upward to match the URIs registered below: the first save gets
        // id 1 and the picture shared next gets id 2.
        photos.setNextDatabaseIdForInserts(1);
        // Only ids 1 and 2 get a stream, which limits the photos to two pictures.
        for (int id = 1; id <= 2; id++) {
            photos.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), new ByteArrayOutputStream());
        }
        game.findViewById(R.id.camera_button).performClick();
        ScreenShotActivity camera = Play.open(ScreenShotActivity.class);
        // The board under the camera's frame takes no taps.
        Play.tap(Board.currentBoard().getCells().get(0));
        // No cell is selected after the tap, so the camera screen keeps the board from taking it.
        assertNull(GameController.instance().selectedCell);

        SaveScreenShotDialogView preview = snap(camera);
        Bitmap picture = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.screen_shot_image_view)).getDrawable()).getBitmap();
        // The picture is the host's full screen size, WIDTH by HEIGHT.
        assertEquals(GameHost.WIDTH, picture.getWidth());
        assertEquals(GameHost.HEIGHT, picture.getHeight());
        preview.findViewById(R.id.save_to_photos_button).performClick();
        assertEquals(camera.getString(R.string.S_BASE_PHOTO_SAVED), Play.message(camera));
        // Hiding the overlays clears the saved message before the next snap.
        ViewUtil.hideAllOverlays();

        snap(camera).findViewById(R.id.send_to_friends_button).performClick();
        // Sending starts a chooser, and the SEND intent is wrapped inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(camera).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The shared stream is media-store id 2, the picture inserted for this send after the
        // saved one took id 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertFalse(ViewUtil.showingOverlay(SaveScreenShotDialogView.class));

        Play.comeBack();
        // The photos take no third picture: it is neither reported saved nor sent.
        snap(camera).findViewById(R.id.save_to_photos_button).performClick();
        // With no stream registered for id 3, the save reports no message.
        assertNull(Play.message(camera));
        ViewUtil.hideAllOverlays();
        snap(camera).findViewById(R.id.send_to_friends_button).performClick();
        // No chooser starts for the third picture.
        assertNull(Shadows.shadowOf(camera).getNextStartedActivity());

        camera.findViewById(R.id.cancel_button).performClick();
        // Cancel leaves the camera screen for the board.
        Play.open(GameActivity.class);
    }
}
