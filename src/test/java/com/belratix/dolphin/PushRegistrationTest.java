/*
 * Puts a recording HTTP proxy between the game and its test server by pointing the storm.host
 * property at it, then starts the game and checks which API paths were called. The proxy forwards
 * each request, with its method and body, to the server's port and relays the status and body
 * back.
 */
package com.belratix.dolphin;

import static org.junit.Assert.*;

import com.misavik.dragon28.GameHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The login registers for push messages; C2DM gives no token, so no token goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @Test
    public void noTokenMeansNoSetDeviceToken() throws Exception {
        final int port = GameHost.server().port();
        // Between the game and its server, noting every call.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free loopback port; the chosen port is read back from
        // getAddress for storm.host.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().getPath());
            HttpURLConnection call = (HttpURLConnection)new URL("http://127.0.0.1:" + port + exchange.getRequestURI()).openConnection();
            call.setRequestMethod(exchange.getRequestMethod());
            call.setDoOutput(true);
            call.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            // Only a 200 answer's body is read; for any other status an empty array is kept, and
            // sendResponseHeaders then gets -1, meaning no body.
            byte[] answer = call.getResponseCode() == 200 ? call.getInputStream().readAllBytes() : new byte[0];
            exchange.sendResponseHeaders(call.getResponseCode(), answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        recorder.start();
        // Set before the game starts, so its calls go through the recorder.
        System.setProperty("storm.host", "127.0.0.1:" + recorder.getAddress().getPort());

        GameHost.start();
        // One more second leaves time for a device-token call to be sent, if one were going to be.
        GameHost.run(1000);
        assertTrue(calls.toString(), calls.contains("/api/login"));
        assertFalse(calls.toString(), calls.contains("/api/setDeviceToken"));
        recorder.stop(0);
    }
}
