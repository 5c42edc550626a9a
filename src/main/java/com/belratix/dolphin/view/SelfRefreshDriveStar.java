package com.belratix.dolphin.view;

import android.os.Handler;
import android.os.Looper;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

import java.util.List;

/**
 * A drive star that also updates itself between refreshes of its model: selfRefresh() runs on the
 * main thread a given number of times per second, from construction until dealloc.
 */
public class SelfRefreshDriveStar extends DriveStar {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // One step of the hide and show animations, so a fade takes four self refreshes.
    private static final float kFadeStep = 0.25f;

    private long refreshInterval;

    private final Runnable selfRefreshJob = new Runnable() {
        public void run() {
            // A deallocated star has no model and stops here.
            if (model != null) {
                selfRefresh();
                handler.postDelayed(this, refreshInterval);
            }
        }
    };

    /**
     * Refreshes itself once a second until a subclass asks for more.
     */
    public SelfRefreshDriveStar(DriveModel model) {
        this(model, 1);
    }

    public SelfRefreshDriveStar(DriveModel model, int frequency) {
        super(model);
        setRefreshFrequency(frequency);
    }

    /**
     * frequency is in self refreshes per second; the next one comes one new interval from now.
     */
    public void setRefreshFrequency(int frequency) {
        refreshInterval = 1000 / frequency;
        handler.removeCallbacks(selfRefreshJob);
        handler.postDelayed(selfRefreshJob, refreshInterval);
    }

    protected void selfRefresh() {
    }

    /**
     * Fades the visible billboards out a step at each call and hides each one once it is
     * transparent.
     */
    protected void selfRefreshHideAnimation(List<BillboardPrimitive> billboards) {
        for (BillboardPrimitive billboard : billboards) {
            if (!billboard.isHidden()) {
                billboard.alphaMultiplier = Math.max(0.0f, billboard.alphaMultiplier - kFadeStep);
                if (billboard.alphaMultiplier == 0.0f) {
                    billboard.setHidden(true);
                }
            }
        }
    }

    /**
     * Brings back, a step at each call, the billboards that the hide animation faded; billboards
     * hidden for other reasons (alpha still 1) stay hidden.
     */
    protected void selfRefreshShowAnimation(List<BillboardPrimitive> billboards) {
        for (BillboardPrimitive billboard : billboards) {
            if (billboard.alphaMultiplier < 1.0f) {
                billboard.setHidden(false);
                billboard.alphaMultiplier = Math.min(1.0f, billboard.alphaMultiplier + kFadeStep);
            }
        }
    }

    public void dealloc() {
        handler.removeCallbacks(selfRefreshJob);
        super.dealloc();
    }
}
