package com.belratix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;

/**
 * Base of every dialog: a layer over the whole activity that ViewUtil shows as an overlay. A
 * subclass inflates its layout into it; the layout's root centres itself with layout_gravity.
 * Touches that reach the layer itself are eaten unless eatTouches is off, so the screen beneath
 * can't be pressed while a dialog is up. The delegate hears when the dialog closes.
 */
public class DialogView extends FrameLayout implements Refreshable {
    public interface Delegate {
        public void dialogDidClose(View sender);
    }

    protected Delegate delegate;
    protected boolean eatTouches = true;

    public DialogView(Context context) {
        super(context);
    }

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the dialog up from a dictionary (a server result or a dialog configuration); a dialog
     * built that way overrides it.
     */
    public void init(StormHashMap dict) {
    }

    /**
     * Redraws the dialog from the game state; a dialog that shows such state overrides it.
     */
    public void refresh() {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the dialog unless dialogs are held back (ViewUtil.dontShowDialogsUntil).
     */
    public void show() {
        if (System.currentTimeMillis() >= ViewUtil.dontShowDialogsUntil) {
            display();
        }
    }

    public void show(Delegate delegate) {
        setDelegate(delegate);
        show();
    }

    /**
     * Shows the dialog now, over the activity it was built with.
     */
    public void display() {
        ViewUtil.showOverlay(this);
    }

    public void dismiss() {
        ViewUtil.hideOverlay(this);
        if (delegate != null) {
            delegate.dialogDidClose(this);
        }
    }

    /**
     * The dialog's OK, also given by the centre key (ViewUtil.handleConfirmPressed): closes a
     * dismissable dialog unless a subclass accepts otherwise.
     */
    public void accepted() {
        if (isDismissable()) {
            dismiss();
        }
    }

    /**
     * Whether the back key may close the dialog (ViewUtil.handleBackPressed).
     */
    public boolean isDismissable() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return eatTouches;
    }
}
