/*
 * Goes from the HUD's menu button to the settings page, turns music and sound effects off, and
 * checks the stored music preference and canPlaySound. It logs in again and reopens the page to
 * see both switches still off, then opens the help page and checks the HTML it loaded. Each screen
 * is reached by clicking its button and taken with Play.open, and each is left by its close button
 * so the next open finds the screen below.
 */
package com.belratix.dolphin.activity;

import static org.junit.Assert.*;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The main menu from the HUD's menu button: the settings page's music and sound switches,
 * which stay as the player set them, and the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    @Test
    public void settingsAndHelp() throws Exception {
        GameActivity game = GameHost.start();
        game.findViewById(R.id.main_menu_button).performClick();
        MainMenuActivity menu = Play.open(MainMenuActivity.class);
        menu.findViewById(R.id.settings_button).performClick();
        SettingsActivity settings = Play.open(SettingsActivity.class);
        CheckBox music = settings.findViewById(R.id.music_switch);
        CheckBox effects = settings.findViewById(R.id.effects_switch);
        assertTrue(music.isChecked());
        assertTrue(effects.isChecked());
        // Both switches start checked, and canPlaySound is true before either is touched.
        assertTrue(AppBase.instance().canPlaySound());
        music.performClick();
        effects.performClick();
        // Only the stored music key is checked; canPlaySound turning false covers the effects
        // switch.
        assertFalse(RootAppBase.preferences().getBoolean("music", true));
        assertFalse(AppBase.instance().canPlaySound());

        // They stay off when the game logs in again.
        AppBase.instance().login();
        GameHost.run(2000);
        assertFalse(AppBase.instance().canPlaySound());
        settings.findViewById(R.id.close_button).performClick();
        menu = Play.open(MainMenuActivity.class);
        menu.findViewById(R.id.settings_button).performClick();
        settings = Play.open(SettingsActivity.class);
        assertFalse(((CheckBox) settings.findViewById(R.id.music_switch)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.effects_switch)).isChecked());
        settings.findViewById(R.id.close_button).performClick();

        menu = Play.open(MainMenuActivity.class);
        menu.findViewById(R.id.helpfaq_button).performClick();
        HelpActivity help = Play.open(HelpActivity.class);
        // The help page is read only once the processing indicator is gone.
        GameHost.waitFor(() -> !ViewUtil.isProcessingShowing());
        WebView page = help.findViewById(R.id.web_view);
        // Robolectric's shadow keeps the last loadDataWithBaseURL call, so the help text is
        // checked in the HTML handed to the view.
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("breed new kinds"));
        help.findViewById(R.id.close_button).performClick();
        Play.open(MainMenuActivity.class).findViewById(R.id.close_button).performClick();
        // Closing the help page and then the main menu ends the test back on the game screen.
        Play.open(GameActivity.class);
    }
}
