package com.belratix.dolphin.motionLib;

/**
 * Told by a MotionBillboardPrimitive after each drawn frame how far the motion has played.
 */
public interface MotionDelegate {
    /**
     * cycle is the number of finished plays plus the fraction of the current one, so 2.5 is half
     * way through the third play.
     */
    void animated(float cycle);
}
