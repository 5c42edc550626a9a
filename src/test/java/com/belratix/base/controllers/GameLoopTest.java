package com.belratix.base.controllers;

import static org.junit.Assert.*;

import com.belratix.app.controllers.GameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game loop the background jobs run on (saving, re-login, tutorial ticks, the exit timeout). */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {
    @Test
    public void selectorsFireOnceOrRepeatedlyWhileTheGameRuns() throws Exception {
        GameHost.start();
        GameController controller = GameController.instance();
        final int[] once = {0}, every = {0};
        controller.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("test.once", () -> once[0]++, 0.5, 0, true));
        controller.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("test.every", () -> every[0]++, 0, 0.2, true));
        GameHost.run(300);
        assertEquals(0, once[0]);
        GameHost.run(1000);
        assertEquals(1, once[0]);
        assertFalse(controller.isInGameLoopTimedSelector("test.once"));
        assertTrue(String.valueOf(every[0]), every[0] >= 5 && every[0] <= 7);

        // A selector of the same name takes the place of the one before.
        final int[] replaced = {0};
        controller.addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("test.every", () -> replaced[0]++, 0, 0.2, true));
        int fired = every[0];
        GameHost.run(500);
        assertEquals(fired, every[0]);
        assertTrue(replaced[0] >= 2);

        // The loop stops with the game screen and goes on when it comes back.
        GameHost.controller.pause().stop();
        fired = replaced[0];
        GameHost.run(1000);
        assertEquals(fired, replaced[0]);
        GameHost.controller.restart().start().resume();
        GameHost.run(500);
        assertTrue(replaced[0] > fired);

        controller.removeGameLoopTimerSelector("test.every");
        assertFalse(controller.isInGameLoopTimedSelector("test.every"));
        fired = replaced[0];
        GameHost.run(500);
        assertEquals(fired, replaced[0]);
    }
}
