package com.belratix.base.util;

import android.util.Log;

public class StormUtil
{
    /**
     * A failed check is logged with the stack that led to it; the game goes on.
     */
    public static void S8Assert(boolean condition, String message)
    {
        if (!condition) {
            Log.e("Storm8", "Assertion failed: " + message, new Throwable());
        }
    }
}
