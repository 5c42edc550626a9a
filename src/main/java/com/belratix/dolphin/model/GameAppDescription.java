package com.belratix.dolphin.model;

import android.content.Context;
import android.content.Intent;

import com.belratix.base.ModelObject;
import com.belratix.base.activity.CallCenter;

/**
 * Another game offered in the game list; appLaunchUrl is its Android package name.
 */
public class GameAppDescription extends ModelObject {
    public String name;
    public String iconImagePath;
    public String appLaunchUrl;

    /**
     * True when the game is installed and can be started, false when only its store page can be
     * opened. Throws ActivityNotFoundException when neither is possible.
     */
    public boolean launchable(Context context) {
        Intent intent = CallCenter.getGameAppIntent(context, appLaunchUrl);
        return Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
