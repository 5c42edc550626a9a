package com.belratix.base.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ProcessingView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Overlays, views laid over the whole content of an activity: dialogs (DialogView), the
 * processing view and a few others. Each overlay is kept with the activity it was put on, in the
 * order shown, so the last one is on top. Also small helpers for views.
 */
public class ViewUtil {
    /**
     * Until this time (System.currentTimeMillis) DialogView.show() shows nothing. A tap that
     * opens a dialog sets it back to 0.
     */
    public static long dontShowDialogsUntil;

    private static final LinkedHashMap<View, Activity> overlays = new LinkedHashMap<View, Activity>();

    /**
     * Shows or hides the app's processing view (RootAppBase.showProcessing), which eats every touch.
     */
    public static void setProcessing(boolean processing) {
        if (processing) {
            RootAppBase.showProcessing();
        } else {
            RootAppBase.hideProcessing();
        }
    }

    public static boolean isProcessingShowing() {
        return showingOverlay(ProcessingView.class);
    }

    /**
     * Lays view over the activity it was built with (or over the current activity when built
     * with another context), filling it. An overlay already shown stays as it is.
     */
    public static void showOverlay(View view) {
        if (overlays.containsKey(view)) {
            return;
        }
        attach(view, view.getContext() instanceof Activity ? (Activity) view.getContext() : RootAppBase.instance().currentActivity());
    }

    private static void attach(View view, Activity activity) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlays.put(view, activity);
    }

    /**
     * Lays the activity's overlays that its new content took down (setContentView) over it again,
     * in the order they were shown.
     */
    public static void showOverlaysAgain(Activity activity) {
        for (View view : new ArrayList<View>(overlays.keySet())) {
            if (overlays.get(view) == activity && view.getParent() == null) {
                attach(view, activity);
            }
        }
    }

    /**
     * Takes view away, whether or not it was shown through showOverlay.
     */
    public static void hideOverlay(View view) {
        overlays.remove(view);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Closes every overlay: dialogs are dismissed, so their delegates hear of it.
     */
    public static void hideAllOverlays() {
        for (View view : new ArrayList<View>(overlays.keySet())) {
            close(view);
        }
    }

    private static void close(View view) {
        if (view instanceof DialogView) {
            ((DialogView) view).dismiss();
        } else if (view instanceof ProcessingView) {
            RootAppBase.hideProcessing();
        } else {
            hideOverlay(view);
        }
    }

    public static boolean showingOverlay() {
        return !overlays.isEmpty();
    }

    public static boolean showingOverlay(Class<?> overlayClass) {
        for (View view : overlays.keySet()) {
            if (overlayClass.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    private static View topOverlay(Activity activity) {
        View top = null;
        for (Map.Entry<View, Activity> entry : overlays.entrySet()) {
            if (entry.getValue() == activity) {
                top = entry.getKey();
            }
        }
        return top;
    }

    /**
     * Called as an activity resumes. An overlay still on an activity that is finishing moves over
     * to it, so a dialog or the processing view shown while leaving a page stays in sight. An
     * overlay that a finished page took down with its views (S8ActivityBase.unbindDrawables) is
     * closed.
     */
    public static void changeOverlaysOwnerIfNeeded(S8ActivityBase activity) {
        for (View view : new ArrayList<View>(overlays.keySet())) {
            Activity owner = overlays.get(view);
            if (view.getParent() == null) {
                close(view);
            } else if (owner != activity && owner.isFinishing()) {
                attach(view, activity);
            }
        }
    }

    /**
     * The back key goes first to the top overlay of the current activity: a dialog closes if it
     * is dismissable, another overlay but the processing view closes. Returns whether an overlay
     * took the key, which it does even when it stays.
     */
    public static boolean handleBackPressed() {
        View top = topOverlay(RootAppBase.instance().currentActivity());
        if (top == null) {
            return false;
        }
        if (top instanceof DialogView) {
            if (((DialogView) top).isDismissable()) {
                ((DialogView) top).dismiss();
            }
        } else if (!(top instanceof ProcessingView)) {
            hideOverlay(top);
        }
        return true;
    }

    /**
     * The centre key accepts the top dialog of the current activity (DialogView.accepted), or,
     * without an overlay, clicks the activity's focused view: S8ActivityBase keeps the key's
     * release from the view, which would have clicked it, so its pressed look is ended here too.
     */
    public static void handleConfirmPressed() {
        S8ActivityBase activity = RootAppBase.instance().currentActivity();
        View top = topOverlay(activity);
        if (top instanceof DialogView) {
            ((DialogView) top).accepted();
        } else if (top == null && activity.getCurrentFocus() != null) {
            View focus = activity.getCurrentFocus();
            focus.setPressed(false);
            focus.performClick();
        }
    }

    /**
     * alpha from 0 (clear) to 255 (opaque), applied to the view with all it holds.
     */
    public static void setAlpha(View view, int alpha) {
        view.setAlpha(alpha / 255f);
    }

    private static final View.OnTouchListener touchFeedback = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Drawable drawable = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
                if (drawable != null) {
                    // mutate: the darkening must not reach other views showing the same resource.
                    if (action == MotionEvent.ACTION_DOWN) {
                        drawable.mutate().setColorFilter(0xFF999999, PorterDuff.Mode.MULTIPLY);
                    } else {
                        drawable.clearColorFilter();
                    }
                    view.invalidate();
                }
            }
            // The view still handles the touch itself (pressed state, click).
            return false;
        }
    };

    /**
     * Darkens the view's image (or else its background) while a finger is down on it. A null view
     * (a button the layout lacks) is left alone.
     */
    public static void addTouchFeedback(View view) {
        if (view != null) {
            view.setOnTouchListener(touchFeedback);
        }
    }
}
