package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

/**
 * A symbol placed on a keyframe: the library symbol's name, the affine matrix that maps symbol
 * space to stage pixels (x' = a*x + c*y + tx, y' = b*x + d*y + ty, y pointing down) and an alpha.
 * An instance whose alpha is 0 is not drawn in that frame.
 */
public class MotionSymbolInstance extends ModelObject {
    public String symbol;
    public float a = 1, b, c, d = 1, tx, ty;
    public float alpha = 1;

    /**
     * Writes into m the matrix t of the way from this instance to the same symbol on the next
     * keyframe (t = 0 gives this instance's matrix).
     */
    void tweenMatrix(MotionSymbolInstance to, float t, float[] m) {
        m[0] = a + (to.a - a) * t;
        m[1] = b + (to.b - b) * t;
        m[2] = c + (to.c - c) * t;
        m[3] = d + (to.d - d) * t;
        m[4] = tx + (to.tx - tx) * t;
        m[5] = ty + (to.ty - ty) * t;
    }
}
