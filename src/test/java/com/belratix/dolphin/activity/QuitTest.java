package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Back on the board asks whether to quit (its Yes ends the process and is never pressed here); No keeps the game. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    @Test
    public void backAsksBeforeQuitting() throws Exception {
        GameActivity activity = GameHost.start();
        // An open dialog takes the back key first.
        MessageDialogView.getViewWithSuccessMessage(activity, "Saved").show();
        activity.onBackPressed();
        assertFalse(ViewUtil.showingOverlay(MessageDialogView.class));
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog quit = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals("Are you sure you want to exit?", ((ShadowAlertDialog)org.robolectric.shadow.api.Shadow.extract(quit)).getMessage().toString());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.frames(5);
        assertFalse(quit.isShowing());
        assertFalse(activity.isFinishing());
    }
}
