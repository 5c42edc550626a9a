package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * A timeline of keyframes. Frames that no keyframe covers show nothing on this layer.
 */
public class MotionLayer extends ModelObject {
    public ArrayList<MotionFrame> frames = new ArrayList<MotionFrame>();

    /** The keyframe shown at frame f, or null. */
    MotionFrame frameAt(int f) {
        for (MotionFrame frame : frames) {
            if (f >= frame.index && f < frame.index + frame.duration) {
                return frame;
            }
        }
        return null;
    }
}
