package com.misavik.dragon28;

import static org.junit.Assert.*;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.GameContext;
import com.belratix.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = GameServer.start(0, new File("stubs/server/world.json"));
        System.setProperty("storm.host", "127.0.0.1:" + server.port());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        javax.microedition.khronos.opengles.GL11 gl = com.google.android.gles_jni.StandInGL.create();
        com.belratix.dolphin.drive.DriveEngine.instance.setViewSize(800, 480);
        com.belratix.dolphin.drive.ScreenMetrics.setNativeDimensions(800, 480);
        com.belratix.dolphin.drive.DriveEngine.instance.onSurfaceCreated(gl, null);
        com.belratix.dolphin.drive.DriveEngine.instance.onSurfaceChanged(gl, 800, 480);
        for (int i = 0; i < 20; i++) {
            com.belratix.dolphin.drive.DriveEngine.instance.currentScene.setupNextFrame(0.05);
            com.belratix.dolphin.drive.DriveEngine.instance.currentScene.drawFrame(0.05);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        android.view.View root = activity.findViewById(android.R.id.content);
        System.out.println("CASH " + ((android.widget.TextView) activity.findViewById(com.belratix.app.R.id.cash_button)).getText());
        System.out.println("GEMS " + ((android.widget.TextView) activity.findViewById(com.belratix.app.R.id.favor_button)).getText());
        System.out.println("FOOD " + ((android.widget.TextView) activity.findViewById(com.belratix.app.R.id.food_button)).getText());
        System.out.println("LEVEL " + ((android.widget.TextView) activity.findViewById(com.belratix.app.R.id.level_label)).getText());
        System.out.println("CELLS " + GameContext.instance().board.getCells().size());
        assertNotNull(GameContext.instance().userInfo);
    }
}
