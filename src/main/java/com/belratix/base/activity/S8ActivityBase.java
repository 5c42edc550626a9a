package com.belratix.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.AppConfig;
import com.belratix.app.activity.AppActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.base.ConfigManager;
import com.belratix.base.Deallocable;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The base class of activities in Storm8 base framework.
 * 
 * It registers the activity with the app base while it is alive, guards
 * activity transitions against repeated starts, saves and restores the public
 * fields of the activity through the CallCenter and runs the registered
 * onCreate callbacks.
 * 
 * Also, provides easier methods to access the currently active activity through
 * the method instance()
 * 
 */
public class S8ActivityBase extends AppActivity implements Refreshable, Deallocable {
	protected S8ActivityBase thisActivity;
	private static HashMap<Class<?>, S8ActivityBase> temporaryInstances = new HashMap<Class<?>, S8ActivityBase>();
	protected boolean isUserCreation;
	private boolean activityPushedIntoAppBase;
	private boolean hasViewsToUnbind = true;

	protected TextView infoMessageLabel;
	protected View infoMessageView;

	protected String onClosePageName;

	private static final long maxActivityTransitionDelayMillisec = 5000;

	private static long activityTransitionStartTime = 0;
	private static boolean isInActivityTransition;
	private static GameLoopTimerSelector uiEnabledUpdateSelector;

	protected static boolean internalActivityTransition;

	@Override
	/**
	 * Framework variables are initialized and any action that is supposed to be
	 * taken as soon as the activity starts should be written here. This will be
	 * the first method the activity runs and last method to run on activity's
	 * destruction is the on-Destroy. Each activity that overrides this method
	 * should extend the implementation of the method by calling the parent
	 * method at first.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The activity is pushed into the app base before states are restored and before
		// onCreate() runs, so code run from those steps already sees it as the current activity.
		super.onCreate(savedInstanceState);
		/* push view controller into app base */
		System.gc();

		RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
				"AppBase");
		appBase.pushActivity(this);	
		activityPushedIntoAppBase = true;

		/* see if it is user created */
		isUserCreation = (savedInstanceState == null);

		/* restore states */
		restoreStates();

		/* call framework onCreate, time consuming in here, be careful */
		onCreate();

		runOnCreateCallback();
	}

	// check if it is running on a tablet
	public static boolean isTablet(Context c){
		boolean xlarge = false;
		DisplayMetrics dm;
		
		try{
			if(c.getResources()!=null && c.getResources().getDisplayMetrics() != null)
				dm = c.getResources().getDisplayMetrics();
			else
				return xlarge;
		}catch(Exception e){
			return xlarge;
		}	                
		
		double x = dm.widthPixels/dm.xdpi;
		double y = dm.heightPixels/dm.ydpi;
		double diagonal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));		
		
		xlarge = ((c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	            == 4);	
		
		float densityDpi = c.getResources().getDisplayMetrics().density;
		
		float heightDpTunnel = dm.heightPixels / densityDpi;
		float widthDpTunnel = dm.widthPixels / densityDpi;
		
		// Works in dp, in either orientation, e.g. 1280x800 px at density 1.0 is 1280x800 dp and
		// counts as a tablet, but at density 2.0 it is 640x400 dp and does not.
		xlarge = (widthDpTunnel > 1000 && heightDpTunnel > 500) || (widthDpTunnel > 500 && heightDpTunnel > 1000); 
			
		return xlarge;
	}

	/**
	 * Uses thisActivity, which is null before onCreate() and after onDestroy() or dealloc().
	 */
	public boolean isTablet() {
		return S8ActivityBase.isTablet(this.getContext());
	}
	
	public List<List<Object>> onCreateCallbacks;

	/**
	 * This key is the same as the name of the public field onCreateCallbacks, which restoreStates
	 * uses as its lookup key.
	 */
	private static final String ON_CREATE_CALLBACK_KEY = "onCreateCallbacks";

	/**
	 * Runs each registered callback once. An entry holds the method name at index 0, then one Pair
	 * of parameter type and argument per parameter. Only public methods are found by getMethod,
	 * and any lookup or invocation failure skips that entry without notice.
	 */
	private void runOnCreateCallback() {
		if (onCreateCallbacks != null) {
			for (List<Object> onCreateCallback : onCreateCallbacks) {
				if (onCreateCallback != null && onCreateCallback.size() > 0) {
					String methodName = (String) onCreateCallback.get(0);
					Class<?> thisClass = getClass();
					Class[] argTypes = new Class[onCreateCallback.size() - 1];
					Object[] methodData = new Object[onCreateCallback.size() - 1];
					try {
						for (int i = 1; i < onCreateCallback.size(); i++) {
							@SuppressWarnings("unchecked")
							Pair<Class<?>, Object> pair = (Pair<Class<?>, Object>) onCreateCallback
									.get(i);
							argTypes[i - 1] = pair.first;
							methodData[i - 1] = pair.second;
						}
						Method method = thisClass.getMethod(methodName, argTypes);
						if (method != null) {
							method.invoke(this, methodData);
						}
					} catch (Exception e) {
						// silently ignore
					}
				}
			}
		}
		// Clearing both the field and the stored entry means the callbacks do not run again on the
		// next creation of this activity class.
		onCreateCallbacks = null;
		CallCenter.set(getClass().getSimpleName(), ON_CREATE_CALLBACK_KEY, null);
	}

	/**
	 * paramSpec alternates type and value, e.g. ("show", int.class, 3) later calls a public
	 * show(int) with 3. An odd length or a non-Class in a type slot drops the whole registration
	 * without notice.
	 */
	@SuppressWarnings("unchecked")
	public static void registerOnCreateCallBack(String activityName, String methodName,
			Object... paramSpec) {
		List<Object> callBack = new ArrayList<Object>();
		callBack.add(methodName);
		try {
			if (paramSpec.length % 2 == 1) {
				throw new Exception("paramSpec doesn't have even length");
			}
			for (int i = 0; i < paramSpec.length / 2; i++) {
				callBack.add(new Pair<Class<?>, Object>((Class<?>) paramSpec[2 * i],
						paramSpec[2 * i + 1]));
			}
		} catch (Exception e) {
			return;
		}

		Object o = CallCenter.get(activityName, ON_CREATE_CALLBACK_KEY);

		List<List<Object>> callBacks;
		// A missing or non-List stored value starts a new list, and the existing callbacks are
		// dropped.
		if (o == null || !(o instanceof List<?>)) {
			callBacks = new ArrayList<List<Object>>();
		} else {
			callBacks = (List<List<Object>>) o;
		}
		callBacks.add(callBack);
		CallCenter.set(activityName, ON_CREATE_CALLBACK_KEY, callBacks);
	}

	/**
	 * Max heap minus the used Java heap minus native allocations, e.g. 64 MB max, 40 MB total, 10
	 * MB free, 12 MB native gives 64 - 30 - 12 = 22 MB. The result can drop below zero because
	 * native usage is not bounded by the Java maximum.
	 */
	public static double getAvailableMemory() {
		double heapSize = Runtime.getRuntime().totalMemory();
		double heapRemaining = Runtime.getRuntime().freeMemory();
		double nativeUsage = Debug.getNativeHeapAllocatedSize();
		double memoryAvailable = Runtime.getRuntime().maxMemory() - (heapSize-heapRemaining) - nativeUsage;

		return memoryAvailable;
	}

	private void showMemUsage(String where) {
	}

	/**
	 * onCreate() method that is called by Storm8 base framework when an
	 * activity is created. This should be very quick since all the activities
	 * would fall to this when operating.
	 * 
	 */
	protected void onCreate() {
		thisActivity = this;
		hasViewsToUnbind = true;
		showMemUsage("onCreate()");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	/**
	 * Failing to implement this method in some cases is safe. This can happen
	 * in case when the activity does not change either the state or GUI in case
	 * of being re-started. However, it's safe practice for developers to attend
	 * to this and extend the functionality in case they expect such an event.
	 */
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	/**
	 * Ends any pending activity transition, re-enables the UI and restarts the
	 * GL view.
	 * */
	protected void onResume() {
		super.onResume();

		ViewUtil.changeOverlaysOwnerIfNeeded(this);
		// Reaching onResume ends any pending transition, so the flags and UI state are reset here
		// rather than by the caller.
		internalActivityTransition = false;
		isInActivityTransition = false;
		setUIEnabled(true);

		// always start the glView after onResume
		GameActivity ga = CallCenter.getGameActivity();
		if (ga != null) {
			ga.startGlView();			
		}
		if (RootAppBase.hasLoaded) {
			// consider game resumed
			GameController.instance().gameResumed();
		}
	}

	@Override
	/**
	 * Saves the states of the activity and stops the GL view unless another
	 * activity of the app is being started. Each activity derived from this
	 * class should extend this method call.
	 */
	protected void onPause() {
		// States are saved before anything else so the next activity, or a temporary instance, can
		// read them.
		saveStates();

		// The GL view is only stopped when leaving the app. For a transition between app
		// activities, the next activity's onResume starts it again.
		if (!internalActivityTransition && CallCenter.getGameActivity() != null) {
			CallCenter.getGameActivity().stopGlView();
			GameController.gLViewGoingAway();
		}
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		// The scene's low-memory handling is posted to the GL thread rather than run on the UI
		// thread.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				DriveEngine.currentScene.onLowMemory();
			}
		};
		AppBase.runOnGLThread(r);

		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	/**
	 * Removes the activity from the app base and unbinds its drawables if
	 * that has not been done yet. Each activity that overrides this method
	 * should extend the implementation of the method by calling the parent
	 * method.
	 */
	protected void onDestroy() {
		super.onDestroy();

		/* pop view controller into app base */
		if (activityPushedIntoAppBase) {
			RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
					"AppBase");
			appBase.popActivity(this);
			activityPushedIntoAppBase = false;
		}

		thisActivity = null;

		/* if unbind is not done yet, do it now */
		if (hasViewsToUnbind) {
			unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
			hasViewsToUnbind = false;
		}
	}

	/**
	 * This is called by the currently visible activity to start a new activity.
	 * Nothing happens while another transition is still running or when the
	 * requested activity is already the current one.
	 * 
	 * @param intent
	 *            Intent naming the activity that would be created.
	 * @param enterAnim
	 *            Not used.
	 * @param transitionSound
	 *            Sound played for the transition, 0 for none.
	 */
	public void startActivity(Intent intent, int enterAnim, int transitionSound) {
		Log.d("VIVTAG", "startActivity called for: " + intent.getComponent().getClassName());
		
		RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");

		// Checking and setting the transition flags under one lock lets only one of several
		// concurrent callers start a transition. A transition older than 5000 ms is treated as
		// stuck and can be overridden.
		synchronized (S8ActivityBase.class) {
			if (isInActivityTransition) {
				if ((System.currentTimeMillis() - activityTransitionStartTime) < maxActivityTransitionDelayMillisec) {
					Log.d("VIVTAG", "startActivity return 1");
					return;
				}
			}

			/* check if we have an active activity that's being started */
			S8ActivityBase currentActivity = appBase.currentActivity();
			// Requesting the class of the activity already on top does nothing.
			if (intent.getComponent().getClassName().equals(currentActivity.getClass().getName())) {
				Log.d("VIVTAG", "startActivity return 2");
				return;
			}
			
			Log.d("VIVTAG", "startActivity called internalActivityTransition true");
			internalActivityTransition = true;
			isInActivityTransition = true;
			activityTransitionStartTime = System.currentTimeMillis();
			setUIEnabled(false);
		}

		// The call through super skips the guarded startActivity(Intent) below, so the flags just
		// set do not block this start.
		super.startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, 0);
		if (transitionSound != 0) {
			appBase.playSound(transitionSound);
		}
	}

	@Override
	/**
	 * Starts an activity of the app unless another transition is still
	 * running.
	 * @param intent
	 *            Intent naming the activity that would be created.
	 */
	public void startActivity(Intent intent) {
	    synchronized (S8ActivityBase.class) {
	        if (isInActivityTransition) {
	            if ((System.currentTimeMillis() - activityTransitionStartTime) < maxActivityTransitionDelayMillisec) {
	                return;
	            }
	        }
	        internalActivityTransition = true;
	        isInActivityTransition = true;
	        activityTransitionStartTime = System.currentTimeMillis();
	        setUIEnabled(false);
	    }
	    super.startActivity(intent);
	}

	/*
	 * Call this for external intent. e.g. startExternalActivity any startActity
	 * to any native intent should call this, but NOT startActivity.
	 */
	public void startExternalActivity(Intent intent) {
		synchronized (S8ActivityBase.class) {
			if (isInActivityTransition) {
				if ((System.currentTimeMillis() - activityTransitionStartTime) < maxActivityTransitionDelayMillisec) {
					return;
				}
			}
			// Leaving internalActivityTransition false makes onPause stop the GL view, since the
			// started activity is not part of the app.
			internalActivityTransition = false;
			isInActivityTransition = true;
			activityTransitionStartTime = System.currentTimeMillis();
			setUIEnabled(false);
		}
		super.startActivity(intent);
	}

	@Override
	/**
	 * The method to be called by each activity when it no more needs to be
	 * around. Once it's called, it would remove the activity from the stack
	 * of the activities and release its images.
	 */
	public void finish() {
		super.finish();

		/* pop view controller into app base */
		if (activityPushedIntoAppBase) {
			RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
					"AppBase");
			appBase.popActivity(this);
			activityPushedIntoAppBase = false;
		}
		ImageUtil.instance().releaseImages();
		unbindDrawablesIfNeeded();
		System.gc();
		showMemUsage("finish()");
	}

	public void finish(int transitionAnimation, int transitionSound) {
	   this.finish();
	   // A zero enter animation makes the activity underneath visible at once.
	   overridePendingTransition(0, transitionAnimation); // transition is 0 so that
       // the next Activity becomes instantly visible
       if (transitionSound != 0) {
           RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
                   "AppBase");
           appBase.playSound(transitionSound);
       }
	}
	
	/**
	 * Starts the new activity and finishes the current one without transition
	 * animations.
	 * 
	 * @param intent
	 *            Intent to start new activity.
	 * @param enterAnim
	 *            Not used.
	 * @param exitAnim
	 *            Not used.
	 * @param transitionSound
	 *            Audio clip for the sound effect.
	 */
	public void transitToActivity(Intent intent, int enterAnim, int exitAnim,
			int transitionSound) {
		synchronized (S8ActivityBase.class) {
			if (isInActivityTransition) {
				if ((System.currentTimeMillis() - activityTransitionStartTime) < maxActivityTransitionDelayMillisec) {
					return;
				}
			}
			// The lock is already held by this thread, and Java monitors are reentrant, so the
			// nested synchronized block does not deadlock.
			startActivity(intent);
		}

		// finish() runs even when startActivity returned without starting, as long as the guard
		// above passed.
		finish();
		overridePendingTransition(0, 0); // transition is 0 so that the next
		// Activity becomes visible instantly
		if (transitionSound != 0) {
			RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
					"AppBase");
			appBase.playSound(transitionSound);
		}
	}

	public String apiContext() {
		return getClass().getName();
	}

	protected void restoreStates() {
		StormHashMap states = CallCenter.getActivityStates(this.getClass());
		if (states != null) {
			// Only public fields, including inherited ones, are restored. A null stored value
			// never overwrites a field, and a failing field is logged and skipped.
			Field[] fields = this.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Object value = states.get(fields[i].getName());
				if (value != null) {
					try {
						fields[i].set(this, value);
					} catch (Exception e) {
						Log.e("Storm8",
								"restore activity state error at field:"
										+ fields[i].getName());
					}
				}
			}
		}
	}

	protected void saveStates() {
		StormHashMap states = CallCenter.getActivityStates(getClass());
		if (states != null) {
			Field[] fields = getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				// CallCenter decides which public fields are stored. A null field value is stored
				// as well.
				if (CallCenter.canFieldBeSaved(fields[i])) {
					try {
						states.put(fields[i].getName(), fields[i].get(this));
					} catch (Exception e) {
						Log.e("Storm8", "save activity state error at field:"
								+ fields[i].getName() + " in class " + toString(), e);
					}
				}
			}
		}
	}

	public void refresh() {
	}

	/**
	 * Convenience method that calls refresh().
	 */
	public void refreshPage() {
		refresh();
	}

	public void jumpToSection(String section) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of the center key is consumed. The key-down still goes to the default
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ViewUtil.handleConfirmPressed();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void showInfoMessage(String message, final int animation,
			final int disappearanceDelaySeconds) {
		/* show animation first */
		if (infoMessageLabel != null && infoMessageView != null) {
			/* if any animation is running, cancel it */
			GameController.instance().removeGameLoopTimerSelector(
					"S8Activity.fadeInfoMessage");
			infoMessageLabel.setText(message);
			Animation infoMessageAnimation = AnimationUtils.loadAnimation(this,
					ResourceHelper.getAnim("show_info_message"));
			// 1 is Animation.ZORDER_TOP, so the message animates above other content.
			infoMessageAnimation.setZAdjustment(1);
			infoMessageAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationEnd(Animation animation) {
					// A delay of 0 or less leaves the message shown until it is hidden explicitly.
					if (disappearanceDelaySeconds > 0) {
						RootGameContext gcontext = (RootGameContext) ConfigManager
								.instance().getValue("GameContext");
						// The delay is scaled by the game context, e.g. 3 seconds with a
						// multiplier of 1.5 fades after 4.5 seconds.
						float delaySeconds = disappearanceDelaySeconds
								* gcontext.getNewbieHelpTextDelayMultiplierInSeconds();
						GameLoopTimerSelector fadeInfoMessageTimerSelector = GameLoopTimerSelector
								.timerSelector("S8Activity.fadeInfoMessage",
										new Runnable() {

											public void run() {
												hideInfoMessage();
											}

										}, delaySeconds, 0, true);
						RootGameController gc = (RootGameController) ConfigManager
								.instance().getValue("GameController");
						gc.addGameLoopTimerSelector(fadeInfoMessageTimerSelector);
					}
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
					infoMessageView.setVisibility(View.VISIBLE);
				}
			});

			infoMessageView.startAnimation(infoMessageAnimation);
			infoMessageView.setVisibility(View.VISIBLE);
		}
	}
	
	public void showInfoMessage(int messageId, int animation, int disappearanceDelaySeconds) {	    
	    RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue(
                "AppBase");
	    Context c = appBase.getBaseContext();
	    showInfoMessage(c.getResources().getString(messageId), animation, disappearanceDelaySeconds); 	    
	}	
	
	public void showInfoMessage(String message, int animation) {
		showInfoMessage(message, animation, 0);
	}

	public void hideInfoMessage() {
		if (infoMessageLabel != null && infoMessageView != null) {
			// A message that is not visible is not animated again.
			if (infoMessageView.getVisibility() == View.VISIBLE) {
				Animation infoMessageAnimation = AnimationUtils.loadAnimation(this,
						ResourceHelper.getAnim("hide_info_message"));
				// -1 is Animation.ZORDER_BOTTOM.
				infoMessageAnimation.setZAdjustment(-1);
				infoMessageAnimation.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationEnd(Animation animation) {
						infoMessageView.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				infoMessageView.startAnimation(infoMessageAnimation);
			}
		}
	}

	public void hideInfoMessageInstantly() {
		if (infoMessageLabel != null && infoMessageView != null) {
			infoMessageView.setVisibility(View.GONE);
		}
	}

	public static boolean isInternalActivityTransition() {
		return internalActivityTransition;
	}

	/**
	 * Installs a single watchdog selector. On each run it clears a transition that has lasted at
	 * least 5000 ms and re-enables the current activity's UI, so a transition whose target never
	 * resumes does not leave the UI disabled.
	 */
	public static void startUIEnabledMonitoring() {
		if (uiEnabledUpdateSelector == null) {
			uiEnabledUpdateSelector = GameLoopTimerSelector.timerSelector(
					"S8Activity.uiEnabledUpdateSelector", new Runnable() {

						public void run() {
							if (isInActivityTransition) {
								if ((System.currentTimeMillis() - activityTransitionStartTime) >= maxActivityTransitionDelayMillisec) {
									synchronized (S8ActivityBase.class) {
										internalActivityTransition = false;
										isInActivityTransition = false;
										RootAppBase appBase = (RootAppBase) ConfigManager
												.instance().getValue("AppBase");
										appBase.currentActivity().setUIEnabled(true);
									}
								}
							}
						}
					}, 0, 1, true);
			RootGameController gc = (RootGameController) ConfigManager.instance().getValue(
					"GameController");
			gc.addGameLoopTimerSelector(uiEnabledUpdateSelector);
		}
	}

	public void setUIEnabled(boolean value) {
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/* ----------- static access utilities ----------- */
	/*
	 * Returns the current activity if it is an instance of the given class,
	 * otherwise a temporary instance of that class with its states restored.
	 * 
	 * @param c An activity class.
	 * 
	 * @return the activity, or null if no instance can be created
	 */
	@SuppressWarnings("unchecked")
	public static <T> T instance(Class<T> c) {
		// The game activity always comes from CallCenter, never from a temporary instance.
		if (c == GameActivity.class) {
			return (T) CallCenter.getGameActivity();
		}
		RootAppBase appBase = (RootAppBase) ConfigManager.instance().getValue("AppBase");
		S8ActivityBase current = appBase.currentActivity();
		if (c.isInstance(current)) {
			return (T) current;
		}
		// Not an instance of current, we might create a new instance.
		S8ActivityBase ret = temporaryInstances.get(c);
		if (ret == null) {
			try {
				Constructor<?> ctor = c.getConstructor();
				ret = (S8ActivityBase) ctor.newInstance();
				temporaryInstances.put(c, ret);
			} catch (Exception e) {
				Log.e("Storm8", "CallCenter.VC: Cannot find constructor of class " + c, e);
				return null;
			}
		}

		// Restore the datamembers
		ret.restoreStates();
		// write back the current active activity
		ret.thisActivity = appBase.currentActivity();
		return (T) ret;
	}

	/**
	 * Saves the states of the instance and deallocs it if it is a temporary
	 * instance created by instance().
	 */
	public static void releaseInstance(S8ActivityBase v) {
		// Save the datamembers back to the state map
		v.saveStates();
		// Only the cached temporary instance is deallocated. It stays in the map, so the next
		// instance() call reuses it and sets thisActivity again.
		if (temporaryInstances.get(v.getClass()) == v) {
			// This is the temporary created instance for to-be static partial
			// methods.
			v.dealloc();
		}
	}

	public S8ActivityBase getContext() {
		return thisActivity;
	}

	/**
	 * Returns whether the viewcontroller is a temporary one used for the static
	 * partial support.
	 */
	public boolean isTemporaryInstance() {
		return temporaryInstances.get(this.getClass()) == this;
	}

	public void dealloc() {
		thisActivity = null;
	}

	private void unbindDrawablesIfNeeded() {
		String activityName = getClass().getSimpleName();

		// Other activities keep their drawables until onDestroy unbinds them.
		if (AppConfig.activitiesThatClearDrawables.contains(activityName)
				|| RootAppBase.ANIMAL_STORY() || RootAppBase.DRAGON_STORY()) {
			unbindDrawables(getWindow().getDecorView().findViewById(android.R.id.content));
			hasViewsToUnbind = false;
		}
	}
	
	public static void unbindDrawables(View view) {
		if (view != null) {
			// Clearing the drawable callbacks stops the drawables from keeping references to the
			// views.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
				view.setBackgroundDrawable(null);
			}
			if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
				((ImageView) view).getDrawable().setCallback(null);
				((ImageView) view).setImageDrawable(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				// AdapterView subclasses throw UnsupportedOperationException from removeAllViews.
				// Their children have already been unbound at this point.
				try{
					((ViewGroup) view).removeAllViews();
				}
				catch (UnsupportedOperationException e){
					return;
				}
			}
		}
	}
	
	public void setContentView(int layoutResID) {
		View view = S8LayoutInflater.getInflater(this).inflate(layoutResID, null, false);
		setContentView(view);
	}

}
