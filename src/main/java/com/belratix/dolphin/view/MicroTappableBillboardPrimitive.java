package com.belratix.dolphin.view;

import android.os.SystemClock;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * A micro-tappable on the board: a small reward that grows out of the ground when it appears, then
 * bobs until the player taps it.
 */
public class MicroTappableBillboardPrimitive extends BillboardPrimitive {
    private static final long kAppearMillis = 300;

    /**
     * Index of its reward in GameContext.microTappableRewardInfo.
     */
    public int rewardIndex;

    private final long appearTime = SystemClock.uptimeMillis();

    public MicroTappableBillboardPrimitive(DriveStar owner, int rewardIndex) {
        super(owner);
        this.rewardIndex = rewardIndex;
        setLayer(STATUS_LAYER);
    }

    @Override
    public void draw() {
        long shownMillis = SystemClock.uptimeMillis() - appearTime;
        if (shownMillis < kAppearMillis) {
            setScale(shownMillis / (float)kAppearMillis);
        } else {
            setScale(1.0f);
            setOffset(offset.x, 0.1f + 0.1f * (float)Math.sin(shownMillis / 250.0), offset.z);
        }
        super.draw();
    }
}
