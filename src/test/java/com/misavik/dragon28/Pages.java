package com.misavik.dragon28;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's pages as a device opens them: the activity that the game last asked to start
 * (CallCenter, AppBase.jumpToPage) is created, started and resumed by the host; and the views a
 * page shows, list rows included, as the user finds them.
 */
public class Pages {
    /** The intent of the activity the game last started, or null when it started none. */
    public static Intent started() {
        Intent intent = null;
        for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        return intent;
    }

    private static boolean gameAway;
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    /**
     * Brings up the page the game last started, which must be of the given class: a new page
     * comes over the game screen (which pauses), the game screen comes back (and resumes).
     */
    public static <T extends Activity> T open(Class<T> page) throws Exception {
        Intent intent = started();
        if (intent == null || !page.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the game did not open " + page.getSimpleName() + " but " + intent);
        }
        if (page == GameActivity.class) {
            if (gameAway) {
                GameHost.controller.resume();
                gameAway = false;
            }
            GameHost.run(300);
            return page.cast(GameHost.controller.get());
        }
        if (!gameAway) {
            GameHost.controller.pause();
            gameAway = true;
        }
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        controllers.put(controller.get(), controller);
        GameHost.run(300);
        return controller.get();
    }

    /** The page comes back to the front after another app (a chooser, the market) covered it. */
    public static void comeBack(Activity page) {
        controllers.get(page).pause().resume();
        GameHost.run(100);
    }

    /**
     * A finger's tap on the board at the middle of the cell, handled by the game loop, once the
     * camera has brought the cell to the middle of the screen (as the user scrolls to it).
     */
    public static void tap(Cell cell) {
        DriveEngine.currentScene.focusCameraOnPoint(cell.getCenter());
        GameHost.frames(20);
        CGPoint at = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getCenter());
        View glview = CallCenter.getGameActivity().glview;
        long now = SystemClock.uptimeMillis();
        glview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        glview.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at.x, at.y, 0));
        GameHost.frames(10);
    }

    /**
     * Sends the change events waiting, as the game's periodic save does, and gives the server's
     * answer (the player's balances after them).
     */
    public static StormHashMap save() throws Exception {
        final StormHashMap[] answer = new StormHashMap[1];
        StormApi.instance().applyChanges(new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                answer[0] = result;
            }
        });
        GameHost.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The text of the message dialog the page shows last, or null when it shows none. */
    public static String message(Activity page) {
        List<MessageDialogView> dialogs = find(page, MessageDialogView.class);
        return dialogs.isEmpty() ? null : text(dialogs.get(dialogs.size() - 1), R.id.description_label);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The views of the given type on the page (the rows of its lists too), in order. */
    public static <T> List<T> find(Activity page, Class<T> type) {
        List<T> found = new ArrayList<T>();
        find(page.getWindow().getDecorView(), type, found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add((T) view);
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
}
