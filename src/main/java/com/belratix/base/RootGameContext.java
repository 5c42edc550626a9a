package com.belratix.base;

import android.os.SystemClock;

import com.belratix.app.model.AppConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state the server sends, shared by every game: its constants, the ads, and when each part of
 * the state last arrived. The game's GameContext holds the rest and is registered as "GameContext".
 */
public abstract class RootGameContext extends ModelObject
{
    public AppConstants appConstants;
    /**
     * Ads by placement ("dialog", "menu", "avatar", "billboard"), each a map with an "ads" list.
     */
    public StormHashMap ads;

    // Arrival times (SystemClock.elapsedRealtime) by state key, plus "login" for the last login.
    private final Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();

    public static RootGameContext instance()
    {
        return (RootGameContext)ConfigManager.instance().getValue("GameContext");
    }

    public abstract boolean hasChangeEvents();
    public abstract void cacheUserInfo();
    public abstract float getNewbieHelpTextDelayMultiplierInSeconds();
    public abstract float getZoomMinRatio();
    public abstract String getGameGuide();
    public abstract int getGuideImagePath();

    public void updateTimestampForKey(String key)
    {
        timestamps.put(key, SystemClock.elapsedRealtime());
    }

    public void removeTimestampForKey(String key)
    {
        timestamps.remove(key);
    }

    /**
     * True when key arrived less than seconds ago.
     */
    public boolean isKeyValid(String key, int seconds)
    {
        return secondsSince(key) < seconds;
    }

    public void updateLoginTime()
    {
        updateTimestampForKey("login");
    }

    public int secondsSinceLastLogin()
    {
        return secondsSince("login");
    }

    /**
     * The ads are stamped whenever they arrive, and by updateAdsTime when a refresh is asked for.
     */
    public void updateAdsTime()
    {
        updateTimestampForKey("ads");
    }

    public int secondsSinceLastGetAds()
    {
        return secondsSince("ads");
    }

    /**
     * Integer.MAX_VALUE for a key that never arrived.
     */
    private int secondsSince(String key)
    {
        Long time = timestamps.get(key);
        return time == null ? Integer.MAX_VALUE : (int)((SystemClock.elapsedRealtime() - time) / 1000);
    }
}
