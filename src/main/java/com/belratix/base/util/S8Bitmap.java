package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Pictures of downloaded image files, keyed by url: the bytes of each file (data cache) and the
 * bitmap decoded from them (bitmap cache). Image views showing the same url share one bitmap, and
 * a bitmap let go of is decoded again from its bytes without reading the file.
 */
public class S8Bitmap {
    private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private static final HashMap<String, byte[]> dataCache = new HashMap<String, byte[]>();

    /**
     * The cached picture of url, or null when its file has not been read yet.
     */
    public static synchronized Bitmap bitmapWithUrl(String url) {
        Bitmap bitmap = bitmapCache.get(url);
        byte[] data = dataCache.get(url);
        if (bitmap == null && data != null) {
            bitmap = decode(url, data);
        }
        return bitmap;
    }

    /**
     * Reads the file of url from stream and decodes it; null when it is not a picture.
     */
    public static Bitmap bitmapWithStream(String url, InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        synchronized (S8Bitmap.class) {
            dataCache.put(url, data);
            return decode(url, data);
        }
    }

    private static Bitmap decode(String url, byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            // Drawn at the scale of the bundled drawables (res/drawable is mdpi).
            bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
            bitmapCache.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Bitmaps still shown by a view stay valid; only the cache lets go of them.
     */
    public static synchronized void clearBitmapCache() {
        bitmapCache.clear();
    }

    public static synchronized void clearDataCache() {
        dataCache.clear();
    }
}
