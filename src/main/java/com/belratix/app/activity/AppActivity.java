package com.belratix.app.activity;

import android.app.Activity;

/**
 * The app's own layer over the platform activity, beneath the framework's S8ActivityBase. The
 * framework and the game add everything; this app needs nothing of its own here.
 */
public class AppActivity extends Activity {
}
