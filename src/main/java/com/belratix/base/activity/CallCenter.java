/*
 * Keeps one shared registry of activity classes, each keyed by its simple name, with a map of
 * saved field values per activity. It also holds references to the current game and background
 * activities. registerActivityClass must run for a name before set, get or getActivityIntent can
 * use it; otherwise those calls log an error or throw. set uses reflection to check the named
 * field before storing a value, and get reads the value back. The intent helpers build launches
 * either for registered activities or for another installed app, falling back to that app's store
 * page.
 */
package com.belratix.base.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.belratix.app.AppConfig;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

public class CallCenter {

    /**
     * Created on first use by instance(), so every static method below shares the same maps and
     * references.
     */
    private static CallCenter callCenter = null;
    /**
     * canFieldBeSaved rejects any field whose type is one of these, a subclass of one, or an
     * implementation of one.
     */
    private static final Class<?>[] unsavableClasses =
        new Class<?>[] { View.class, Context.class };

    protected GameActivity gameActivity = null;
    protected S8ActivityBase backgroundActivity = null;
    /**
     * Both maps are filled together by registerActivityClass, so a name found in activityClasses
     * also has a state map; set and get rely on this.
     */
    protected HashMap<String, StormHashMap> activityStates = new HashMap<String, StormHashMap>();
    protected HashMap<String, Class<?>> activityClasses = new HashMap<String, Class<?>>();

    private CallCenter() {
    }

    public static CallCenter instance() {
        if (callCenter == null) {
            callCenter = new CallCenter();
        }
        return callCenter;
    }

    public static void registerActivityClass(Class<?> activityClass) {
        // Entries are keyed by the simple class name: "com.belratix.app.activity.GameActivity"
        // becomes "GameActivity". Two classes with the same simple name share one entry, and
        // registering again replaces any saved state with an empty map.
        String[] components = activityClass.getName().split("\\.");
        Log.d("Storm8", "register activity " + components[components.length - 1]);
        instance().activityStates.put(components[components.length - 1], new StormHashMap());
        instance().activityClasses.put(components[components.length - 1], activityClass);
    }

    /**
     * Applies the same simple-name rule as registration, so com.x.Foo and com.y.Foo read the same
     * map; an unregistered name returns null.
     */
    public static StormHashMap getActivityStates(Class<?> activityClass) {
        String[] components = activityClass.getName().split("\\.");
        return getActivityStates(components[components.length - 1]);
    }

    public static StormHashMap getActivityStates(String activity) {
        return instance().activityStates.get(activity);
    }

    public static Intent getActivityIntent(Context context, String activity)
            throws ActivityNotFoundException {
        Class<?> activityClass = instance().activityClasses.get(activity);
        if (activityClass == null) {
            throw new ActivityNotFoundException();
        }
        Intent intent = new Intent();
        intent.setClass(context, activityClass);
        // The background activity is brought forward by clearing the activities above it in the
        // task; any other activity is marked to be dropped when the task is reset.
        if (activityClass.equals(RootAppBase.instance().getBackgroundActivityClass())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        return intent;
    }

    public static Intent getGameAppIntent(Context context, String packageName)
            throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(intent, 0);
        if ((ris != null) && (ris.size() > 0)) {
            // Only the first launcher activity returned is used, and NEW_TASK starts it in its own
            // task.
            ResolveInfo ri = ris.get(0);
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // app not installed: point to its market page instead
            intent = new Intent(Intent.ACTION_VIEW);

            String url = null;
            GameContext gc = GameContext.instance();
            AppConstants appConstants = gc.appConstants;

            // The store link is the configured prefix, then the package name, then an optional
            // suffix, so prefix P, package q.r and suffix S give P + q.r + S; with no configured
            // prefix, a built-in address is used.
            if (AppConfig.MARKET_SOURCE.startsWith("amazon")) {
                if (appConstants.amazonMarketUrl != null) {
                    url = appConstants.amazonMarketUrl + packageName;
                    if (appConstants.amazonMarketUrlSuffix != null) {
                        url += appConstants.amazonMarketUrlSuffix;
                    }
                } else {
                    url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                }
            } else {
                if (appConstants.androidMarketUrl != null) {
                    url = appConstants.androidMarketUrl + packageName;
                    if (appConstants.androidMarketUrlSuffix != null) {
                        url += appConstants.androidMarketUrlSuffix;
                    }
                } else {
                    url = "market://details?id=" + packageName;
                }
            }

            intent.setData(Uri.parse(url));
            // Throws when nothing on the device can open the store link either, so callers get the
            // same exception as for a missing registered activity.
            ris = context.getPackageManager().queryIntentActivities(intent, 0);
            if ((ris == null) || (ris.size() == 0)) {
                throw new ActivityNotFoundException();
            }
        }
        return intent;
    }

