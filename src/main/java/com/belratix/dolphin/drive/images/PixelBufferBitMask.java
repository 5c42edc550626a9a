package com.belratix.dolphin.drive.images;

/**
 * The opacity mask of an image, one bit per pixel, as stored after the pixels in an .s8i file.
 */
public class PixelBufferBitMask {
    /** Bytes in mask. */
    public int size;
    public int width;
    public int height;
    public byte[] mask;

    /**
     * Allocates room for width*height bits, rounded up to whole bytes.
     */
    public void create(int width, int height) {
        this.width = width;
        this.height = height;
        mask = new byte[(width * height + 7) / 8];
    }

    public void reset() {
        size = 0;
        width = 0;
        height = 0;
        mask = null;
    }

    public void set(PixelBufferBitMask other) {
        size = other.size;
        width = other.width;
        height = other.height;
        mask = other.mask == null ? null : other.mask.clone();
    }
}
