package com.belratix.dolphin.drive.geometry;

/**
 * A point on the screen or another 2D point, in the caller's units (screen points have the
 * origin at the top left).
 */
public class CGPoint {
    public float x;
    public float y;

    public CGPoint() {
    }

    public CGPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(CGPoint other) {
        x = other.x;
        y = other.y;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CGPoint)) {
            return false;
        }
        CGPoint other = (CGPoint) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x + 0.0f) * 31 + Float.floatToIntBits(y + 0.0f);
    }
}
