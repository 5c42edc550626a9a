package com.belratix.app.view;

import com.belratix.dolphin.view.ProgressBarBillboardPrimitive;

/**
 * The look of this game's progress bars, which the drive stars of cells set up on their bar.
 */
public class ProgressDriveStar {

    /**
     * A frame over the whole bar and, inside its rounded border, the fill that grows with the
     * progress.
     */
    public static void setupProgressBar(ProgressBarBillboardPrimitive progressBar) {
        progressBar.setProgressLayerMargins(0.04f, 0.2f, 0.04f, 0.2f);
        progressBar.addLayerWithTexture("progress_bar_background.s8i", false, 0.0f, 0.0f);
        progressBar.addLayerWithTexture("progress_bar_fill.s8i", true, 0.0f, 0.0f);
    }
}
