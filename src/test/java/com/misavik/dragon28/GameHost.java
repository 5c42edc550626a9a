package com.misavik.dragon28;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiBase;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.view.TitleScreenView;
import com.belratix.server.GameServer;
import com.google.android.gles_jni.StandInGL;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL11;

/**
 * Runs the game the way a device would, with Robolectric as the host: the stand-in server on
 * this machine, the launcher activity, the main looper (which carries the game loop) and frames
 * drawn through the renderer with the stand-in GL. Used by the start command (StartGame) and the
 * tests. Each test class runs in its own JVM (see the pom), so the game's singletons start afresh.
 */
public class GameHost {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;

    private static GameServer server;
    private static GL11 gl;
    public static ActivityController<GameActivity> controller;

    /** Starts the stand-in server once and points the game at it. */
    public static GameServer server() throws Exception {
        if (server == null) {
            server = GameServer.start(0, new File("stubs/server/world.json"));
            System.setProperty("storm.host", "127.0.0.1:" + server.port());
        }
        return server;
    }

    /**
     * Creates the launcher activity, which shows the title screen and sends the login; the answer
     * is handled once the main looper runs.
     */
    public static GameActivity launch() throws Exception {
        server();
        controller = Robolectric.buildActivity(GameActivity.class).create();
        return controller.get();
    }

    /**
     * Launches the game if needed and runs it until the login has brought up the board; once up,
     * the game stays up for the test class.
     */
    public static GameActivity start() throws Exception {
        if (gl != null) {
            return controller.get();
        }
        if (controller == null) {
            launch();
        }
        GameActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppBase.hasLoaded;
            }
        });
        startRenderer();
        frames(10);
        return activity;
    }

    /** What the renderer gets from the GL surface once it exists. */
    public static void startRenderer() {
        if (gl == null) {
            gl = StandInGL.create();
            DriveEngine.instance.setViewSize(WIDTH, HEIGHT);
            ScreenMetrics.setNativeDimensions(WIDTH, HEIGHT);
            DriveEngine.instance.onSurfaceCreated(gl, null);
            DriveEngine.instance.onSurfaceChanged(gl, WIDTH, HEIGHT);
        }
    }

    /** Draws frames at 20 per second of the main looper's clock, running the game loop between them. */
    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            DriveEngine.instance.onDrawFrame(gl);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the game run for the given time, giving server answers time to arrive. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pause(5);
        }
        settle();
    }

    /**
     * Waits until the calls sent to the server so far have been answered and handed to the game:
     * the client sends them one at a time from one queue, so a task put behind them runs after.
     */
    private static void settle() {
        try {
            Field field = StormApiBase.class.getDeclaredField("queue");
            field.setAccessible(true);
            ExecutorService queue = (ExecutorService) field.get(StormApi.instance());
            for (int i = 0; i < 3; i++) {
                queue.submit(() -> { }).get(10, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError("the server's answers did not come", e);
        }
    }

    /** Runs the game until the condition holds; fails after ten seconds of real time. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in time");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pause(10);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints what the screen shows: the title screen, or the HUD and the board's cells. */
    public static void describe(GameActivity activity, PrintStream out) {
        View content = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof TitleScreenView) {
            out.println("Title screen: " + activity.getString(R.string.app_name));
            return;
        }
        out.println("Coins " + Play.text(activity, R.id.cash_button) + ", gems " + Play.text(activity, R.id.favor_button) + ", food "
                + Play.text(activity, R.id.food_button) + ", level " + Play.text(activity, R.id.level_label));
        for (Cell cell : GameContext.instance().board.getCells()) {
            out.println("  (" + cell.x / 120 + ", " + cell.z / 120 + ") " + cell.getItem().name);
        }
    }
}
