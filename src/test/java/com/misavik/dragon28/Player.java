package com.misavik.dragon28;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.view.S8ScrollView;
import com.belratix.creature.model.ProceduralLand;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.server.Json;

import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import caltebex.bottomcontextmenu.BottomContextMenuView;

/**
 * What a player does in the running game (GameHost): taps and drags on the board, given to the GL
 * view's touch listener; the buttons of the bottom menu and of the market's tiles; screens the
 * game starts, brought up as the device would. Also what the server then holds.
 */
public class Player {
    private static boolean boardAway;

    /** Brings up the screen that from has just started, which must be of the given class. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The board pauses while the other screen comes up, and stops once it is there.
        boolean fromBoard = from == GameHost.controller.get();
        if (fromBoard) {
            GameHost.controller.pause();
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (fromBoard) {
            GameHost.controller.stop();
            boardAway = true;
        }
        GameHost.run(100);
        return activity;
    }

    /** Checks that from has gone back to the board, the game screen that stays underneath. */
    public static void backToBoard(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("the board was not brought back", intent);
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        if (boardAway) {
            boardAway = false;
            GameHost.controller.restart().resume().postResume();
        }
        GameHost.frames(6);
    }

    /** Opens the market from the HUD's button, at the category chosen on the categories' page. */
    public static MarketActivity market(GameActivity game, int category) {
        game.findViewById(R.id.market_button).performClick();
        CategoryActivity categories = open(game, CategoryActivity.class);
        ViewGroup buttons = categories.findViewById(R.id.items_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (Integer.valueOf(category).equals(buttons.getChildAt(i).getTag())) {
                buttons.getChildAt(i).performClick();
            }
        }
        MarketActivity market = open(categories, MarketActivity.class);
        assertEquals(category, market.currentCategory);
        return market;
    }

    /** Where a point of the board (in server units) shows on the screen. */
    public static CGPoint screenPoint(int x, int z) {
        return DriveEngine.currentScene.screenCoordinatesForVertex(Vertex.make(x / 120.0f, 0, z / 120.0f));
    }

