package com.belratix.base.controllers;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;

/**
 * The background music. It plays while the game loop runs (handleFrame), the player's music
 * setting is on and the player is at the device (not at the lock screen); the game's tracks play
 * in turn, and the track and position reached are kept across runs. The setting is the "music"
 * preference (on unless set to false), which the settings screen writes.
 */
public class MusicController implements MediaPlayer.OnCompletionListener
{
    // The game's own music, played in turn.
    private static final int[] PLAYLIST = { R.raw.farm_2r1 };

    private static MusicController instance;

    private MediaPlayer player;
    private int track;
    private int position;
    private boolean musicOn;
    private boolean userPresent = true;
    // Set when the device cannot play a track, so the loop does not retry every tick.
    private boolean unavailable;

    public static synchronized MusicController instance()
    {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    private MusicController()
    {
        SharedPreferences preferences = RootAppBase.preferences();
        track = preferences.getInt("musicTrack", 0) % PLAYLIST.length;
        position = preferences.getInt("musicPosition", 0);
        musicOn = preferences.getBoolean("music", true);
    }

    public void handleFrame(double deltaTime)
    {
        if (!musicOn || !userPresent || unavailable) {
            return;
        }
        if (player == null) {
            player = MediaPlayer.create(RootAppBase.instance(), PLAYLIST[track]);
            if (player == null) {
                unavailable = true;
                return;
            }
            player.setOnCompletionListener(this);
            player.seekTo(position);
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // The next tick starts the following track.
        releaseResource();
        track = (track + 1) % PLAYLIST.length;
        position = 0;
    }

    /**
     * Reads the music setting again; turning it off stops the music at once.
     */
    public void syncMusicSettings()
    {
        musicOn = RootAppBase.preferences().getBoolean("music", true);
        if (!musicOn) {
            pause();
        }
    }

    /**
     * False from screen off until the player unlocks the device.
     */
    void setUserPresent(boolean present)
    {
        userPresent = present;
        if (!present) {
            pause();
        }
    }

    public void pause()
    {
        if (player != null && player.isPlaying()) {
            player.pause();
            position = player.getCurrentPosition();
        }
    }

    /**
     * Keeps the track and position reached for the next run.
     */
    public void savePlaylistToDisk()
    {
        if (player != null) {
            position = player.getCurrentPosition();
        }
        RootAppBase.preferences().edit().putInt("musicTrack", track).putInt("musicPosition", position).commit();
    }

    public void releaseResource()
    {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
