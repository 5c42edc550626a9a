package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

/**
 * A bitmap of the composition's texture sheet placed inside a symbol. bitmap names the image in
 * the sheet's tex-coords file; width and height are its size in stage pixels, and the matrix maps
 * its top-left-origin rectangle into symbol space.
 */
public class MotionBitmapInstance extends ModelObject {
    public String bitmap;
    public float width, height;
    public float a = 1, b, c, d = 1, tx, ty;
}
