package com.misavik.dragon28;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ScrollView;
import com.belratix.creature.model.ProceduralLand;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.SocialActivity;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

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
 * what the screens then show; and what the server's record then holds.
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
     * Where the board shows the cell once it has come to rest: of the points pointsShowing gives,
     * the one nearest their middle. When the cell is not in sight, the user first pans the board
     * to it.
     */
    public static CGPoint pointOn(Cell cell) {
        GameHost.frames(10);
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
     * first (a dragon, a visitor, a micro-tappable, an expansion sign) within 16 pixels,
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
                        || !micro.isEmpty() || land.tappedOnExpansionArrows(p);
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

    /** Pans the board to the first habitat, over which the expansion sign stands, and taps the sign. */
    public static void tapExpansionSign() {
        GameController.instance().focusCameraOnPoint(cell(120, 120).getCenter());
        GameHost.frames(10);
        for (int y = 4; y < GameHost.HEIGHT; y += 8) {
            for (int x = 4; x < GameHost.WIDTH; x += 8) {
                if (Board.currentBoard().getProceduralLand().tappedOnExpansionArrows(new CGPoint(x, y))) {
                    tap(x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no expansion sign in sight");
    }

    /** A tap on the plot at world x, z, choosing an expansion: the board takes one two seconds after the last. */
    public static void tapPlot(float x, float z) {
        GameHost.frames(50);
        CGPoint plot = screenPoint(x, z);
        tap(plot.x, plot.y);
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
        ((BottomContextMenuView) ContextMenu.menu().menuView()).viewForMenuItemKey(id).actionButton.performClick();
        GameHost.frames(6);
    }

    /** Presses the view of that id inside root. */
    public static void press(View root, int id) {
        View button = root.findViewById(id);
        if (button == null) {
            throw new AssertionError("no " + root.getResources().getResourceEntryName(id) + " in " + root);
        }
        button.performClick();
        GameHost.frames(2);
    }

    public static void press(Activity screen, int id) {
        press(screen.getWindow().getDecorView(), id);
    }

    /** Presses the row of the list of that id on the screen. */
    public static void pressRow(Activity screen, int id, int row) {
        GameHost.frames(1);
        ((ListView) screen.findViewById(id)).getChildAt(row).performClick();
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

    /** The intent of the screen the game last asked for, or null when it asked for none. */
    public static Intent started() {
        Intent intent = null;
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        return intent;
    }

    /** The screen in front of the game screen, or null while the game screen is in front. */
    private static ActivityController<? extends Activity> front;

    /**
     * Follows the game to the screen it last asked for, which must be of that class, as the
     * system does: the game screen pauses, the new screen comes up (over the screen in front, if
     * any), the game screen stops below it. Back to the game screen, the screen in front pauses,
     * the game screen comes back and the screen left goes.
     */
    public static <T extends Activity> T open(Class<T> type) {
        Intent intent = started();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the game did not open " + type.getSimpleName() + " but " + intent);
        }
        if (type == GameActivity.class) {
            front.pause();
            GameHost.controller.restart().resume().postResume();
            front.stop().destroy();
            front = null;
        } else if (front == null) {
            GameHost.controller.pause();
            front = Robolectric.buildActivity(type, intent).setup();
            GameHost.controller.stop();
        } else {
            front = Robolectric.buildActivity(type, intent).setup();
        }
        GameHost.frames(2);
        GameHost.run(300);
        return type.cast(front == null ? GameHost.controller.get() : front.get());
    }

    /** The screen in front comes back after another app (a chooser, the market) covered it. */
    public static void comeBack() {
        front.pause().resume();
        GameHost.run(100);
    }

    public static Citizen citizen(int citizenId) {
        return Board.currentBoard().citizens.get(String.valueOf(citizenId));
    }

    /** Starts the game and opens the dragon's details from the menu of the habitat it lives in. */
    public static CitizenDetailsActivity details(int citizenId) throws Exception {
        GameHost.start();
        tap(BoardManager.instance().habitatOfCitizen(citizen(citizenId)));
        menu("dragon" + citizenId);
        return open(CitizenDetailsActivity.class);
    }

    /** Visits the neighbour of the social page's first row, from the HUD's button, until her board is up. */
    public static void visit(GameActivity game) throws Exception {
        game.findViewById(R.id.social_button).performClick();
        find(open(SocialActivity.class), NeighborRowView.class).get(0).findViewById(R.id.visit_button).performClick();
        open(GameActivity.class);
        GameHost.waitFor(() -> GameContext.instance().isCurrentBoardForeign() && !ViewUtil.isProcessingShowing());
    }

    /** Opens the market from the HUD's button, at the category chosen on the categories' page. */
    public static MarketActivity market(GameActivity game, int category) {
        game.findViewById(R.id.market_button).performClick();
        ViewGroup buttons = open(CategoryActivity.class).findViewById(R.id.items_layout);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (Integer.valueOf(category).equals(buttons.getChildAt(i).getTag())) {
                buttons.getChildAt(i).performClick();
            }
        }
        MarketActivity market = open(MarketActivity.class);
        if (market.currentCategory != category) {
            throw new AssertionError("the market opened at category " + market.currentCategory);
        }
        return market;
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

    /**
     * The topmost view of that class laid over the current screen, else over the game screen, or
     * null (of class View: whatever lies on top).
     */
    public static <T extends View> T overlay(Class<T> type) {
        for (Activity screen : new Activity[] {RootAppBase.instance().currentActivity(), GameHost.controller.get()}) {
            ViewGroup content = screen.findViewById(android.R.id.content);
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (type.isInstance(content.getChildAt(i))) {
                    return type.cast(content.getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The views of that class on the screen (the rows of its lists too), in order. */
    public static <T> List<T> find(Activity screen, Class<T> type) {
        List<T> found = new ArrayList<T>();
        find(screen.getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // The rows on screen, then those the user would scroll to.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                find(row != null ? row : list.getAdapter().getView(i, null, list), type, found);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The text of the view of that id inside root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the message dialog the screen shows last, or null when it shows none. */
    public static String message(Activity screen) {
        List<MessageDialogView> dialogs = find(screen, MessageDialogView.class);
        return dialogs.isEmpty() ? null : text(dialogs.get(dialogs.size() - 1), R.id.description_label);
    }

    /** The texts of the visible views under view (a web view's page as loaded), one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append(((TextView)view).getText()).append('\n');
        if (view instanceof WebView) {
            ShadowWebView.LoadData page = ((ShadowWebView)Shadow.extract(view)).getLastLoadData();
            if (page != null) texts.append(page.data).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) collect(((ViewGroup)view).getChildAt(i), texts);
        }
    }

    /**
     * Sends the change events waiting, as the game's timed save does, and gives the server's
     * answer (the player's balances after them) once the game has taken it.
     */
    public static StormHashMap save() throws Exception {
        final StormHashMap[] answer = new StormHashMap[1];
        StormApi.instance().applyChanges(result -> {
            AppBase.instance().receiveSaveFarmStateResponse(result);
            answer[0] = result;
        });
        GameHost.waitFor(() -> answer[0] != null);
        if (!answer[0].getBoolean("success")) {
            throw new AssertionError("the server did not take the changes");
        }
        return answer[0];
    }

    /** The player's record as the server the game plays with (a served world's too) now holds it: its answer to a fresh login. */
    public static JSONObject record() throws Exception {
        GameHost.server();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + System.getProperty("storm.host") + "/api/login").openConnection();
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
}
