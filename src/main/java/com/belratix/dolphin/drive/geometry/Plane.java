package com.belratix.dolphin.drive.geometry;

/**
 * The plane through origin that is perpendicular to normal.
 */
public class Plane {
    public final Vertex origin = Vertex.make();
    public final Vertex normal = Vertex.make(0.0f, 1.0f, 0.0f);
}
