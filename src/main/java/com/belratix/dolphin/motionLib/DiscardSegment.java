package com.belratix.dolphin.motionLib;

/**
 * A run of vertices of a cached frame that is not shown in that frame: a slot the frame does not
 * use, or an instance whose alpha is 0. The billboard zeroes them before drawing.
 */
public class DiscardSegment {
    public int start; // first vertex
    public int size;  // number of vertices

    public DiscardSegment(int start, int size) {
        this.start = start;
        this.size = size;
    }
}
