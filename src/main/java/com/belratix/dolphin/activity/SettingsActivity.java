package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;

/**
 * The settings page: background music and sound effects on or off, and the game's version. Both
 * settings are the user's (UserInfo), kept in the preferences by cacheUserInfo, where the music
 * controller reads "music".
 */
public class SettingsActivity extends S8Activity {
    protected CompoundButton musicSwitch;
    protected CompoundButton effectsSwitch;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.settings_activity);

        musicSwitch = (CompoundButton) findViewById(ResourceHelper.getId("music_switch"));
        musicSwitch.setChecked(GameContext.instance().userInfo.musicOn);
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setMusicOn(isChecked);
            }
        });

        effectsSwitch = (CompoundButton) findViewById(R.id.effects_switch);
        effectsSwitch.setChecked(GameContext.instance().userInfo.isEffectsSoundEnabled());
        effectsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setEffectsSoundOn(isChecked);
            }
        });

        ((TextView) findViewById(R.id.version_label)).setText(AppConfig.CLIENT_VERSION);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Music off stops it at once; on, it starts again with the next frame of the game loop.
     */
    public void setMusicOn(boolean on) {
        GameContext gc = GameContext.instance();
        gc.userInfo.musicOn = on;
        gc.cacheUserInfo();
        MusicController.instance().syncMusicSettings();
    }

    public void setEffectsSoundOn(boolean on) {
        GameContext gc = GameContext.instance();
        gc.userInfo.soundEffectsOn = on;
        gc.cacheUserInfo();
    }

    public void goBack() {
        AppBase.jumpToPage("MainMenuActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

    @Override
    public void onBackPressed() {
        if (!ViewUtil.handleBackPressed()) {
            goBack();
        }
    }
}
