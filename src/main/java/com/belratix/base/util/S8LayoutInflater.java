package com.belratix.base.util;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Hands out the inflater that builds the game's layouts (their custom views are named in full,
 * so the platform inflater of the context does).
 */
public class S8LayoutInflater {
    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
