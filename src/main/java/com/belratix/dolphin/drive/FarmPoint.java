package com.belratix.dolphin.drive;

/**
 * A board cell by its tile column x and row z.
 */
public class FarmPoint {
    public int x;
    public int z;
}
