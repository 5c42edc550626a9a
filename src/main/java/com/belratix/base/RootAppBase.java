/*
 * The application object. It loads the native library, exposes static feature flags and capability
 * queries built from them, and tracks open activities in a stack with the newest first. It routes
 * page jumps and hands work to the UI or GL thread, and it runs all SoundPool loads, plays and
 * stops on one background executor. It also reacts to API results with connection or mandatory
 * dialogs and runs the exit flow, which syncs pending game state before calling System.exit.
 * Static helpers reach the instance through the "AppBase" value of ConfigManager. onCreate must
 * run first, because it creates activityStack, soundPool, handler and preferences.
 */
package com.belratix.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.DeviceStateBroadcastReceiver;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ConnectionErrorDialogView;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.ProcessingView;

import dalvik.system.VMRuntime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RootAppBase extends Application implements StormApiDelegate
{
    static
    {
        // Runs once, when the class is first initialized; if the "s8" library cannot be loaded,
        // the class fails to initialize and the app cannot start.
        System.loadLibrary("s8");
    }
    
	public static boolean dialogPending = false;
	/**
	 * Every flag starts false; they are protected so a subclass can switch one on, and the getters
	 * and HAS_ queries below read them.
	 */
	protected static boolean NIGHTCLUB_STORY = false;
    protected static boolean NEW_ITEM_MOVE_MODE = false;
	protected static boolean USE_BLOCK_EXPANSION = false;
	protected static boolean FARM_STORY = false;
	protected static boolean CITY_STORY = false;
	protected static boolean RESTAURANT_STORY = false;
	protected static boolean BAKERY_STORY = false;
	protected static boolean TREASURE_STORY = false;
	protected static boolean FASHION_STORY = false;
	protected static boolean ZOO_STORY = false;
	protected static boolean ZOO_STORY2 = false;
	protected static boolean PETSHOP_STORY = false;
	protected static boolean RPG_STORY = false;
	protected static boolean CRIME_STORY = false;
	protected static boolean EMPIRE_STORY = false;
	protected static boolean ANIMAL_STORY = false;
	protected static boolean DRAGON_STORY = false;
	protected static boolean MONSTER_STORY = false;
	protected static boolean CREATURE_STORY = false;
	protected static boolean SLOT = false;	
	
	public static boolean FARM_STORY(){
		return FARM_STORY;
	}
	
	public static boolean CITY_STORY(){
		return CITY_STORY;
	}
	
	public static boolean RESTAURANT_STORY(){
		return RESTAURANT_STORY;		
	}
	
	public static boolean BAKERY_STORY(){
		return BAKERY_STORY;		
	}
	
	public static boolean TREASURE_STORY(){
		return TREASURE_STORY;
	}

	public static boolean FASHION_STORY(){
		return FASHION_STORY;
	}
	
	public static boolean ZOO_STORY(){
		return ZOO_STORY;
	}
	public static boolean ZOO2_STORY(){
		return ZOO_STORY2;
	}
	
	public static boolean PETSHOP_STORY(){
		return PETSHOP_STORY;
	}
	
	public static boolean RPG_STORY(){
		return RPG_STORY;
	}
	public static boolean CRIME_STORY(){
		return CRIME_STORY;
	}	
	
	public static boolean EMPIRE_STORY(){
		return EMPIRE_STORY;
	}
	
	public static boolean ANIMAL_STORY(){
		return ANIMAL_STORY;
	}
	
	public static boolean DRAGON_STORY(){
		return DRAGON_STORY;
	}
	
	public static boolean MONSTER_STORY(){
		return MONSTER_STORY;
	}
	
	public static boolean CREATURE_STORY(){
		return CREATURE_STORY;
	}
    
	/**
	 * Has no backing flag, so it reports false whatever the other flags are.
	 */
	public static boolean PET_HOTEL_STORY(){
		return false;
	}
	
	public static boolean SLOT(){
		return SLOT;
	}

	/**
	 * Capability queries OR the flags together; with only BAKERY_STORY set, walls-and-ground,
	 * tables-and-chairs and contracts are all true, while category activity stays false.
	 */
	public static boolean HAS_WALLS_AND_GROUND(){
		return RESTAURANT_STORY ||  BAKERY_STORY || FASHION_STORY || NIGHTCLUB_STORY;
	}

	public static boolean HAS_TABLES_AND_CHAIRS(){
		return RESTAURANT_STORY || BAKERY_STORY || NIGHTCLUB_STORY;
	}
    
    public static boolean HAS_CONTRACTS(){
        return (CITY_STORY ||RESTAURANT_STORY ||  BAKERY_STORY || FASHION_STORY || 
                ZOO_STORY || NIGHTCLUB_STORY || EMPIRE_STORY);        
    }

    public static boolean HAS_CATEGORY_ACTIVTIY(){
        return (CITY_STORY || EMPIRE_STORY);
    }
    
    /**
     * These negated queries are true when no flag is set; setting EMPIRE_STORY turns off the 4-day
     * bonus, on-board expansion and unlock-for-gems together, and CITY_STORY only turns off the
     * 4-day bonus.
     */
    public static boolean HAS_4DAY_DAILY_BONUS(){
        return !CITY_STORY && !EMPIRE_STORY;
    }

    public static boolean HAS_ON_BOARD_EXPANSION(){
        return !EMPIRE_STORY;
    }

    public static boolean HAS_UNLOCK_FOR_GEMS(){
        return !EMPIRE_STORY;
    }

    
	/**
	 * Returns false here, so jumpToPage always uses transitToActivity unless a subclass marks some
	 * activities as background.
	 */
	public boolean isBackgroundActivity(S8ActivityBase activity) {return false;}
	
	/**
	 * An empty value means no override, and getLanguage then reports the device's default locale
	 * language; any non-empty value wins.
	 */
	public static String language = ""; 
	public static String getLanguage() {return language.length() == 0 ? Locale.getDefault().getLanguage() : language;}
	
    public static RootAppBase instance()
    {
        return (RootAppBase)ConfigManager.instance().getValue("AppBase");
    }
    
    public static void toast(String toastText)
    {
    }

    public static void jumpToPage(String pageName_, int animationResourceId, int exitAnimationResourceId, int soundResourceId)
    {
        // The page name has the form "Page[.Section]"; for example, "ShopViewController.gems"
        // splits into "ShopViewController", which maps to the activity name "ShopActivity", and
        // the section "gems".
        String[] pageComp = pageName_.split("\\.");
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        
        try {
            S8ActivityBase currAct = app.currentActivity();
            //get VC class name to be jumped to
            Intent activityIntent = CallCenter.getActivityIntent(app, pageComp[0].replace("ViewController", "Activity"));
            
            // Compares full class names, so a jump to the activity already on top never starts a
            // second copy; it only moves to the section, or does nothing if no section was given.
            String className = activityIntent.getComponent().getClassName();
            //don't launch activity again if it's already on top
            if (currAct.getClass().getName().equals(className)) {
                if (pageComp.length > 1) {
                    //jump to the target section in the current activity
                    currAct.jumpToSection(pageComp[1]);
                }
            }
            else {
                // The section is stored in CallCenter under the target activity's name before it
                // starts, because the target is not running yet and cannot be called directly.
                if (pageComp.length > 1) {
                    //save target section in class
                    CallCenter.set(pageComp[0].replace("ViewController", "Activity"), "currentSection", pageComp[1]);
                }
                
                // From a background activity, the target starts with only an enter animation and a
                // sound; otherwise transitToActivity also plays the exit animation.
                if (instance().isBackgroundActivity(currAct))
                    currAct.startActivity(activityIntent, animationResourceId, soundResourceId);
                else
                    currAct.transitToActivity(activityIntent, animationResourceId, exitAnimationResourceId, soundResourceId);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown page name, is logged and swallowed, so a bad jump
            // leaves the user on the current screen.
            Log.d("Storm8", "jump to page \"" + pageName_ + "\" failed", e);
        }
    }

    public static boolean isCurrentUIThread() 
    {
        // True only on the main looper's thread.
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }

    public static void runOnUiThread(Runnable job)
    {
        RootAppBase.runOnUiThread(job, false);
    }
    
    public static void runOnUiThread(Runnable job, boolean executeOnCurrentThread) 
    {
        // Runs inline only if both conditions hold; the one-argument form passes false, so it
        // always posts the job to the main-thread handler, even when called on the UI thread.
        if (RootAppBase.isCurrentUIThread() && executeOnCurrentThread)
        {
            job.run();
        }
        else 
        {
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
            app.handler.post(job);
        }
    }    

    public static boolean isCurrentGLThread()
    {
        // With no game activity, no thread counts as the GL thread.
        return CallCenter.getGameActivity() != null ? CallCenter.getGameActivity().isCurrentGLThread() : false;
    }

    public static void runOnGLThread(Runnable job) 
    {
        if (RootAppBase.isCurrentGLThread()) {
            job.run();
        } else {
            // If the caller is not on the GL thread and no game activity exists, the job is
            // dropped without running.
            if (CallCenter.getGameActivity() != null) {
                CallCenter.getGameActivity().queueGLEvent(job);
            }
        }
    }    

    public void playSound(final int soundId) {
        playSound(soundId, false);
    }

    public void playSound(final int soundId, boolean loop) {
        // SoundPool treats a loop count of -1 as repeat forever and 0 as play once.
        final int loopTimes = loop ? -1 : 0;
        if (canPlaySound()) {
            // Playing goes through the single sound executor, so it runs after any load already
            // queued there.
            soundService.execute(new Runnable() {
                public void run() {
                    int streamId = soundPool.play(soundId, 1.0f, 1.0f, 0, loopTimes, 1.0f);
                    // Keeps only the latest stream per sound id, so stopSound stops the most
                    // recent play of that sound.
                    soundStreamIDs.put(soundId, streamId);
                }
            });
        }
    }

    /**
     * Returns false here, which makes every playSound call a no-op unless a subclass allows sound.
     */
    public boolean canPlaySound() {return false;}
    
    /**
     * The head is the newest activity; an empty stack makes currentActivity and previousActivity
     * fall back to the game activity.
     */
    protected LinkedList<S8ActivityBase> activityStack;
    public S8ActivityBase currentActivity()
    {
        return activityStack.size() == 0 ? CallCenter.getGameActivity() : activityStack.getFirst();
    }
    public S8ActivityBase previousActivity()
    {
        // Index 1 is the activity under the top one; with fewer than two entries, the game
        // activity is returned.
        return activityStack.size() < 2 ? CallCenter.getGameActivity() : activityStack.get(1);
    }
    public void pushActivity(S8ActivityBase activity)
    {
        // Only the head is checked, so pushing the current top twice adds nothing, but an activity
        // deeper in the stack can be added again.
        if (activity != currentActivity()) {
            activityStack.addFirst(activity);
        }
    }
    public void popActivity(S8ActivityBase activity)
    {
        // LinkedList.remove drops only the first matching entry.
        activityStack.remove(activity);
    }
    public void popAllActivities()
    {
        // Iterating a clone lets popActivity change activityStack while the loop runs without
        // breaking the iteration; the game activity is skipped, so it survives as the fallback
        // screen.
        LinkedList<S8ActivityBase> clonedStack = (LinkedList<S8ActivityBase>)activityStack.clone();
        for (S8ActivityBase activity : clonedStack) {
            // We don't want to finish the GameActivity (It is the default activity).
            if (activity != CallCenter.getGameActivity()) {
                activity.finish();
            }
        }
    }

    protected ImageView titleImage;
    
    public static SharedPreferences preferences() {
        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        return app.getPreferences();
    }
    
	public void onCreate() {
	    super.onCreate();
        
        ApplicationInfo info = getApplicationInfo();
        String package_name = info.packageName;
        // The APK path and AppConfig are set up before anything reads resources or configuration.
        ResourceHelper.setApkFile(info.sourceDir);
        
        AppConfig.init();
        
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfos = pm.getApplicationInfo(package_name,PackageManager.GET_META_DATA);
            Bundle metaData = appInfos.metaData;
            // Manifest meta-data overrides AppConfig; when enable_iap is missing,
            // Bundle.getBoolean returns false, which turns IAP off. Any lookup failure is ignored
            // and the AppConfig values stay.
            if (metaData != null) {
                String marketSource = metaData.getString("market_source");
                if (marketSource != null) {
                    AppConfig.MARKET_SOURCE = marketSource;
                }
                AppConfig.ENABLE_IAP = metaData.getBoolean("enable_iap");
            }
            
        } catch (Exception e) {
            
        }

        activityStack = new LinkedList<S8ActivityBase>();
	    syncTime = 0;
        titleImage = null;
	    hasLoaded = false;     
	    apiCallCompleted = false;
        
        // Allows at most three sounds at once on the music stream; srcQuality 0 is the default.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        
        // The preferences file is named after the package and opened in mode 0 (private). It and
        // the handler must exist before registerActivities and createHomeScreenShortcut run below.
        preferences = this.getSharedPreferences(package_name, 0);
        System.out.println("Setting preferences");
        // Created inside onCreate, which runs on the main thread, so runOnUiThread posts to the
        // main looper.
        handler = new Handler();
        registerActivities();
        
        //register broadcast receiver for device state change
        IntentFilter deviceStateFilter = new IntentFilter();
        deviceStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        deviceStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        deviceStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on, screen off and user-present broadcasts go to DeviceStateBroadcastReceiver for
        // the whole life of the process.
        registerReceiver(new DeviceStateBroadcastReceiver(), deviceStateFilter);
        
        RootAppBase.createHomeScreenShortcut();
	}

	private static ActivityManager am=null;
    static long maxmem=0;
	static Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
    static ActivityManager.MemoryInfo sysmeminfo = new ActivityManager.MemoryInfo();
    /**
     * Estimates headroom as max heap minus external allocations minus the current heap size; for
     * example, a 64 MB max, 10 MB external and 30 MB heap give 24 MB. Free space inside the
     * current heap is not counted. maxmem is cached after the first call.
     */
    public static long getAvailableMemory()
    {
        if (maxmem == 0) maxmem = Runtime.getRuntime().maxMemory();
        long alloc = VMRuntime.getRuntime().getExternalBytesAllocated();
        long avail = maxmem - alloc - Runtime.getRuntime().totalMemory();
        return avail;
    }
    public static long getVMAllocatedMemory()
    {
        // Used heap (total minus free) plus external allocations, in bytes.
        long used = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();        
        long alloc = VMRuntime.getRuntime().getExternalBytesAllocated();
        return (used + alloc);
    }
    public static long getTotalAllocatedMemory()
    {
        Debug.getMemoryInfo(meminfo);
        // getTotalPss reports kilobytes, so the value is multiplied by 1024 to give bytes.
        return meminfo.getTotalPss()*1024;
    }
    public static long getSysAvailMemory()
    {
        // With no ActivityManager, the method reports Long.MAX_VALUE, meaning no limit is known.
        if (am != null)
        {
            am.getMemoryInfo(sysmeminfo);
            // Memory left above the system low-memory threshold; the result goes negative once the
            // device is below that threshold.
            return sysmeminfo.availMem - sysmeminfo.threshold;
        }
        return Long.MAX_VALUE;
    }

    public void onLowMemory() 
	{
	    // Bitmap and data caches are cleared before passing the low-memory signal on.
	    S8Bitmap.clearBitmapCache();
	    S8Bitmap.clearDataCache();	    
	    super.onLowMemory();
	}
    
	protected void populateCachedData(StormHashMap root) {
		
	}
	
    public static float getMem()
    {
        // Converts bytes to megabytes; 52428800 bytes gives 50.0.
        return android.os.Debug.getNativeHeapAllocatedSize()/(1024.0f*1024.0f); // in mb        
    }

	public void onTerminate() 
	{
	    super.onTerminate();
	}
	
    public static boolean hasLoaded;
    protected long syncTime;
    protected boolean apiCallCompleted;
    protected boolean offlineCachePopulated;
	
	/**
	 * Being single-threaded, this executor runs sound loads, plays and stops one at a time, in the
	 * order they were submitted.
	 */
	private ExecutorService soundService = Executors.newSingleThreadExecutor();
	
    public void loadSound(){}
	
    //mapping between sound name(without file extention) and sound Id
    protected Map<String, Integer> loadedSounds = new ConcurrentHashMap<String, Integer>();
    //mapping between sound id and stream id
    protected Map<Integer, Integer> soundStreamIDs = new HashMap<Integer, Integer>();
    /**
     * Created in onCreate; calls made before then would fail on a null pool.
     */
    protected SoundPool soundPool;
    protected Handler handler;
    
    public Integer loadSound(String soundName)
    {
        return loadSound(soundName, true);
    }    
    /**
     * The sound name must match a field of R.raw, found by reflection. An async load returns null
     * because the id exists only once the task has run; a sync load returns the id. A null name,
     * or any failure, returns null, and on failure the name goes to SoundEffect.loadFile instead.
     */
    protected Integer loadSound(String soundName, boolean async)
    {
        Integer soundId = null;
        if (soundName != null) {
        try {
            final int resId = R.raw.class.getField(soundName).getInt(null);
            if (async) {
                final String soundNameFinal = soundName;
                soundService.execute(new Runnable(){
                    public void run() {
                        int soundId = soundPool.load(RootAppBase.this, resId, 1);
                        loadedSounds.put(soundNameFinal, soundId);
                        Log.d("Storm8", "loaded sound " + soundNameFinal);
                    }});
            }
            else {
                soundId = soundPool.load(RootAppBase.this, resId, 1);
                loadedSounds.put(soundName, soundId);
                Log.d("Storm8", "loaded sound " + soundName);
            }
        } catch (Exception e) {
            SoundEffect.loadFile(soundName);
            Log.e("Storm8", "Unable to load the sound named " + soundName);
        }
        }
        return soundId;
    }   
    
    /**
     * Loads from a file path synchronously on the caller's thread, outside the executor; a null
     * path loads nothing.
     */
    public void loadSoundFromCache(String path, String soundName)
    {
        if (path != null) {
            int soundId = soundPool.load(path, 1);
            loadedSounds.put(soundName, soundId);
        }
    }
    
    /**
     * On a cache miss, this starts an async load and returns null, so the first play of an
     * unloaded name is silent; later calls find the id once the load task has run.
     */
    protected Integer getSoundId(String soundName)
    {
        Integer soundId = loadedSounds.get(soundName);
        if (soundId == null) {
            soundId = loadSound(soundName);
        }
        return soundId;
    }
    
    public void stopSound(String soundName)
    {
        Integer soundId = loadedSounds.get(soundName);
        if (soundId != null) {
            stopSound(soundId);
        }
    }
    
    /**
     * Queued behind any pending play of the same sound, so a play followed by a stop ends the new
     * stream; ids that were never played are ignored.
     */
    public void stopSound(final int soundId) {
        soundService.execute(new Runnable(){
            public void run() {
                if (soundStreamIDs.containsKey(soundId)) {
                    soundPool.stop(soundStreamIDs.get(soundId));
                }
            }});
    }
    
    public void playSound(String soundName)
    {
        playSound(soundName, false);
    }
    
    public void playSound(String soundName, boolean loop)
    {
        Integer soundId = getSoundId(soundName);
        if (soundId != null) {
            playSound(soundId, loop);
        }
    }
    
    public void playTapSound()
    {
        playSound("main_menu_clicked");
    }    
    
    public void completed(Object caller){}
    
	/**
	 * A non-zero request error always shows a dialog; with request code 0, only the server code
	 * "sessionTimeOut" does, and other server codes pass silently.
	 */
	public void willReceiveResult(StormHashMap results) {
		if (results != null) {
			int requestErrorCode = results.getInt("requestErrorCode");
			if (requestErrorCode != 0) {
				showConnectionError("Request Error " + requestErrorCode);
			}
			else {
				String serverErrorCode = results.getString("serverErrorCode");
				if (serverErrorCode.equals("sessionTimeOut"))
					showConnectionError("Server Error " + serverErrorCode);
			}
		}
	}
	
	protected void showMandatoryDialog(MandatoryNotice mandatoryNotice) {
    	RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
		// Both branches close every activity except the game activity; a notice without a button
		// attaches its dialog to the game activity, and one with a button attaches it to
		// currentActivity().
		if (!mandatoryNotice.hasButton) {
    		app.popAllActivities();
    		MandatoryDialogView dialogView = new MandatoryDialogView(CallCenter.getGameActivity());
    		dialogView.init(mandatoryNotice);
    		dialogView.show();
    	}
    	else {
    		app.popAllActivities();
    		MandatoryDialogView dialogView = new MandatoryDialogView(currentActivity());
    		dialogView.init(mandatoryNotice);
    		dialogView.show();
    	}
	}	
	
	/**
	 * Music settings sync on every result, but login dialogs appear only once hasLoaded is set.
	 */
	public void didReceiveResult(StormHashMap results) {
	    //update volume
	    MusicController.instance().syncMusicSettings();
		if (hasLoaded) {
			showDialogOnLogin();		
		}	    
	}
	
	public void showDialogOnLogin() { }
	
	public static boolean isNetworkAlive;
	public void showConnectionError(String errorMess) {
		// Marks the network as down and clears the processing indicator before the error dialog
		// opens on the current activity.
		isNetworkAlive = false;
		ViewUtil.setProcessing(false);
		ConnectionErrorDialogView.getView(currentActivity(), errorMess).show();
	}
    
    public void login() { }
    
    protected boolean hasRequestedPushNotification;
    
    public static boolean isRunningEagleView = false;
    
    protected ProcessingView processingView;
    /**
     * Display the processing view
     */
    public static void showProcessing()
    {
        RootAppBase app = RootAppBase.instance();
        // Shows at most one overlay at a time; nothing happens while one is up or when no activity
        // exists.
        if (app.currentActivity() != null && app.processingView == null) 
        {
            app.processingView = new ProcessingView(app.currentActivity());
            ViewUtil.showOverlay(app.processingView);
        }
    }

    /**
     * Hide the processing view
     */
    public static void hideProcessing()
    {
        RootAppBase app = RootAppBase.instance();
        if (app.processingView != null)
        {
            ViewUtil.hideOverlay(app.processingView);
            // Clearing the reference lets the next showProcessing create a fresh view.
            app.processingView = null;
        }
    }    
    
    protected SharedPreferences preferences;
    public SharedPreferences getPreferences() {return preferences;}    
    
    public static boolean isCallable(Intent intent) {
        if (intent == null)  return false; 

        RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
        List<ResolveInfo> list = app.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can handle the intent as a default action; a null intent
        // gives false.
        return list.isEmpty()?false:true;
    }
    
    public static String getVersionName() {
        String version = null;
        
        try {
            
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
            S8ActivityBase currAct = app.currentActivity();
            
            // Uses the current activity's package manager; if the package is not found, the method
            // returns null.
            PackageInfo info = currAct.getPackageManager().getPackageInfo(currAct.getPackageName(), 0); 
            version = info.versionName;
        } catch(PackageManager.NameNotFoundException  e) {
            
        }
        
        return version;
    }
    
    public static void delShortcut() {
        
    }
    
    /**
     * Create a shortcut on the device home screen.
     * Done only once, when the app launches for the first time.
     */
    public static void createHomeScreenShortcut() {
        // Only API level 10 and below take this path; newer systems return at once.
        if (Build.VERSION.SDK_INT > 10) {
            //shortcuts are only created on API level 10 and below
            return;
        }

        SharedPreferences preferences = RootAppBase.preferences();
        
        if ( preferences == null) {
            return;
        }
        
        // The stored flag keeps the shortcut from being added more than once across launches.
        boolean hasCreatedShortcut = preferences.getBoolean("createdHomeScreenShortcut", false);
        
        if (!hasCreatedShortcut) {
            
            RootAppBase.delShortcut();
            
            RootAppBase app = (RootAppBase)ConfigManager.instance().getValue("AppBase");
            // The shortcut opens the background activity class that a subclass supplies through
            // getBackgroundActivityClass.
            Class<?> homeActivityCls = RootAppBase.instance().getBackgroundActivityClass();
            Intent targetIntent = CallCenter.getActivityIntent(app, homeActivityCls.getSimpleName());

            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, targetIntent);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.getResources().getString(R.string.app_name));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(app, R.drawable.icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            // The launcher listens for this broadcast action to install a home-screen shortcut.
            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            app.sendBroadcast(shortcut);
            
            SharedPreferences.Editor editor = preferences.edit();
            // The flag is committed while holding the preferences lock, so only a shortcut
            // broadcast already sent gets recorded.
            synchronized (preferences) {
                editor.putBoolean("createdHomeScreenShortcut", true);
                editor.commit();
            }
            
        }
        
    }
    
    protected void registerActivities() {
    	
    }
    
    protected StormHashMap loginCallResult;
    public void postRegisterGameActivity(S8ActivityBase activity) {}
    
    public static boolean NIGHTCLUB_STORY() {
        return NIGHTCLUB_STORY;
    }
    
    public void startGameApp(String appKey) {
        try {
            Intent intent = CallCenter.getGameAppIntent(this, appKey);
            // NEW_TASK is required because the activity is started from the Application context
            // rather than from an activity; a missing target app is ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    public Class<?> getBackgroundActivityClass() {return null;}
    
	/**
	 * Show exit dialog
	 */
	public void exit() {
		// The dialog is built on the background activity and cannot be dismissed by tapping
		// outside it.
		AlertDialog.Builder builder = new AlertDialog.Builder(CallCenter.getBackgroundActivity());
		builder.setMessage("Are you sure you want to exit?")
				.setCancelable(false).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							        int whichButton) {
							    // Downloads are saved before any exit path, including the ones
							    // taken before loading finishes.
							    DownloadManager.instance().save();
							    if (hasLoaded) {
							        //sync game state before exit
			                        GameController.instance().flushPendingStateChanges();
			                        // Exits at once when nothing is pending; otherwise pending
			                        // changes are sent to the server, and the app quits from the
			                        // response callback.
			                        if (GameContext.instance().hasChangeEvents()) {
			                            //call api completed can be time consuming, should add timeout
		                                StormApiBase.instance().applyChanges(new StormApiRequestDelegate() {
		                                    public void apiCalledWithResult(StormHashMap results) {
		                                        //stop loading
		                                        ViewUtil.setProcessing(false);
		                                        
	                                            // Save playlist to disk
	                                            MusicController musicController = MusicController.instance();
	                                            musicController.savePlaylistToDisk();
	        							        musicController.releaseResource();
		                                        System.exit(0);
		                                    }
		                                });
		                                // A game-loop timer is registered as a second exit path,
		                                // so the app still quits if the request never answers;
		                                // only this path also closes StoreManager.
		                                ViewUtil.setProcessing(true);
		                                //add timeout timer
		                                GameController.instance().addGameLoopTimerSelector(
		                                        GameLoopTimerSelector.timerSelector("HomeActivityBase.exit", new Runnable() {
		                                            public void run() {
		                                                //stop loading
		                                                ViewUtil.setProcessing(false);
		                                                
		                                                // Save playlist to disk
					                                    MusicController musicController = MusicController.instance();
		                                                musicController.savePlaylistToDisk();
								                        musicController.releaseResource();
		                                                StoreManager.instance().close();
		                                                System.exit(0);
		                                            }}, 10, 0, true)
                                        );
			                        }
			                        else {
			                            System.exit(0);
			                        }
							    } else {
							        System.exit(0);
							    }
							}
						}).setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							        int whichButton) {
								// Choosing No just closes the dialog, and the app keeps running.
								dialog.cancel();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}
    
}
