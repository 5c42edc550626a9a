package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * A keyframe of a layer: it shows its instances from frame index for duration frames. With tween
 * set, each instance moves toward the instance at the same place on the layer's next keyframe
 * when that one shows the same symbol.
 */
public class MotionFrame extends ModelObject {
    public int index;
    public int duration = 1;
    public boolean tween;
    public ArrayList<MotionSymbolInstance> instances = new ArrayList<MotionSymbolInstance>();
}