    /** The middle of the cell's picture (its largest billboard; the others are badges and bars). */
    public static CGPoint picture(Cell cell) {
        CGPoint a = null;
        CGPoint b = null;
        for (BillboardPrimitive billboard : cell.associatedView().billboardList()) {
            Quad quad = billboard.billboardQuad();
            CGPoint c = DriveEngine.currentScene.screenCoordinatesForVertex(quad.vertex[0]);
            CGPoint d = DriveEngine.currentScene.screenCoordinatesForVertex(quad.vertex[2]);
            if (a == null || Math.abs((c.x - d.x) * (c.y - d.y)) > Math.abs((a.x - b.x) * (a.y - b.y))) {
                a = c;
                b = d;
            }
        }
        return new CGPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /**
     * Scrolls the board to the cell and taps it where the screen shows it: the point of an
     * 8-pixel grid nearest the middle of those where a tap picks the cell and nothing that takes
     * taps first (a dragon, a visitor, a micro-tappable, an expansion's sign or foliage) lies
     * within 16 pixels.
     */
    public static void tap(Cell cell) {
        GameController.instance().focusCameraOnPoint(cell.getCenter());
        GameHost.frames(40);
        ProceduralLand land = Board.currentBoard().getProceduralLand();
        int w = GameHost.WIDTH / 8, h = GameHost.HEIGHT / 8;
        boolean[][] picks = new boolean[w][h];
        boolean[][] first = new boolean[w][h];
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                CGPoint p = new CGPoint(i * 8 + 4, j * 8 + 4);
                picks[i][j] = BoardManager.selectAtScreenPoint(p) == cell;
                List<BillboardPrimitive> micro = new ArrayList<BillboardPrimitive>();
                MicroTappable.instance().associatedView().intersectsWithRay(DriveEngine.currentScene.getCamera().getRay(new Point(i * 8 + 4, j * 8 + 4)), micro);
                first[i][j] = GameController.instance().citizenAtPoint(p) != null || GameController.instance().avatarAtPoint(p) != null
                        || !micro.isEmpty() || land.tappedOnExpansionArrows(p) || land.tappedOnExpansionOverlay(p);
            }
        }
        List<CGPoint> clear = new ArrayList<CGPoint>();
        for (int i = 0; i < w; i++) {
            for (int j = 0; j < h; j++) {
                boolean free = picks[i][j];
                for (int k = Math.max(0, i - 2); free && k <= Math.min(w - 1, i + 2); k++) {
                    for (int l = Math.max(0, j - 2); free && l <= Math.min(h - 1, j + 2); l++) {
                        free = !first[k][l];
                    }
                }
                if (free) {
                    clear.add(new CGPoint(i * 8 + 4, j * 8 + 4));
                }
            }
        }
        assertFalse("the screen shows no clear point of " + cell, clear.isEmpty());
        CGPoint middle = picture(cell);
        CGPoint best = clear.get(0);
        for (CGPoint p : clear) {
            if (Math.hypot(p.x - middle.x, p.y - middle.y) < Math.hypot(best.x - middle.x, best.y - middle.y)) {
                best = p;
            }
        }
        tap(best);
    }

    public static void tap(CGPoint point) {
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        GameHost.frames(6);
    }

    /** Puts a finger down at from, moves it to to and lifts it there. */
    public static void drag(CGPoint from, CGPoint to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, new CGPoint((from.x + to.x) / 2, (from.y + to.y) / 2));
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        GameHost.frames(6);
    }

    private static void touch(int action, CGPoint point) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, point.x, point.y, 0);
        RawInputHandler.instance().onTouch(null, event);
        event.recycle();
        GameHost.frames(1);
    }

    /** The bottom menu's item of that id, which must be in the menu shown. */
    public static View menuItem(String id) {
        View item = ((BottomContextMenuView) ContextMenu.menu().menuView()).viewForMenuItemKey(id);
        assertNotNull("no menu item " + id + " in " + ContextMenu.menu().currentMenu, item);
        return item;
    }

    public static void pressMenu(String id) {
        View item = menuItem(id);
        assertEquals(id + " is hidden", View.VISIBLE, item.getVisibility());
        item.findViewById(R.id.action_button).performClick();
        GameHost.frames(6);
    }

    /** The tile of the item in a market's (or production's) list, or null. */
    public static View tile(Activity market, int itemId) {
        S8ScrollView list = market.findViewById(R.id.items_scrollview);
        for (View tile : list.getItemViews()) {
            View button = tile.findViewById(R.id.item_button);
            if (button != null && Integer.valueOf(itemId).equals(button.getTag())) {
                return tile;
            }
        }
        return null;
    }

    /** The overlay (dialog) of that class shown on the activity, or null. */
    public static <T extends View> T overlay(Activity activity, Class<T> type) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** Sends the change events waiting, as every call to the server does; its answer. */
    public static StormHashMap sync() throws Exception {
        final StormHashMap[] answer = new StormHashMap[1];
        StormApi.instance_2().applyChanges(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                answer[0] = result;
            }
        });
        GameHost.waitFor(() -> answer[0] != null);
        assertTrue(answer[0].getBoolean("success"));
        return answer[0];
    }

    /** The cell at x, z of the player's board as the server keeps it, or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> serverCell(int x, int z) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + GameHost.server().port() + "/api/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write("systemDataVersion=1".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> login = (Map<String, Object>) Json.parse(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> board = (Map<String, Object>) login.get("board");
        for (Object cell : (List<Object>) Json.parse((String) board.get("serializedCells"))) {
            Map<String, Object> c = (Map<String, Object>) cell;
            if (((Number) c.get("x")).intValue() == x && ((Number) c.get("z")).intValue() == z) {
                return c;
            }
        }
        return null;
    }
}
