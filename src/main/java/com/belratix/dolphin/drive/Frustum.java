package com.belratix.dolphin.drive;

import android.opengl.Matrix;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The camera's view volume: the field of view and depth range the camera sets up, and the six
 * planes that calculate() extracts from the matrices for culling.
 */
public class Frustum {
    /** Vertical field of view in degrees. */
    public float fovD;
    public float nearPlane;
    public float farPlane;

    /** Six planes (left, right, bottom, top, near, far) as a, b, c, d with the normal pointing in. */
    private final float[] planes = new float[24];
    private final float[] clip = new float[16];

    public float fovR() {
        return (float) Math.toRadians(fovD);
    }

    /**
     * Extracts the planes from clip = projection * modelView (column-major matrices), so that
     * they are in world space. Before the first call every sphere counts as inside.
     */
    public void calculate(float[] projection, float[] modelView) {
        Matrix.multiplyMM(clip, 0, projection, 0, modelView, 0);
        for (int i = 0; i < 6; i++) {
            int row = i / 2;
            float sign = i % 2 == 0 ? 1.0f : -1.0f;
            float a = clip[3] + sign * clip[row];
            float b = clip[7] + sign * clip[4 + row];
            float c = clip[11] + sign * clip[8 + row];
            float d = clip[15] + sign * clip[12 + row];
            float len = (float) Math.sqrt(a * a + b * b + c * c);
            if (len == 0.0f) {
                len = 1.0f;
            }
            planes[i * 4] = a / len;
            planes[i * 4 + 1] = b / len;
            planes[i * 4 + 2] = c / len;
            planes[i * 4 + 3] = d / len;
        }
    }

    /**
     * True unless the sphere lies wholly outside one of the planes.
     */
    public boolean intersectsSphere(Vertex center, float radius) {
        for (int i = 0; i < 24; i += 4) {
            if (planes[i] * center.x + planes[i + 1] * center.y + planes[i + 2] * center.z + planes[i + 3] < -radius) {
                return false;
            }
        }
        return true;
    }
}
