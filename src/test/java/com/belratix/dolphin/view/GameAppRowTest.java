package com.belratix.dolphin.view;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.GameAppDescription;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** Another of the maker's games in the game screen's list: its store page until it is installed, then the game itself. */
@RunWith(RobolectricTestRunner.class)
public class GameAppRowTest {
    private static ResolveInfo app(String packageName, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activity;
        return info;
    }

    @Test
    public void storePageThenTheGame() throws Exception {
        GameActivity game = GameHost.start();
        GameAppDescription reef = GameContext.instance().availableGameApps.get(0);
        ShadowPackageManager device = Shadows.shadowOf(game.getPackageManager());

        // The game screen's button opens the list of the other games.
        game.findViewById(R.id.misavik_button).performClick();
        GameAppListView list = (GameAppListView) game.findViewById(R.id.game_app_list);
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
        GameAppRowView row = (GameAppRowView) list.getAdapter().getView(0, null, list);

        // Neither installed nor in a store the device has: the row can't act.
        assertFalse(row.findViewById(R.id.action_button).isEnabled());

        // The store has it: the button opens its page there.
        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.misavik.reefkeeper"));
        device.addResolveInfoForIntent(storePage, app("com.android.vending", "Store"));
        row.setup(reef);
        row.findViewById(R.id.action_button).performClick();
        Intent started = Play.started();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(storePage.getData(), started.getData());

        // Installed: the button starts the game in its own task.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.misavik.reefkeeper");
        device.addResolveInfoForIntent(launcher, app("com.misavik.reefkeeper", "com.misavik.reefkeeper.Start"));
        // Back from the store.
        GameHost.controller.pause().resume();
        row.setup(reef);
        row.findViewById(R.id.action_button).performClick();
        started = Play.started();
        assertEquals("com.misavik.reefkeeper.Start", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
