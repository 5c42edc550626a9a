/*
 * Application-wide singleton that starts the game, handles the login reply, syncs queued game
 * changes with the server and queues the dialogs shown after login. onCreate stores the instance
 * and sets game flags from the package name. login() hands its reply to processLoginResponse. That
 * method refreshes or reads the offline JSON cache, registers for C2DM push on a background thread
 * and loads the game once. saveFarmStateToServer sends queued change events at most once per sync
 * interval, and receiveSaveFarmStateResponse copies server values back. showDialogOnLogin runs on
 * a repeating two-second timer and shows at most one dialog per run.
 */
package com.belratix.dolphin;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppBase extends RootAppBase {
	public static String TIME_TAG = "S8Time";
	public static String MEMORY_TAG = "S8Memory";
	/**
	 * Both timer fields hold System.nanoTime() readings taken when the class loads; markTime,
	 * whose body is empty, does not read them.
	 */
	private static long timerStart = System.nanoTime();
	private static long timerLast =  System.nanoTime();		
	public static boolean hasNotifiedTapjoy;
	public static int menuSlideInSound;
	public static int menuSlideOutSound;
	public static int menuFlipOverSound;	
	public static int toolsSlideSound;

	/**
	 * Set in onCreate before the parent class runs, so it is null only before the application
	 * object is created.
	 */
	protected static AppBase instance;

	public GLView eaglView;

	public static AppBase instance() {
		return instance;
	}

	@Override
	public boolean isBackgroundActivity(S8ActivityBase activity) {
		return (activity instanceof GameActivity);
	}

	/**
	 * True while one showDialogOnLogin run is choosing a dialog, so a timer tick arriving
	 * meanwhile returns at once.
	 */
	private volatile Boolean showingDialog = false;
	/**
	 * Holds notices of several types (AnnouncementNotice, MandatoryNotice, SaleNotice,
	 * GiftSaleNotice), so it is typed as Object and sorted with instanceof when shown.
	 */
	ArrayList<Object> pendingMandatoryNotices = new ArrayList<Object>();
	/**
	 * Zero means showDialogOnLogin has not yet run; otherwise it holds the wall-clock milliseconds
	 * of that first run.
	 */
	private double firstCallTime = 0.00;
	public Timer dialogTimer;

	@Override
	protected void populateCachedData(StormHashMap cachedData) {

		// When there is no cached data, then just set offlineCachePopulated to true.
		if (cachedData == null) {
			offlineCachePopulated = true;
			return;
		}

		// The cached map is merged into a throwaway GameContext, so only its parsed lists and
		// version reach the shared instance.
		final GameContext gcTmp = new GameContext();
		gcTmp.mergeChanges(cachedData);

		// The cached fields and offlineCachePopulated are set inside the UI-thread runnable, so
		// code on that thread sees them change together.
		runOnUiThread(new Runnable() {
			GameContext gcTmp_ = gcTmp;
			public void run() {
				GameContext gc = GameContext.instance();
				gc.cachedSystemDataVersion = gcTmp_.systemDataVersion;
				gc.cachedItems = gcTmp_.items;
				gc.cachedCategorySlots = gcTmp_.categorySlots;
				gc.cachedQuests = gcTmp_.quests;
				offlineCachePopulated = true;
			}
		}, true);
	}

	public void processLoginResponseIfReady() {
		// Both the login call and the cache load must be finished. loginCallResult is cleared
		// afterwards, so a second call with the same flags passes null, and processLoginResponse
		// returns at once on null.
		if (apiCallCompleted == true && offlineCachePopulated == true ) {
			processLoginResponse(loginCallResult);
			loginCallResult = null;
		}
	}

	@Override
	public void onCreate () {
		// instance is assigned before super.onCreate() runs, so instance()
		// already returns this object while the parent class sets itself up.
		instance = this;
		super.onCreate();
		String appName = this.getApplicationInfo().packageName;
		// Checks run in order and the first match wins. A name containing both "dragon" and
		// "monster" sets only the dragon flags. A name ending in "zoostory2" does not end in
		// "zoostory", so it reaches its own branch.
		if (appName.endsWith("farmstory")) {
			FARM_STORY = true;
		}
		else if (appName.endsWith("citystory")) {
			CITY_STORY = true;
		}
		else if (appName.endsWith("restaurantstory")) {
			RESTAURANT_STORY = true;
		}
		else if (appName.endsWith("bakerystory")) {
			BAKERY_STORY = true;
		}
		else if (appName.endsWith("treasurestory")) {
			TREASURE_STORY = true;
		}
		else if (appName.endsWith("fashionstory")) {
			FASHION_STORY = true;
		}
		else if (appName.endsWith("zoostory")) {
			ZOO_STORY = true;
			ANIMAL_STORY = true;
		}
		else if (appName.endsWith("zoostory2")) {
			ZOO_STORY2 = true;
			ANIMAL_STORY = true;
		}
		else if (appName.endsWith("petshop")) {
			PETSHOP_STORY = true;
			ANIMAL_STORY = true;
			NEW_ITEM_MOVE_MODE = true;
			USE_BLOCK_EXPANSION = true;
		}
		else if (appName.endsWith("nightclubstory")) {
			NIGHTCLUB_STORY = true;
		}
		else if (appName.endsWith("empirestory")) {
			EMPIRE_STORY = true;
		}
		else if (appName.endsWith("mobsterwars")) {
			CRIME_STORY = true;
			RPG_STORY = true;
		}
		else if (appName.contains("dragon")) {
			DRAGON_STORY = true;
			CREATURE_STORY = true;
		}
		else if (appName.contains("monster")) {
			DRAGON_STORY = true;
			CREATURE_STORY = true;
			MONSTER_STORY = true;
		}
		StormApi.instance().delegate = this;
		processingView = null;
		hasNotifiedTapjoy = false;
		
		// Textures in GPU memory get a 15-second cache timeout.
		TextureManager.instance.setTextureGPUCacheTimeout(15.0f);
	}

	@Override
	public void onTerminate () {
		super.onTerminate();
		// Pending state is flushed before hasChangeEvents is checked, so changes made by the flush
		// are included in the final applyChanges call.
		GameController.instance().flushPendingStateChanges();
		if (GameContext.instance().hasChangeEvents()) {
			StormApi.instance().applyChanges(null);
		}
	}

	@Override
	public void loadSound() {
		super.loadSound();

		//new sound: main menu
		toolsSlideSound = soundPool.load(this, R.raw.action_menu_slide_in, 1);
		loadedSounds.put("action_menu_slide_in", toolsSlideSound);
		menuSlideOutSound = soundPool.load(this, R.raw.main_menu_slide_out, 1);
		loadedSounds.put("main_menu_slide_out", menuSlideOutSound);		
		menuSlideInSound = soundPool.load(this, R.raw.main_menu_slide_in, 1);
		loadedSounds.put("main_menu_slide_in", menuSlideInSound);
		menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);
		loadedSounds.put("main_menu_flip", menuFlipOverSound);
		// Turned on only after every load call has been issued; canPlaySound requires this flag.
		ConfigManager.instance().turnOn("SOUNDS_LOADED");
	}

	@Override
	public void completed(Object o) {};

	@Override
	public void login() {
		StormApi.instance().login(this, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap callResult) {
				completedLoginApiCall(callResult);
			}
		});
	}

	public void completedLoginApiCall(StormHashMap callResult) {

		ViewUtil.setProcessing(false);
		GameContext.instance().updateLoginTime();

		// Both fields are set before processing, so processLoginResponseIfReady can later replay
		// the same reply once offlineCachePopulated becomes true.
		apiCallCompleted = true;
		loginCallResult = callResult;
		processLoginResponse(callResult);
	}

	public void processLoginResponse(StormHashMap callResult) {
		if (callResult == null || !StormApi.callSucceeded(callResult)) {
			return;
		}
		// A reply with success false is a server-side login failure.
		if (!callResult.getBoolean("success")) {
			showConnectionError("Login Failed");
			return;
		}

		GameContext context = GameContext.instance();
		// A system data version that differs from the one saved in preferences means the freshly
		// downloaded data becomes the new offline cache. A matching version means the items, slots
		// and quests come from disk instead.
		if (!context.systemDataVersion.equals(preferences.getString("systemDataVersion", "")) ) {
			markTime("start writing offline JSON cache");
			context.cachedSystemDataVersion = context.systemDataVersion;
			context.cachedItems = context.items;
			context.cachedCategorySlots = context.categorySlots;
			context.cachedQuests = context.quests;
			try {
				boolean isWriteSuccessful = GameContextOfflineCacheManager.instance().writeJsonToDisk(StormApi.instance().cachedJsonString);
				StormApi.instance().cachedJsonString = null;
                SharedPreferences.Editor editor = preferences.edit();
                // The editor's putString and commit run while holding a lock on the preferences
                // object.
                synchronized(preferences) {
        			// If the disk write fails, "0" is saved instead of the version kept with the
        			// JSON, so the saved value does not claim a cache that was never written.
        			editor.putString("systemDataVersion", isWriteSuccessful ? StormApi.instance().cachedSystemDataVersion : "0");
        			StormApi.instance().cachedSystemDataVersion = null;
                                editor.commit();
                }
			}
			catch (Exception e) {
				Log.d("Storm8", e.toString(), e.getCause());
			}
			markTime("finish writing offline JSON cache");
		}
		else {
			//load cached data.
			markTime("start reading offline JSON cache");
			StormHashMap cachedData = GameContextOfflineCacheManager.instance().readJsonFromDisk();
			populateCachedData(cachedData);
			System.gc();
			markTime("end reading offline JSON cache");
			//Populate from cached data in case items or quests didn't come down in this request
			if (context.items == null) {
				context.items = context.cachedItems;
			}
			if (context.categorySlots == null) {
				context.categorySlots = context.cachedCategorySlots;
			}
			if (context.quests == null) {
				context.quests = context.cachedQuests;
			}
			// Quests may stay null, but missing items or category slots stop the login before the
			// game is loaded or hasLoaded is set.
			if (context.items == null || context.categorySlots == null) {
				showConnectionError("Prefetch Failed");
				return;
			}
		}

		context.processTaskQueue();
		isNetworkAlive = true;

		AppConstants appConstants = context.appConstants;
		appConstants.googleAnalyticsAccountId.length();

		// set the camera slope each time the player logs in
		DriveEngine.currentScene.camera.cameraSlope = appConstants.cameraSlope();
		final GameController gc = GameController.instance();		
		final AppBase base = this;
		// An empty sender id from the server is replaced by a fixed fallback before registration.
		String senderText = callResult.getString("c2dmSenderId");
		if (senderText.length() == 0) {
			senderText = "c2dm@sender.example";
		}
		final String c2dmSenderIdFinal = senderText;
		// C2DM registration runs on its own thread. The device token is sent to the server only
		// when registration returns a non-empty string.
		new Thread() {
			public void run() {
				String deviceToken = C2DMBaseReceiver.registerC2DM(base, c2dmSenderIdFinal);
				if (deviceToken != null && deviceToken.length() > 0) {
					StormApi.instance().setDeviceToken(deviceToken, null);
				}
			}
		}.start();
		
		// The game activity is set up and the game loaded only on the first successful login.
		// Later logins skip straight to the controller's own login handling.
		if (!hasLoaded) {
			hasLoaded = true;			
			CallCenter.getGameActivity().initialize();
			GameController.instance().loadGame();
			if(CallCenter.getGameActivity().isActive()){
				GameController.instance().gameResumed();
			}
		}		
		gc.processLoginResponse(callResult);
		QuestManager.instance().setBlockNotifications(false);
	}

	/**
	 * Does nothing until a login has set isNetworkAlive.
	 */
	public void saveFarmStateToServer() {
		if (!isNetworkAlive) {
			return;
		}
		long nowTime = System.currentTimeMillis() / 1000;
        int changeEventSyncInterval = GameContext.instance().appConstants.changeEventSyncInterval;
		// With no queued changes the clock is reset, so the interval is counted from the last idle
		// moment. With syncTime 100, an interval of 30 and a current time of 131, 130 < 131 and
		// the changes are sent.
		if (!GameContext.instance().hasChangeEvents()) {
			syncTime = nowTime;
		}
		else if( syncTime+changeEventSyncInterval < nowTime) {
			syncTime = nowTime;
			// The drive star's billboards are marked as sent before the request goes out; the
			// response handler subtracts their cash values.
			InteractiveReward.instance().interactiveRewardDriveStar().markAsSentToServer();
			StormApi.instance().applyChanges(new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap callResult) {
					receiveSaveFarmStateResponse(callResult);
				}
			});
		}
	}

	public void receiveSaveFarmStateResponse(StormHashMap callResult) {
		if (!StormApi.callSucceeded(callResult)) {
			return;
		}
		// On failure, a connection error shows the connection dialog and any other failure shows
		// the out-of-sync dialog. Both paths then complete the tutorial.
		if (!callResult.getBoolean("success")) {
			if (callResult.getBoolean("connectionError")) {
				showConnectionError("Call Error");
			}
			else {
				DialogManager.instance().showDialog(currentActivity(), "dialogOutOfSync");
			}
            TutorialParser.instance().complete();
		}
		else if (!GameContext.instance().hasChangeEvents()) {
			UserInfo userInfo = GameContext.instance().userInfo;
			userInfo.favorAmount = (int)callResult.getFloat("favorAmount");

			userInfo.cash =  callResult.getInt("cash");
			// Cash from billboards already sent to the server is subtracted from the server's
			// figure. For example, server cash 500 and one sent cash billboard worth 20 gives 480.
			if (ANIMAL_STORY()) {
				StormHashMap rewardBillboards = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;
				for (String key : rewardBillboards.keySet()) {
					List<RewardBillboardPrimitive> billboards = (List<RewardBillboardPrimitive>) rewardBillboards.getArray(key);
					for (RewardBillboardPrimitive billboard : billboards) {
						if (billboard.sentToServer && billboard.rewardType == InteractiveReward.RewardType.Cash) {
							userInfo.cash -= billboard.value;
						}
					}
				}
			}
			userInfo.groupSize =  callResult.getInt("groupSize");

			if (RPG_STORY()) {
				userInfo.experience = callResult.getInt("experience");
			}
			GameController.instance().handleSaveFarmStateResponse(callResult);
			// The water mask is a list of "x,z" pairs separated by semicolons. "3,4;5,6" flags the
			// cells at server points (3,4) and (5,6). An empty string splits to one empty piece
			// with fewer than two tokens, so it is skipped.
			String serializedCells = callResult.getString("waterMask");
			String[] cellStrings = serializedCells.split(";");
			Board board = GameContext.instance().board;
			for (String cellString : cellStrings) {
				String[] tokens = cellString.split(",");
				if (tokens.length < 2)
					continue;
				int x = Integer.parseInt(tokens[0]);
				int z = Integer.parseInt(tokens[1]);
				Vertex vertex = Vertex.make();
				// Server coordinates are converted to board space through Vertex before the ground
				// flags are set and the cell is looked up.
				vertex.setWithServerPoint(x, 0.0f, z);
				board.setGroundFlags((int)(vertex.x), (int)(vertex.z));

				Cell cell = board.getCell(vertex);
				if (cell != null) {
					// flag the cell listed in the water mask
					cell.flags |= 1;
					cell.refreshView();
				}
			}
		}
	}

	/**
	 * Starts at most one timer. It first fires after 2000 ms, then every 2000 ms, and each tick
	 * runs showDialogOnLogin on the UI thread.
	 */
	private void startTimer() {
		if (dialogTimer == null){
			dialogTimer = new Timer("dialogTimerOnLogin");
			dialogTimer.scheduleAtFixedRate(new TimerTask() {
				public void run(){
					runOnUiThread(new Runnable() {
						public void run(){
							showDialogOnLogin();	
						}
					});

				}
			}, 2000, 2000);
		}
	}
	private void cancelTimer() {
		if (dialogTimer != null){
			dialogTimer.cancel();
			dialogTimer = null;
		}
	}

	@Override
	public void  showDialogOnLogin() {

		//first move any new mandatory notices into pendingMandatoryNotices
		synchronized (pendingMandatoryNotices) {
			if (GameContext.instance().mandatoryNotices != null) {
				pendingMandatoryNotices.addAll(GameContext.instance().mandatoryNotices);
				GameContext.instance().mandatoryNotices = null;
			}
		}
		synchronized (showingDialog) {
			if (showingDialog) {
				return;
			}
			//check if it is the first time to show dialog
			if (0.00 == firstCallTime){
				firstCallTime = System.currentTimeMillis();
				startTimer();
				return;
			}
			//if not the first time to come in, see if it already passed 2 seconds
			double currentTime = System.currentTimeMillis();
			double timeGap = currentTime - firstCallTime;
			if (timeGap < 2000) {
				return;
			}
			showingDialog = true;
		}

		final LoginInfo loginInfo = GameContext.instance().loginInfo;
		//3 kinds of dialog: daily login bonus, ads dialog, mandatory notice
		if (!(loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0) &&
				!(GameContext.instance().ads != null && GameContext.instance().ads.getDictionary("dialog") !=null && GameContext.instance().ads.getDictionary("dialog").getArray("ads") !=null && !GameContext.instance().ads.getDictionary("dialog").getArray("ads").isEmpty()) &&
				pendingMandatoryNotices.isEmpty()) {
			synchronized (showingDialog) {
				showingDialog = false;
				cancelTimer();
			}

			return;
		}

		//check if the screen is transitioning
		if (S8ActivityBase.isInternalActivityTransition() || ViewUtil.showingOverlay() || currentActivity() != CallCenter.getGameActivity() ||
				CallCenter.getGameActivity().mode != 0) {
			//if timer is already started, just wait for next loop
			startTimer();
			synchronized (showingDialog) {
				showingDialog = false;
			}

			return;
		}

		// Priority is daily bonus first, then one ad dialog, then one pending notice; each run
		// shows at most one of them.
		if (loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0) {
			DailyBonusView dailyBonusView = new DailyBonusView(instance().currentActivity(), loginInfo);
			dailyBonusView.show();
			// Zeroing bonusCash stops the bonus dialog from showing again on later ticks.
			loginInfo.bonusCash = 0;
			QuestManager.instance().updateDailyBonusCount();

			synchronized (showingDialog) {
				showingDialog = false;
			}

			return;

		}


		if (GameContext.instance().ads != null) {
			StormHashMap dialogMap = (StormHashMap) GameContext.instance().ads.get("dialog");
			if (dialogMap != null) {
				ArrayList<PromotionAdDialog> adDialogs = (ArrayList<PromotionAdDialog>) dialogMap.get("ads");
				if (adDialogs != null && !adDialogs.isEmpty()) {
					boolean adShown = false;
					// Ads that are not ready are skipped, and the first ready one is shown.
					for (PromotionAdDialog adModel : adDialogs) {
						if (!adModel.isReady()){
							continue;
						}
						PromotionAdDialogView adDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), adModel );							
						adDialog.refresh();
						adDialog.show();							
						//show one at a time
						adShown = true;
						break;
					}
					if (adShown) {
						// After one ad is shown, the whole ad list is cleared, so no other ads
						// appear during this login.
						adDialogs.clear();

						//if not empty, start timer again
						if (!pendingMandatoryNotices.isEmpty()) {
							startTimer();
						}
						synchronized (showingDialog) {
							showingDialog = false;
						}

						return;							
					}
				}
			}
		}

		//pendingMandatoryNotices is not empty, display the first one
		if (pendingMandatoryNotices.size() > 0){
			// Notices are shown in arrival order, one per run. Sale and gift-sale notices are
			// shown only when Android Market product infos are present; otherwise they are removed
			// without being shown.
			Object notice = pendingMandatoryNotices.remove(0);

			if(notice instanceof AnnouncementNotice){
				AnnouncementNotice announcementNotice = (AnnouncementNotice)notice;				
				AnnouncementDialogView announcementDialogView = new AnnouncementDialogView(currentActivity(), announcementNotice);
				announcementDialogView.show();
			}
			else if (notice instanceof MandatoryNotice) {
				MandatoryNotice mandatoryNotice = (MandatoryNotice)notice;
				// A notice whose text is empty, or that has no button, goes to
				// showMandatoryDialog. Only a notice with both text and a button uses a
				// MessageDialogView.
				if (mandatoryNotice.text !=null && mandatoryNotice.text.length() > 0){
					if (!mandatoryNotice.hasButton) {							
						showMandatoryDialog(mandatoryNotice);
					} else {
						MessageDialogView pendingMessageDialogView= MessageDialogView.getView(currentActivity(), "header_success.png", mandatoryNotice.text, mandatoryNotice.buttonText,
								mandatoryNotice.buttonImage, mandatoryNotice.action);
						pendingMessageDialogView.show();
					}
				}
				else
				{
					showMandatoryDialog(mandatoryNotice);
				}
			}
			else if(GameContext.instance().androidMarketProductInfos !=null && !GameContext.instance().androidMarketProductInfos.isEmpty())
			{
				if (notice instanceof SaleNotice) {
					SaleNotice saleNotice = (SaleNotice)notice;
					SaleDialogView saleDialogView = new SaleDialogView(currentActivity(), saleNotice);
					saleDialogView.show();
				}
				else if(notice instanceof GiftSaleNotice) {
					GiftSaleNotice giftSaleNotice = (GiftSaleNotice)notice;										
					GiftSaleDialogView giftSaleDialogView = new GiftSaleDialogView(currentActivity(), giftSaleNotice);
					giftSaleDialogView.show();
				}
			}

		}

		//if not empty,start the timer
		if (pendingMandatoryNotices.isEmpty()) {
			cancelTimer();
		}
		else {
			startTimer();
		}
		synchronized (showingDialog) {
			showingDialog = false;
		}

	}

	public static SharedPreferences preferences() {
		return AppBase.instance().preferences;
	}

	public static void printInfo(String logText) {
	}

	/**
	 * Returns the decimal millisecond clock without its first seven digits; for example
	 * "1234567890123" gives "890123".
	 */
	public static String getTime() {
		long totalTime = System.currentTimeMillis();
		String ts = String.valueOf(totalTime);
		return ts.substring(7);
	}

	@Override
	public void postRegisterGameActivity(S8ActivityBase gameActivity) {

		CallCenter.registerBackgroundActivity(gameActivity);
	}

	@Override
	public Class<?> getBackgroundActivityClass() {

		return GameActivity.class;
	}

	public static void printMemUsage(String logText) {
		Log.d(MEMORY_TAG, logText + " Time: " + getTime() + " Native Heap: " + getMem());
	}

	public static void markTime(String tag) {
		markTime(tag, false);
	}

	// timing output is disabled
	public static void markTime(String tag, boolean resetStart) {

	}
	
	@Override
	public boolean canPlaySound(){
	    // Sounds play only after loadSound has finished issuing its loads, a user is loaded, and
	    // that user has effect sounds enabled.
	    return ((ConfigManager.instance().boolValue("SOUNDS_LOADED"))&&(GameContext.instance().userInfo !=null) && GameContext.instance().userInfo.isEffectsSoundEnabled());
	}

}
