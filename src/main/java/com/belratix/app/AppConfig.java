package com.belratix.app;

import android.os.Build;

import com.belratix.app.model.Attraction;
import com.belratix.base.ConfigManager;
import com.belratix.creature.model.Creature;
import com.belratix.dolphin.AppConfigBase;

import java.util.HashSet;

/**
 * App-wide build settings plus the client's ConfigManager flags and model class registrations.
 */
public class AppConfig extends AppConfigBase
{
    public static final String BASE_HOST                     = "game-server.example";
    
    public static final boolean C2DM_LOGGING                 = false;
    public static final boolean GL_LOGGING                   = false;
    public static final boolean MEM_USAGE_LOGGING            = false;
    public static final boolean API_LOGGING                  = false;
    public static final boolean TIME_LOGGING                 = false;
    public static final boolean ACTION_LOGGING               = false;
    public static final boolean IAP_LOGGING                  = false; // enable all IAP logs

    public static final String  EMULATOR_UDID                = "200142d4efd4c87b"; 
    /**
     * Computed once at class load; the format is shown on OS_VERSION() below.
     */
    public static final String  OS_VERSION                   = OS_VERSION();
    public static final String  OS_NAME                      = "Android";
    public static final boolean MUSIC_LOGGING                = false;
    public static final boolean INPUT_LOGGING                = false;
    public static final boolean INFO_LOGGING                 = false;
    public static final boolean ENABLE_STRICT_MODE           = false;
    public static final String  LOG_TAG                      = "Storm8";
    
    /**
     * Both follow ENABLE_STRICT_MODE, so turning strict mode on also enables toasts and disables
     * the offline cache.
     */
    public static final boolean ENABLE_TOAST                 = ENABLE_STRICT_MODE;
    public static final boolean DISABLE_OFFLINE_CACHE        = ENABLE_STRICT_MODE;

    public static final boolean ARTIST_BUILD                 = false;
    public static final boolean IS_QA						 = false;
    /**
     * Not final, unlike the flags above, so this can be changed at runtime.
     */
    public static       boolean ENABLE_IAP                   = true;
    
    public static String MARKET_SOURCE	              		 = "androidmarket";

    public static final String CLIENT_CONTENT_CDN_VERSION    = "1020";
    
    public static final String CLIENT_VERSION                = "1.0.7.4s28";
    public static final String MEMORY                        = "Memory";   

    /**
     * Names of the activities whose drawables are unbound when they finish.
     */
    public static HashSet<String> activitiesThatClearDrawables = new HashSet<String>();

    public static void init()
    {
        // Base init runs first, so everything below is applied after it.
        AppConfigBase.init();
        
        ConfigManager configManager = ConfigManager.instance();
        
        configManager.turnOn("USE_BLOCK_EXPANSION");
        
        configManager.turnOn("NEW_ITEM_MOVE_MODE");

        configManager.turnOn("MARKET_TAB_SWITCH");
        
        configManager.turnOn("USE_BOARD_RATING");
        
        configManager.turnOn("USE_FLEX_BLOCK_EXPANSION");
        
        // Republishes the constant above under the same key so ConfigManager readers get it.
        configManager.setValue("CLIENT_CONTENT_CDN_VERSION", CLIENT_CONTENT_CDN_VERSION);
        
        // Registers this app's model classes under these names in the inherited nameClassMap.
        nameClassMap.put("Attraction", Attraction.class);
        nameClassMap.put("Creature", Creature.class);
    }

    
    /**
     * Format is "<sdk>_<release>"; any SDK below 10 is reported as "0". For example, SDK 19 with
     * release "4.4.2" gives "19_4.4.2", and SDK 8 with "2.2" gives "0_2.2".
     */
    private static String OS_VERSION()
    {
        String buildVersion = Build.VERSION.SDK_INT < 10 ? "0" : ("" + Build.VERSION.SDK_INT); 
        return buildVersion + "_" + Build.VERSION.RELEASE;
    }

}
