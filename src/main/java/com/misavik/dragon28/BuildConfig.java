package com.misavik.dragon28;

public final class BuildConfig {

    public final static boolean DEBUG = false;
}
