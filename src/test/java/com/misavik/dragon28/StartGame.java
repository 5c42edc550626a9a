package com.misavik.dragon28;

import com.belratix.app.activity.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): brings the game from its title screen through the login to
 * its board and prints what the screen shows on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void play() throws Exception {
        GameActivity activity = GameHost.launch();
        GameHost.describe(activity, System.out);
        GameHost.start();
        GameHost.describe(activity, System.out);
    }
}
