package com.belratix.dolphin.controllers.InputHandling;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;
import com.misavik.dragon28.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Touches on the GL view, where every job on the board begins: they tap, pan and zoom. */
@RunWith(RobolectricTestRunner.class)
public class BoardTouchTest {
    /** One MotionEvent with a finger at each x, y pair, through the GL view's touch listener; then the game loop runs. */
    private static void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        CallCenter.getGameActivity().glview.dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        GameHost.run(50);
    }

    private static void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        GameHost.frames(30);
    }

    private static void pinch(float span0, float span1) {
        touch(MotionEvent.ACTION_DOWN, 400 - span0 / 2, 240);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400 - span0 / 2, 240, 400 + span0 / 2, 240);
        touch(MotionEvent.ACTION_MOVE, 400 - span1 / 2, 240, 400 + span1 / 2, 240);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400 - span1 / 2, 240, 400 + span1 / 2, 240);
        touch(MotionEvent.ACTION_UP, 400 - span1 / 2, 240);
        GameHost.frames(60);
    }

    @Test
    public void tapSelectsDragPansPinchZooms() throws Exception {
        GameHost.start();
        DriveScene scene = DriveEngine.currentScene;
        Camera camera = scene.camera;

        // A tap (the finger moving less than the slop) selects the cell under it and shows its menu:
        // the Plant Habitat, where the screen shows it.
        Cell habitat = Board.currentBoard().getCell(Vertex.make(5, 0, 1));
        CGPoint p = Play.pointOn(habitat);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x + 5, p.y);
        assertSame(habitat, GameController.instance().selectedCell);
        assertEquals("habitat-menu", ContextMenu.menu().currentMenu);
        GameHost.frames(40);

        // A drag pans: the ground under the finger follows it, and nothing is tapped.
        Cell selected = GameController.instance().selectedCell;
        Vertex grabbed = scene.worldPointFromScreenPoint(new CGPoint(300, 300), 0, 0, 0);
        drag(300, 300, 500, 200);
        Vertex under = scene.worldPointFromScreenPoint(new CGPoint(500, 200), 0, 0, 0);
        assertEquals(grabbed.x, under.x, 0.05);
        assertEquals(grabbed.z, under.z, 0.05);
        assertSame(selected, GameController.instance().selectedCell);
        // however far it goes, the view stops at the edge of the board
        for (int i = 0; i < 3; i++) {
            drag(100, 240, 700, 240);
        }
        Vertex edge = Vertex.make(camera.target);
        drag(100, 240, 700, 240);
        assertEquals(edge.x, camera.target.x, 0.05);
        assertEquals(edge.z, camera.target.z, 0.05);

        // Fingers closing zoom out, spreading zoom back in.
        float zoom = camera.zoom;
        pinch(300, 150);
        assertEquals(2 * zoom, camera.zoom, 1);
        pinch(100, 200);
        assertEquals(zoom, camera.zoom, 1);
    }
}
