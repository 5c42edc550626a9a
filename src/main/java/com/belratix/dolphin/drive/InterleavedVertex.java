package com.belratix.dolphin.drive;

/**
 * One vertex of a model as the texture model groups pack it: position, texture coordinates and a
 * 0-255 colour.
 */
public class InterleavedVertex {
    public float x, y, z;
    public float u, v;
    public float r, g, b, a;

    public InterleavedVertex() {
    }

    public InterleavedVertex(InterleavedVertex other) {
        x = other.x;
        y = other.y;
        z = other.z;
        u = other.u;
        v = other.v;
        r = other.r;
        g = other.g;
        b = other.b;
        a = other.a;
    }
}
