package com.belratix.dolphin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Board;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.view.SaveScreenShotDialogView;

/**
 * The camera: a frame over the board (the game hides its ads and ignores taps on the board while
 * this page is on top). Snap takes a picture of the board and offers to save it to the photos or
 * send it to friends.
 */
public class ScreenShotActivity extends S8Activity implements SaveScreenShotDialogView.Delegate {
    protected Bitmap screenShot;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.screen_shot_activity);
        findViewById(ResourceHelper.getId("snap_button")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                snap();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn as seen from this page, the board leaves its ads out.
        Board.currentBoard().refreshOnBoardExpansionsView();
    }

    /**
     * The board is read from the GL frame on the GL thread; the preview opens on the UI thread.
     */
    public void snap() {
        AppBase.runOnGLThread(new Runnable() {
            public void run() {
                final Bitmap image = DriveEngine.takeScreenShotGivenOrientation(getResources().getConfiguration().orientation);
                AppBase.runOnUiThread(new Runnable() {
                    public void run() {
                        // No picture when the screen has no size yet or memory ran out.
                        if (image != null) {
                            screenShot = image;
                            SaveScreenShotDialogView.dialogWithImage(ScreenShotActivity.this, image, ScreenShotActivity.this).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the address of the picture in the device's photos.
     */
    private String savePicture() {
        return MediaStore.Images.Media.insertImage(getContentResolver(), screenShot, getString(R.string.S_XIB_NICE_PHOTO), null);
    }

    public void saveToPhotos() {
        if (savePicture() == null) {
            return;
        }
        MessageDialogView.getViewWithSuccessMessage(this, getString(R.string.S_BASE_PHOTO_SAVED)).show();
    }

    public void sendToFriends() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        String address = savePicture();
        if (address == null) {
            return;
        }
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(address));
        startExternalActivity(Intent.createChooser(intent, getString(R.string.S_XIB_NICE_PHOTO)));
    }

    /**
     * The dialog never offers it: its Facebook button is always hidden.
     */
    public void publishToFacebook() {
    }

    public void discard() {
        screenShot = null;
    }

    public void dismissed() {
        AppBase.jumpToPage("GameActivity", 0, 0, 0);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed();
        }
    }
}
