package com.belratix.dolphin.drive.geometry;

/**
 * An axis-aligned rectangle from its corner (x, y) with a width and height. Board rectangles use
 * y for the world z axis.
 */
public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect() {
    }

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void set(Rect other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }
}
