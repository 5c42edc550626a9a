package com.belratix.dolphin.drive.geometry;

/**
 * A rotation as a unit quaternion. A new one is the identity (0,0,0,1). Matrix4x4.set(Quaternion)
 * turns it into a matrix.
 */
public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1.0f;

    /**
     * Rotation by the given angle in degrees about the axis (ax, ay, az), which need not be of
     * unit length. Example: 180 degrees about (0, 1, 0) gives (0, 1, 0, 0).
     */
    public void create(float ax, float ay, float az, float degrees) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        double half = Math.toRadians(degrees) / 2.0;
        float s = len == 0.0f ? 0.0f : (float) Math.sin(half) / len;
        x = ax * s;
        y = ay * s;
        z = az * s;
        w = (float) Math.cos(half);
    }

    public void createMatrix(Matrix4x4 result) {
        result.set(this);
    }

    public Matrix4x4 createMatrix() {
        Matrix4x4 m = new Matrix4x4();
        m.set(this);
        return m;
    }
}
