package com.belratix.dolphin.drive.images;

/**
 * Pixels read from an .s8i file: one short per pixel for 16-bit images, or four bytes per pixel
 * for 32-bit ones. Only one of the two arrays is set.
 */
public class RawPixelData {
    public short[] pixel16Data;
    public byte[] pixel32Data;

    public boolean is32Bit() {
        return pixel32Data != null;
    }

    /**
     * The number of entries in the array that is set (shorts or bytes).
     */
    public int length() {
        return is32Bit() ? pixel32Data.length : (pixel16Data != null ? pixel16Data.length : 0);
    }
}
