package com.belratix.dolphin.drive;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a binary file, such as an .s8i image, from the APK's assets or from disk. The whole file
 * is read on open; numbers are little-endian, as the files are written for the native loader.
 * Reading past the end throws java.nio.BufferUnderflowException.
 */
public class JFile {
    private ByteBuffer data;
    private String path;

    public boolean openFromResource(String path, Context context) {
        try {
            return open(context.getAssets().open(path), path);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean openFromFile(String path) {
        try {
            return open(new FileInputStream(path), path);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean open(InputStream in, String path) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                bytes.write(chunk, 0, n);
            }
            data = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            this.path = path;
            return true;
        } finally {
            in.close();
        }
    }

    public String path() {
        return path;
    }

    public byte readByte() {
        return data.get();
    }

    public int readInt() {
        return data.getInt();
    }

    public float readFloat() {
        return data.getFloat();
    }

    public void readShorts(short[] dest) {
        data.asShortBuffer().get(dest);
        data.position(data.position() + dest.length * 2);
    }

    public void readBytes(byte[] dest) {
        data.get(dest);
    }

    public void close() {
        data = null;
    }
}
