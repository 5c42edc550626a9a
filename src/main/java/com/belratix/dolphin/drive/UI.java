package com.belratix.dolphin.drive;

/**
 * Device kind, with the values of iOS's UI_USER_INTERFACE_IDIOM(): 0 for a phone, 1 for a pad.
 */
public class UI {
    /**
     * Every Android device answers as a phone: its game view is a landscape surface drawn upright
     * (GameActivityBase.startOpenGL), while the pad's camera (DriveScene.setupCamera) turns the
     * picture a quarter for a portrait one, which would leave it sideways and taps off their cells.
     */
    public static int UI_USER_INTERFACE_IDIOM() {
        return 0;
    }
}
