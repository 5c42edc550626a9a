package com.belratix.base.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The game loop. Its timer ticks on the main thread at the update rate and calls
 * updateGameState with the seconds since the previous tick; the game's controller fires the
 * timedSelectors from there. The loop runs from loadGame until the game screen stops, and again
 * when the game resumes.
 */
public class RootGameController
{
    /**
     * Posts itself on the main looper, so ticks, and the selectors they fire, may touch views.
     */
    public class GameLoopTimer implements Runnable
    {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long intervalMillis = 1000 / 30;
        private long lastTick;
        private boolean running;

        public void start()
        {
            if (!running) {
                running = true;
                lastTick = SystemClock.uptimeMillis();
                handler.postDelayed(this, intervalMillis);
            }
        }

        public void stop()
        {
            running = false;
            handler.removeCallbacks(this);
        }

        public void run()
        {
            long now = SystemClock.uptimeMillis();
            double deltaSeconds = (now - lastTick) / 1000.0;
            lastTick = now;
            // Like the renderer, a failing tick is logged and the loop goes on.
            try {
                updateGameState(deltaSeconds);
            } catch (Exception e) {
                Log.e("Storm8", "game loop tick failed", e);
            }
            if (running) {
                handler.postDelayed(this, intervalMillis);
            }
        }
    }

    protected final GameLoopTimer timer = new GameLoopTimer();
    protected final List<GameLoopTimerSelector> timedSelectors = new ArrayList<GameLoopTimerSelector>();
    /** True until the first game data of the session has been handled. */
    protected boolean firstPre = true;

    /**
     * The selectors are registered here, once, before the first login is processed: the game's
     * controller queues some of them on the GameContext, which takes tasks only until then.
     */
    protected RootGameController()
    {
        setupGameLoopTimer();
    }

    /**
     * Called by the game screen when it is created; the music starts with the loop.
     */
    public static void initiateMusic()
    {
        MusicController.instance().syncMusicSettings();
    }

    public void setUpdateRate(int updatesPerSecond)
    {
        timer.intervalMillis = 1000 / updatesPerSecond;
    }

    /**
     * One tick of the loop. Subclasses do the game's work after calling this.
     */
    public void updateGameState(double deltaTime)
    {
    }

    /**
     * Where the game's controllers register the selectors that run for the whole game.
     */
    public void setupGameLoopTimer()
    {
    }

    /**
     * Replaces any selector of the same name.
     */
    public void addGameLoopTimerSelector(GameLoopTimerSelector selector)
    {
        addGameLoopTimerSelector(selector, true);
    }

    public void addGameLoopTimerSelector(GameLoopTimerSelector selector, boolean replaceSameName)
    {
        synchronized (timedSelectors) {
            if (replaceSameName) {
                removeGameLoopTimerSelector(selector.name);
            }
            timedSelectors.add(selector);
        }
    }

    /**
     * The selectors of that name only become invalid here; the loop drops them after its firing
     * pass, so removing one while selectors fire is safe.
     */
    public void removeGameLoopTimerSelector(String name)
    {
        synchronized (timedSelectors) {
            for (GameLoopTimerSelector selector : timedSelectors) {
                if (selector.name.equals(name)) {
                    selector.isValid = false;
                }
            }
        }
    }

    public boolean isInGameLoopTimedSelector(String name)
    {
        synchronized (timedSelectors) {
            for (GameLoopTimerSelector selector : timedSelectors) {
                if (selector.isValid && selector.name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called whenever a screen of the game resumes; restarts a stopped loop.
     */
    public void gameResumed()
    {
        if (!timer.running) {
            timer.start();
            gameDidResume();
        }
    }

    /**
     * Called when the game screen stops. Moving from it to another screen of the game (which is
     * then the current activity) keeps the loop running; leaving the game stops the loop and the
     * music.
     */
    public void gameStopped()
    {
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        if (timer.running && app.currentActivity() == CallCenter.getGameActivity()) {
            timer.stop();
            MusicController.instance().pause();
            gameDidStop();
        }
    }

    protected void gameDidResume()
    {
    }

    protected void gameDidStop()
    {
    }

    /**
     * Completes the work still pending on the board, so it is in the change events before they
     * are sent. Subclasses do the game's part.
     */
    public void flushPendingStateChanges()
    {
    }

    /**
     * The main button of a message dialog was tapped.
     */
    public void mainDialogButtonClicked()
    {
    }

    /**
     * Features are switched on by name in ConfigManager.
     */
    public boolean checkFeature(String feature)
    {
        return ConfigManager.instance().boolValue(feature);
    }

    /**
     * Asks the server for fresh ads; they arrive in GameContext.ads with the result.
     */
    protected void performTimedOutAdRequest()
    {
        StormApiBase.instance().getAds(null);
    }
}
