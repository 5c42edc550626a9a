package com.belratix.dolphin.drive;

/**
 * gluProject for float matrices: maps a world point to window coordinates.
 */
public class Projection {

    /**
     * modelview and projection are column-major 4x4 matrices; viewport is {x, y, width, height}.
     * windowCoordinate gets x and y with (0,0) at the lower left of the viewport, and a depth from
     * 0 (near plane) to 1 (far plane). Returns 0, leaving windowCoordinate untouched, when the
     * point has no projection (clip w of 0, e.g. a point in the eye's plane); otherwise 1.
     */
    public static int glhProjectf(float objx, float objy, float objz, float[] modelview, float[] projection,
            int[] viewport, float[] windowCoordinate) {
        float[] m = modelview;
        float[] p = projection;
        float ex = m[0] * objx + m[4] * objy + m[8] * objz + m[12];
        float ey = m[1] * objx + m[5] * objy + m[9] * objz + m[13];
        float ez = m[2] * objx + m[6] * objy + m[10] * objz + m[14];
        float ew = m[3] * objx + m[7] * objy + m[11] * objz + m[15];
        float cx = p[0] * ex + p[4] * ey + p[8] * ez + p[12] * ew;
        float cy = p[1] * ex + p[5] * ey + p[9] * ez + p[13] * ew;
        float cz = p[2] * ex + p[6] * ey + p[10] * ez + p[14] * ew;
        float cw = p[3] * ex + p[7] * ey + p[11] * ez + p[15] * ew;
        if (cw == 0.0f) {
            return 0;
        }
        windowCoordinate[0] = (cx / cw * 0.5f + 0.5f) * viewport[2] + viewport[0];
        windowCoordinate[1] = (cy / cw * 0.5f + 0.5f) * viewport[3] + viewport[1];
        windowCoordinate[2] = (cz / cw + 1.0f) * 0.5f;
        return 1;
    }
}
