package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.DialogView;

/**
 * A dialog the tutorial can point at with its arrow and open from a tutorial step.
 */
public class TutorialDialogView extends DialogView {
    /**
     * The subclass's arrow, flashed while the tutorial points at the dialog.
     */
    protected ImageView tutorialArrowImageView;
    /**
     * Seconds the tutorial waits before the dialog shows; 0 shows it at once.
     */
    public int tutorialDelay;

    public TutorialDialogView(Context context) {
        super(context);
    }

    /**
     * Sets the dialog up from the dictionary of a tutorial step; a dialog the tutorial opens
     * that way overrides it.
     */
    public void setupWithDictionary(StormHashMap dict) {
    }

    @Override
    public void show() {
        if (tutorialDelay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    TutorialDialogView.super.show();
                }
            }, tutorialDelay * 1000L);
        } else {
            super.show();
        }
    }

    /**
     * Shows the arrow and flashes it, as LevelUpView does for its own; a dialog without one shows
     * nothing.
     */
    protected void flashTutorialArrow() {
        if (tutorialArrowImageView != null) {
            tutorialArrowImageView.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(tutorialArrowImageView, 20.5f);
        }
    }
}
