package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's C2DM push client, a service that no longer exists on any device and
 * that no registry serves. Registration gives no token, so the app sends none to its server,
 * and the receiver ignores what it is sent.
 */
public class C2DMBaseReceiver extends BroadcastReceiver {

    /** Asks for a push token for the sender; there is no push service, so there is none. */
    public static String registerC2DM(Context context, String senderId) {
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