    public static void registerGameActivity(GameActivity gameActivity) {
        // The activity is stored before RootAppBase is notified, so getGameActivity already
        // returns it during that call.
        instance().gameActivity = gameActivity;
        RootAppBase.instance().postRegisterGameActivity(gameActivity);
    }

    public static void unregisterGameActivity() {
        instance().gameActivity = null;
    }

    public static GameActivity getGameActivity() {
        return instance().gameActivity;
    }

    public static void registerBackgroundActivity(S8ActivityBase backgroundActivity) {
        instance().backgroundActivity = backgroundActivity;
    }
    
    public static void unregisterBackgroundActivity() {
        instance().backgroundActivity = null;
    }

    public static S8ActivityBase getBackgroundActivity() {
        return instance().backgroundActivity;
    }

    public static boolean canFieldBeSaved(Field field) {
        boolean retVal = false;
        int mod = field.getModifiers();
        // A field qualifies only when it is public and is not static, final or transient; public
        // int score passes, while private int score and public static int score do not.
        if (((mod & Modifier.STATIC) == 0) && ((mod & Modifier.FINAL) == 0) &&
                ((mod & Modifier.TRANSIENT) == 0) && ((mod & Modifier.PUBLIC) != 0)) {
            retVal = true;
            Class<?> fieldType = field.getType();
            for (int i = 0; i < unsavableClasses.length; ++i) {
                try {
                    // asSubclass succeeds when fieldType is the unsavable class or extends or
                    // implements it, so reaching the next line means the field is refused;
                    // primitive types always throw here and stay savable.
                    fieldType.asSubclass(unsavableClasses[i]);
                    retVal = false;
                    break;
                } catch (ClassCastException e) {
                    // not a subclass of this unsavable class
                }
            }
        }
        return retVal;
    }

    /**
     * Boxes the primitive so it goes through the Object overload and gets the same checks.
     */
    public static void set(String activity, String field, int intValue) {
        set(activity, field, Integer.valueOf(intValue));
    }

    public static void set(String activity, String field, float floatValue) {
        set(activity, field, Float.valueOf(floatValue));
    }

    public static void set(String activity, String field, boolean booleanValue) {
        set(activity, field, Boolean.valueOf(booleanValue));
    }

    public static void set(String activity, String field, Object value) {
        try {
            Class<?> activityClass = instance().activityClasses.get(activity);
            if (activityClass != null) {
                // getField finds only public fields, including inherited ones, and throws
                // NoSuchFieldException otherwise, which the catch logs; the value's type is never
                // compared with the field's type.
                Field classField = activityClass.getField(field);
                if (canFieldBeSaved(classField)) {
                    instance().activityStates.get(activity).put(field, value);
                } else {
                    // With a null value, building this message throws NullPointerException
                    // instead; either way, the catch only logs it.
                    throw new IllegalArgumentException("\"" + value.getClass().toString() +
                        "\" cannot be saved for field \"" + field + "\" in activity \"" +
                        activity + "\"");
                }
            } else {
                throw new ClassNotFoundException("activity class \"" + activity + "\" not found");
            }
        } catch (Exception e) {
            Log.e("Storm8", "setting " + activity + "." + field + "=" +
                    (value == null ? "null" : value.toString()) + " error.", e);
        }
    }

    public static Object get(String activity, String field) {
        Object retVal = null;
        try {
            Class<?> activityClass = instance().activityClasses.get(activity);
            if (activityClass != null) {
                // The field is not checked against the class here, so null comes back both for a
                // field never set and for one stored as null.
                retVal = instance().activityStates.get(activity).get(field);
            } else {
                throw new ClassNotFoundException("activity class \"" + activity + "\" not found");
            }
        } catch (Exception e) {
            // Unlike set, this log omits the exception itself; an unregistered activity makes get
            // return null.
            Log.e("Storm8", "getting " + activity + "." + field + " error.");
        }
        return retVal;
    }
}
