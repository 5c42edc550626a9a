package com.belratix.dolphin.drive.images;

/**
 * An RGBA colour with 0-255 channels.
 */
public class Color {
    public short r;
    public short g;
    public short b;
    public short a;

    public Color(int r, int g, int b, int a) {
        set(r, g, b, a);
    }

    public void set(int r, int g, int b, int a) {
        this.r = (short) r;
        this.g = (short) g;
        this.b = (short) b;
        this.a = (short) a;
    }

    public void set(Color other) {
        set(other.r, other.g, other.b, other.a);
    }

    /**
     * Packs the channels as Android colour ints do: 0xAARRGGBB.
     */
    public int toARGB() {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }
}
