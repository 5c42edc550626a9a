package com.belratix.dolphin.controllers;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.UserInfo;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Once loginTimeout has passed, the game sends its pending changes and logs in again, and shows the board that login brought. */
@RunWith(RobolectricTestRunner.class)
public class TimedReloginTest {
    @Test
    public void timedOutLoginSendsTheChangesThenLogsIn() throws Exception {
        GameActivity activity = GameHost.start();
        final GameContext context = GameContext.instance();
        Cell statue = null;
        for (Cell cell : context.board.getCells()) {
            if (cell.getItem().id == 5002) statue = cell;
        }
        int cells = context.board.getCells().size();
        activity.confirmedSellCell(statue);
        final UserInfo before = context.userInfo;
        context.appConstants.loginTimeout = 5;
        // The re-login also waits for 300 updates of the game loop (10 s).
        GameHost.waitFor(() -> context.userInfo != before);

        assertEquals(5100, context.userInfo.cash);
        assertEquals(cells - 1, context.board.getCells().size());
        assertSame(context.board, GameController.instance().displayedBoard);
        assertTrue(context.secondsSinceLastLogin() < 5);
    }
}
