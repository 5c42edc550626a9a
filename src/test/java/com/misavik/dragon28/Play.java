package com.misavik.dragon28;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.creature.model.ProceduralLand;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import caltebex.bottomcontextmenu.BottomContextMenuItemView;
import caltebex.bottomcontextmenu.BottomContextMenuView;

/**
 * What the user does in the running game (GameHost): taps and drags on the board, presses on
 * context-menu items, buttons and list rows, following the game to the screens it opens and back;
 * and what the server's record then holds.
 */
public class Play {
    /** The board's cell at server point x, z. */
    public static Cell cell(int x, int z) {
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.x == x && cell.z == z) {
                return cell;
            }
        }
        throw new AssertionError("no cell at " + x + "," + z);
    }

    /** A finger down and up on the cell (pointOn), then the game loop handles it. */
    public static void tap(Cell cell) {
        CGPoint p = pointOn(cell);
        tap(p.x, p.y);
    }

    /**
     * Where the board shows the cell: of the points pointsShowing gives, the one nearest their
     * middle. When the cell is not in sight, the user first pans the board to it.
     */
    public static CGPoint pointOn(Cell cell) {
        List<CGPoint> hits = pointsShowing(cell);
        if (hits.isEmpty()) {
            GameController.instance().focusCameraOnPoint(cell.getCenter());
            GameHost.frames(10);
            hits = pointsShowing(cell);
        }
        if (hits.isEmpty()) {
            throw new AssertionError("the screen does not show " + cell);
        }
        float sx = 0, sy = 0;
        for (CGPoint p : hits) {
            sx += p.x / hits.size();
            sy += p.y / hits.size();
        }
        CGPoint best = hits.get(0);
        for (CGPoint p : hits) {
            if (Math.hypot(p.x - sx, p.y - sy) < Math.hypot(best.x - sx, best.y - sy)) {
                best = p;
            }
        }
        return best;
    }

    /**
     * The points of an 8-pixel grid whose pick gives the cell, with nothing that takes a tap
     * first (a dragon, a visitor, a micro-tappable, an expansion sign or overlay) within 16 pixels,
     * as these move.
     */
    private static List<CGPoint> pointsShowing(Cell cell) {
        int w = GameHost.WIDTH / 8, h = GameHost.HEIGHT / 8;
        boolean[][] blocked = new boolean[w][h];
        boolean[][] showing = new boolean[w][h];
        ProceduralLand land = Board.currentBoard().getProceduralLand();
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                CGPoint p = new CGPoint(i * 8 + 4, j * 8 + 4);
                List<BillboardPrimitive> micro = new ArrayList<BillboardPrimitive>();
                MicroTappable.instance().associatedView().intersectsWithRay(
                        DriveEngine.currentScene.getCamera().getRay(new Point((int) p.x, (int) p.y)), micro);
                blocked[i][j] = GameController.instance().citizenAtPoint(p) != null || GameController.instance().avatarAtPoint(p) != null
                        || !micro.isEmpty() || land.tappedOnExpansionArrows(p) || land.tappedOnExpansionOverlay(p);
                showing[i][j] = BoardManager.selectAtScreenPoint(p) == cell;
            }
        }
        List<CGPoint> hits = new ArrayList<CGPoint>();
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                boolean clear = showing[i][j];
                for (int k = Math.max(0, i - 2); clear && k <= Math.min(w - 1, i + 2); k++) {
                    for (int l = Math.max(0, j - 2); clear && l <= Math.min(h - 1, j + 2); l++) {
                        clear = !blocked[k][l];
                    }
                }
                if (clear) {
                    hits.add(new CGPoint(i * 8 + 4, j * 8 + 4));
                }
            }
        }
        return hits;
    }

    /** The screen point showing the ground at the world point (x, 0, z), found by the game's own picking. */
    public static CGPoint screenPoint(float x, float z) {
        CGPoint best = null;
        double distance = Double.MAX_VALUE;
        for (int sy = 2; sy < GameHost.HEIGHT; sy += 4) {
            for (int sx = 2; sx < GameHost.WIDTH; sx += 4) {
                CGPoint p = new CGPoint(sx, sy);
                Vertex v = DriveEngine.currentScene.worldPointFromScreenPoint(p, 0, 0, 0);
                if (Math.hypot(v.x - x, v.z - z) < distance) {
                    distance = Math.hypot(v.x - x, v.z - z);
                    best = p;
                }
            }
        }
        return best;
    }

    /** A finger put down at from, dragged to to and lifted there. */
    public static void drag(CGPoint from, CGPoint to) {
        long t = SystemClock.uptimeMillis();
        View glview = CallCenter.getGameActivity().glview;
        glview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 10; i++) {
            glview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10, 0));
            GameHost.frames(1);
        }
        glview.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, to.x, to.y, 0));
        GameHost.frames(4);
    }

    /** A finger down and up at the screen point, then the game loop handles it. */
    public static void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        View glview = CallCenter.getGameActivity().glview;
        glview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        glview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        GameHost.frames(6);
    }

    /** Whether the bottom context menu shows the item. */
    public static boolean menuShows(String id) {
        BottomContextMenuItemView item = ((BottomContextMenuView) ContextMenu.menu().menuView()).viewForMenuItemKey(id);
        return item != null && item.getVisibility() == View.VISIBLE;
    }

    /** Presses the item of the bottom context menu, as a finger on its button does. */
    public static void menu(String id) {
        if (!menuShows(id)) {
            throw new AssertionError("no menu item " + id + " shown in " + ContextMenu.menu().currentMenu);
        }
        BottomContextMenuItemView item = ((BottomContextMenuView) ContextMenu.menu().menuView()).viewForMenuItemKey(id);
        item.actionButton.performClick();
        GameHost.frames(2);
    }

    /** The screen the game last asked for, or null. */
    public static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Follows the game to the screen it asked for, as the system does: the game screen pauses,
     * the new screen comes up, the game screen stops below it.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = started();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("the game did not open " + type.getSimpleName() + " but " + intent);
        }
        GameHost.controller.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        GameHost.controller.stop();
        GameHost.frames(2);
        return screen;
    }

    /** Follows the game back from the screen to the game screen, which it asked for. */
    public static void back(ActivityController<? extends Activity> screen) {
        Intent intent = started();
        if (intent == null || !intent.getComponent().getClassName().equals(GameHost.controller.get().getClass().getName())) {
            throw new AssertionError("the game did not go back to the board but to " + intent);
        }
        screen.pause();
        GameHost.controller.restart().resume();
        screen.stop().destroy();
        GameHost.frames(2);
    }

    /** The overlay of that class shown over the current screen or the game screen. */
    public static <T extends View> T overlay(Class<T> type) {
        T view = find(RootAppBase.instance().currentActivity().getWindow().getDecorView(), type);
        return view != null ? view : overlayIn(GameHost.controller.get(), type);
    }

    /** The (last) view of that class the screen shows. */
    public static <T extends View> T overlayIn(Activity screen, Class<T> type) {
        T view = find(screen.getWindow().getDecorView(), type);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getParent() != null) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the view named id (a resource name) inside root. */
    public static void press(View root, String id) {
        View button = root.findViewById(ResourceHelper.getId(id));
        if (button == null) {
            throw new AssertionError("no " + id + " in " + root);
        }
        button.performClick();
        GameHost.frames(2);
    }

    /** Sends the change events waiting on the client, as the game's timed save does, and waits for the answer. */
    public static StormHashMap save() throws Exception {
        final StormHashMap[] answer = new StormHashMap[1];
        StormApi.instance_2().applyChanges(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                answer[0] = result;
            }
        });
        GameHost.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The player's record as the server now holds it: its answer to a fresh login. */
    public static JSONObject record() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GameHost.server().port() + "/api/login").openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The citizen of that id in the server's record, or null. */
    public static JSONObject serverCitizen(int citizenId) throws Exception {
        JSONArray citizens = new JSONArray(record().getJSONObject("board").getString("serializedCitizens"));
        for (int i = 0; i < citizens.length(); i++) {
            if (citizens.getJSONObject(i).getInt("citizenId") == citizenId) {
                return citizens.getJSONObject(i);
            }
        }
        return null;
    }

    /** The cell at x, z in the server's record, or null. */
    public static JSONObject serverCell(int x, int z) throws Exception {
        JSONArray cells = new JSONArray(record().getJSONObject("board").getString("serializedCells"));
        for (int i = 0; i < cells.length(); i++) {
            if (cells.getJSONObject(i).getInt("x") == x && cells.getJSONObject(i).getInt("z") == z) {
                return cells.getJSONObject(i);
            }
        }
        return null;
    }

    public static Citizen citizen(int citizenId) {
        return Board.currentBoard().citizens.get(String.valueOf(citizenId));
    }

    /** Starts the game and opens the dragon's details from the menu of the habitat it lives in. */
    public static ActivityController<CitizenDetailsActivity> details(int citizenId) throws Exception {
        GameHost.start();
        tap(BoardManager.instance().habitatOfCitizen(citizen(citizenId)));
        menu("dragon" + citizenId);
        return open(CitizenDetailsActivity.class);
    }

    /** The text of the view named id (a resource name) on the screen. */
    public static String text(Activity screen, String id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceHelper.getId(id))).getText().toString();
    }

    public static void press(Activity screen, String id) {
        press(screen.getWindow().getDecorView(), id);
    }

    /** Presses the row of the list named id (a resource name) on the screen. */
    public static void pressRow(Activity screen, String id, int row) {
        GameHost.frames(1);
        ((ListView) screen.findViewById(ResourceHelper.getId(id))).getChildAt(row).performClick();
    }
}
