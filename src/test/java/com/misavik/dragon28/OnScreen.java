package com.misavik.dragon28;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.activity.GameActivity;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * What the player sees and reaches from it: the dialogs laid over a screen and the screen a tap
 * starts, brought up by Robolectric as the device would.
 */
public class OnScreen {
    /** The game on its board, started once per test class. */
    public static GameActivity game() throws Exception {
        return GameHost.controller == null ? GameHost.start() : CallCenter.getGameActivity();
    }

    /** The topmost view of that class laid over the current screen or the game, or null. */
    public static <T extends View> T overlay(Class<T> type) {
        for (Activity activity : new Activity[] {RootAppBase.instance().currentActivity(), CallCenter.getGameActivity()}) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (type.isInstance(content.getChildAt(i))) {
                    return type.cast(content.getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The screen that from has started, created and resumed. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        GameHost.run(100);
        return activity;
    }

    /** Sends the change events waiting, as the game's save does, and gives the server's answer once handled. */
    public static StormHashMap save() throws Exception {
        final StormHashMap[] answer = new StormHashMap[1];
        StormApi.instance().applyChanges(result -> {
            AppBase.instance_2().receiveSaveFarmStateResponse(result);
            answer[0] = result;
        });
        GameHost.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The player's record as the server now holds it: its answer to a fresh login. */
    public static JSONObject serverRecord() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GameHost.server().port() + "/api/login").openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write("udid=test&userId=1&changeEvents=".getBytes("UTF-8"));
        out.close();
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The first view of that class under root (depth first), or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T view = find(((ViewGroup) root).getChildAt(i), type);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    /** The first view under root that reacts to a tap. */
    public static View tappable(View root) {
        if (root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = tappable(((ViewGroup) root).getChildAt(i));
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }
}
