package com.belratix.dolphin.motionLib;

import java.util.ArrayList;

/**
 * One frame of a composition baked into triangles: six vertices per bitmap quad, each stored as
 * x, y, z, s, t. All frames of a composition hold the same number of vertices, so a quad keeps its
 * slot from one frame to the next and can be tweened.
 */
public class CachedMotionFrame {
    public float[] vertices;
    public int count; // number of vertices
    // One weight per quad: 1 when the quad moves smoothly into the next frame, 0 when it jumps.
    public float[] vtTweened;
    public ArrayList<DiscardSegment> discardPile = new ArrayList<DiscardSegment>();

    public CachedMotionFrame(int count) {
        this.count = count;
        vertices = new float[count * 5];
        vtTweened = new float[count / 6];
    }

    /** Marks vertices as not shown, joining the run to the previous one when they touch. */
    void discard(int start, int size) {
        int last = discardPile.size() - 1;
        if (last >= 0 && discardPile.get(last).start + discardPile.get(last).size == start) {
            discardPile.get(last).size += size;
        } else {
            discardPile.add(new DiscardSegment(start, size));
        }
    }
}
