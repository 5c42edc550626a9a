package com.belratix.base.controllers.helpers;

import android.os.SystemClock;

/**
 * A job the game loop runs after a delay, once or repeatedly. The name identifies it for
 * removal ("App.saveFarmStateToServer()" names the job it runs). Times are in seconds and count
 * from construction. A job runs at most once per loop tick; it repeats every interval only when
 * repeats is set and interval is positive, otherwise it runs once and becomes invalid. Example:
 * (name, job, 0.6, 0, true) runs once after 0.6 s; (name, job, 0, 1, true) runs now and every
 * second.
 */
public class GameLoopTimerSelector
{
    public String name;
    /**
     * Cleared when the job has run for the last time or is removed; the loop then drops it.
     */
    public boolean isValid = true;

    private final Runnable job;
    private final long intervalMillis;
    private final boolean repeats;
    private long fireTime;

    public GameLoopTimerSelector(String name, Runnable job, double delay, double interval, boolean repeats)
    {
        this.name = name;
        this.job = job;
        this.intervalMillis = (long)(interval * 1000);
        this.repeats = repeats;
        this.fireTime = SystemClock.uptimeMillis() + (long)(delay * 1000);
    }

    public static GameLoopTimerSelector timerSelector(String name, Runnable job, double delay, double interval, boolean repeats)
    {
        return new GameLoopTimerSelector(name, job, delay, interval, repeats);
    }

    /**
     * Runs the job when its time has come. The next run is counted from now, so a loop that was
     * stopped does not make up for missed runs.
     */
    public void fireIfReady()
    {
        long now = SystemClock.uptimeMillis();
        if (now >= fireTime) {
            if (repeats && intervalMillis > 0) {
                fireTime = now + intervalMillis;
            } else {
                isValid = false;
            }
            job.run();
        }
    }
}
