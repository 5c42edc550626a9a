package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * A library symbol: a rigid part (a wing, a head) made of bitmaps, placed on keyframes by name.
 */
public class MotionSymbolItem extends ModelObject {
    public String name;
    public ArrayList<MotionBitmapInstance> bitmaps = new ArrayList<MotionBitmapInstance>();
}
