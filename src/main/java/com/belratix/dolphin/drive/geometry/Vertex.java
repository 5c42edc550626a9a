package com.belratix.dolphin.drive.geometry;

/**
 * A point or direction in world space, in tile units: one board tile is 1.0, and 120 server
 * units. y is up. The two-argument forms of add, subtract and multiply write into the given
 * result without allocating, and the result may be one of the operands.
 */
public class Vertex {
    /** Server coordinates are 120 units per tile. */
    private static final float kServerUnitsPerTile = 120.0f;

    public float x;
    public float y;
    public float z;

    public static Vertex make() {
        return new Vertex();
    }

    public static Vertex make(float x, float y, float z) {
        Vertex v = new Vertex();
        v.set(x, y, z);
        return v;
    }

    public static Vertex make(Vertex other) {
        return make(other.x, other.y, other.z);
    }

    /**
     * Example: the server point (360, 180) is the world point (3, 0, 1.5).
     */
    public static Vertex serverPointToVertex(int x, int z) {
        return make(x / kServerUnitsPerTile, 0.0f, z / kServerUnitsPerTile);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Vertex other) {
        set(other.x, other.y, other.z);
    }

    public void setWithServerPoint(float x, float y, float z) {
        set(x / kServerUnitsPerTile, y / kServerUnitsPerTile, z / kServerUnitsPerTile);
    }

    public void reset() {
        set(0.0f, 0.0f, 0.0f);
    }

    public Vertex add(Vertex other) {
        return make(x + other.x, y + other.y, z + other.z);
    }

    public void add(Vertex other, Vertex result) {
        result.set(x + other.x, y + other.y, z + other.z);
    }

    public Vertex subtract(Vertex other) {
        return make(x - other.x, y - other.y, z - other.z);
    }

    public void subtract(Vertex other, Vertex result) {
        result.set(x - other.x, y - other.y, z - other.z);
    }

    public void multiply(float factor, Vertex result) {
        result.set(x * factor, y * factor, z * factor);
    }

    public float dot(Vertex other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public void cross(Vertex other, Vertex result) {
        result.set(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public float distance(Vertex other) {
        float dx = x - other.x;
        float dy = y - other.y;
        float dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * A zero vector stays zero.
     */
    public void normalize() {
        float len = length();
        if (len != 0.0f) {
            set(x / len, y / len, z / len);
        }
    }

    /**
     * Keeps the direction and scales to the given length; a negative length points the other
     * way. A zero vector stays zero.
     */
    public void setLength(float newLength) {
        normalize();
        set(x * newLength, y * newLength, z * newLength);
    }

    /**
     * Rotates in place about the x, then y, then z axis, by angles in degrees, through the matrix
     * that Matrix4x4.set(Quaternion) builds: (1, 0, 0) turned 90 degrees about y becomes (0, 0, 1).
     */
    public void rotateQ(float degreesX, float degreesY, float degreesZ) {
        if (degreesX == 0.0f && degreesY == 0.0f && degreesZ == 0.0f) {
            return;
        }
        Matrix4x4 m = new Matrix4x4();
        Quaternion q = new Quaternion();
        if (degreesX != 0.0f) {
            q.create(1, 0, 0, degreesX);
            q.createMatrix(m);
            m.rotateVertex4x4(this, this);
        }
        if (degreesY != 0.0f) {
            q.create(0, 1, 0, degreesY);
            q.createMatrix(m);
            m.rotateVertex4x4(this, this);
        }
        if (degreesZ != 0.0f) {
            q.create(0, 0, 1, degreesZ);
            q.createMatrix(m);
            m.rotateVertex4x4(this, this);
        }
    }

    /**
     * Snaps x and z down to whole tiles.
     */
    public void snapToGrid() {
        snapToGrid(1, 1);
    }

    /**
     * Snaps x and z down to steps of 1/denominator, toward negative infinity like
     * DriveScene.worldPointFromScreenPoint: with 2, 1.7 becomes 1.5 and -1.2 becomes -1.5.
     */
    public void snapToGrid(int xDenominator, int zDenominator) {
        x = (float) Math.floor(x * xDenominator) / xDenominator;
        z = (float) Math.floor(z * zDenominator) / zDenominator;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vertex)) {
            return false;
        }
        Vertex other = (Vertex) o;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x + 0.0f) * 31 * 31 + Float.floatToIntBits(y + 0.0f) * 31
                + Float.floatToIntBits(z + 0.0f);
    }
}
