/*
 * Points the game at a local port with nothing listening, starts the launcher activity, and waits
 * for the connection error dialog. It then checks that the game never loaded and the title screen
 * is still the content.
 */
package com.misavik.dragon28;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.view.TitleScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** A login that the server's host refuses leaves the title screen up with the connection error. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {
    @Test
    public void refusedLoginShowsTheConnectionError() throws Exception {
        // Port 0 gets a free port from the system; closing the socket leaves it with no listener,
        // so connections are refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // The same property GameHost.server sets; GameHost is not started here, so this host stays
        // in use.
        System.setProperty("storm.host", "127.0.0.1:" + closedPort);

        // setup runs the whole lifecycle up to visible, which sends the login.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameHost.waitFor(() -> ViewUtil.showingOverlay(ConnectionErrorDialogView.class));

        assertFalse(AppBase.hasLoaded);
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof TitleScreenView);
    }
}
