package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

/**
 * The game's main menu: one button per page it leads to. The pages opened from here go back to
 * it; close returns to the game.
 */
public class MainMenuActivity extends S8Activity {
    // Each menu button and the page it opens.
    private static final String[][] ENTRIES = {
        { "overview_button", "ProfileActivity" },
        { "album_button", "MasterySetActivity" },
        { "storage_button", "StorageActivity" },
        { "social_button", "SocialActivity" },
        { "news_button", "MessageCenterActivity" },
        { "photos_button", "ScreenShotActivity" },
        { "settings_button", "SettingsActivity" },
        { "helpfaq_button", "HelpActivity" } };

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.menu_activity);

        for (final String[] entry : ENTRIES) {
            findViewById(ResourceHelper.getId(entry[0])).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openPage(entry[1]);
                }
            });
        }
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissed(v);
            }
        });
    }

    public void openPage(String pageName) {
        // The overview is the player's own profile; storage goes back to the menu.
        if (pageName.equals("ProfileActivity")) {
            CallCenter.set("ProfileActivity", "profileId", "me");
        } else if (pageName.equals("StorageActivity")) {
            CallCenter.set("StorageActivity", "onBackPageName", "MainMenuActivity");
        }
        AppBase.jumpToPage(pageName, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    public void dismissed(View sender) {
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            dismissed(null);
        }
    }
}
