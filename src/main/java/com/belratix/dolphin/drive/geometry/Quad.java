package com.belratix.dolphin.drive.geometry;

/**
 * Four corners with their texture coordinates. Picking splits it into the triangles 0-1-2 and
 * 0-2-3.
 */
public class Quad {
    public Vertex[] vertex = { Vertex.make(), Vertex.make(), Vertex.make(), Vertex.make() };
    public float[] u = new float[4];
    public float[] v = new float[4];
}
