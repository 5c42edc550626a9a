package com.belratix.base.controllers;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows screen off, screen on and unlock, so the music stops with the screen and does not play
 * over the lock screen. A screen that comes on without a lock sends no unlock, so screen on checks
 * the lock itself.
 */
public class DeviceStateBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            MusicController.instance().setUserPresent(false);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            MusicController.instance().setUserPresent(true);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            KeyguardManager keyguard = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguard.isKeyguardLocked()) {
                MusicController.instance().setUserPresent(true);
            }
        }
    }
}
