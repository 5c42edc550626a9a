package com.belratix.dolphin.drive;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Device kind, with the values of iOS's UI_USER_INTERFACE_IDIOM(): 0 for a phone, 1 for a pad.
 */
public class UI {
    /**
     * Screens of Android's large size class or bigger (about 7 inches and up) count as pads.
     */
    public static int UI_USER_INTERFACE_IDIOM() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
    }
}
