/*
 * Runs a tabbed profile screen where tab buttons build a fresh section view for the current
 * profileId, make it the only child of xibContainer, mark their own tab background as selected and
 * keep it in currentXibView for later refreshes. reset picks the back-button visibility, the exit
 * animation and the opening tab, and runs both from onCreate and whenever setProfileId changes the
 * id. Comment actions and ignoring a gift go through StormApi with callbacks that clear the
 * processing indicator, show the server result through DialogManager and refresh the active
 * section. Static gift and avatar helpers act on whichever activity AppBase reports as current, so
 * other screens can reuse them.
 */
package com.belratix.dolphin.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProfileDetailsView;
import com.belratix.base.Deallocable;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GiftReceiver;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileAchievementView;
import com.belratix.dolphin.view.ProfileCommentsView;
import com.belratix.dolphin.view.ProfileNewsFeedView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class ProfileActivity extends S8Activity {
	public static final String COMMENTS = "comments";
	public static final String NEWSFEED = "newsfeed";
	public static final String PROFILE = "profile";
	public static final String ACHIEVEMENT = "achievement";

	protected ViewGroup xibContainer;
	protected S8AutoResizeButton commentsButton;
	protected S8AutoResizeButton newsfeedButton;
	protected S8AutoResizeButton profileButton;
	protected S8AutoResizeButton achievementButton;
	protected ImageButton backButton;
	protected S8AutoResizeTextView nameHeaderLabel;
	/**
	 * The section view now on screen, or null between a dealloc and its replacement; refresh, the
	 * API callbacks and setAvatar all act on it.
	 */
	protected Refreshable currentXibView;
	public String profileId;
	/**
	 * Exit animation handed to AppBase.jumpToPage by dismissed; reset sets it to slide_left for
	 * the "me" profile and slide_in_to_right for any other id.
	 */
	public int onCloseExitAnimation;
	/**
	 * Holds one of the four section constants and is set by each loader.
	 */
	public String currentSection;
	
	ArrayList<Object> socialList;
	@Override
	protected void onCreate() {
		super.onCreate();

		// The layout must be inflated before any findViewById below, or every lookup returns null.
		setContentView(R.layout.profile_activity);

		nameHeaderLabel = (S8AutoResizeTextView) findViewById(R.id.profile_title);
		xibContainer = (ViewGroup) findViewById(R.id.xib_container);
		backButton = (ImageButton) findViewById(R.id.back_button);
		commentsButton = (S8AutoResizeButton) findViewById(R.id.karma_board_button);
		ViewUtil.addTouchFeedback(commentsButton);
		commentsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCommentsView(v);
			}
		});

		newsfeedButton = (S8AutoResizeButton) findViewById(R.id.my_neighbors_button);
		ViewUtil.addTouchFeedback(newsfeedButton);
		newsfeedButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNewsfeedView(v);
			}
		});

		profileButton = (S8AutoResizeButton) findViewById(R.id.invite_friends_button);
		ViewUtil.addTouchFeedback(profileButton);
		profileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadProfileView(v);
			}
		});

		achievementButton = (S8AutoResizeButton) findViewById(R.id.achievement_button);
		ViewUtil.addTouchFeedback(achievementButton);
		achievementButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAchievementView(v);
			}
		});

		//refresh name:
		UserInfo info = GameContext.instance().userInfo;
		// The header keeps the layout's text unless the user has a non-empty name.
		if(info!= null && info.name != null && info.name.length() > 0)
			((S8AutoResizeTextView)findViewById(R.id.profile_title)).setText(info.name);
		// Runs with whatever profileId was assigned before creation; a null id is not "me", so it
		// takes the non-owner branch.
		reset();
	}

	// extra initialize after profileID has been set up
	public void reset(){
		// findViewById returns null when the layout has no achievement_button, so every use of
		// this button is guarded.
		if (achievementButton != null) {
			if (Achievement.isEnabled())
				achievementButton.setVisibility(View.VISIBLE);
			else
				achievementButton.setVisibility(View.INVISIBLE);
		}

		// save the onCloseExitAnimation;
		if ("me".equals(profileId)) {
			// The constant-first equals also handles a null profileId, which lands in the else
			// branch.
			backButton.setVisibility(View.VISIBLE);
			onCloseExitAnimation = R.anim.slide_left;
		} else {
			backButton.setVisibility(View.INVISIBLE);
			onCloseExitAnimation = R.anim.slide_in_to_right;
		}
		// RPG and Dragon builds always open on the profile tab. Other builds open on comments only
		// when the user has a name. Missing userInfo counts as having no name.
		if (AppBase.RPG_STORY() || AppBase.DRAGON_STORY()) {
			loadProfileView(null);
		} else {
			UserInfo userInfo = GameContext.instance().userInfo;
			String userName = userInfo != null ? userInfo.name : null;
			if (userName != null && userName.length() > 0)
				loadCommentsView(null);
			else
				loadProfileView(null);
		}
	}

	public String profileId() {
		return profileId;
	}

	/**
	 * Rerunning reset rebuilds the opening tab for the new id instead of leaving the old profile's
	 * section on screen.
	 */
	public void setProfileId(String newId) {
		profileId = newId;
		reset();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	@Override
  public void refresh() {
    // The name is re-read on every call because other screens can change userInfo while this one
    // is paused.
    UserInfo info = GameContext.instance().userInfo;
    if (info != null && info.name != null && info.name.length() > 0)
      nameHeaderLabel.setText(info.name);
    
    if (currentXibView != null)
    	currentXibView.refresh();
  }

	/**
	 * currentSection changes before the userInfo check, so without userInfo the section is
	 * recorded but the previous view stays in place.
	 */
	public void loadCommentsView(View v) {
		currentSection = COMMENTS;
		if (GameContext.instance().userInfo != null) {
			// The new view is built before the container is cleared, so a constructor exception
			// leaves the old section showing.
			Refreshable xibView = new ProfileCommentsView(this, profileId);
			xibContainer.removeAllViews();
			xibContainer.addView((View) xibView);
			commentsButton.setBackgroundResource(R.drawable.dialog_tab_profile_comments_selected);
			newsfeedButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_newsfeed"));
			profileButton.setBackgroundResource(R.drawable.dialog_tab_profile);
			if (achievementButton != null)
				achievementButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_achievements"));
			// deallocCurrentView deallocs whatever the field holds and then nulls it, so it must
			// run before the field takes the new view, or the new view would be the one released.
			deallocCurrentView();
			currentXibView = xibView;
			currentXibView.refresh();
		}
	}

	public void loadNewsfeedView(View v) {
		currentSection = NEWSFEED;
		Refreshable xibView = new ProfileNewsFeedView(this, profileId);
		xibContainer.removeAllViews();
		xibContainer.addView((View) xibView);
		commentsButton.setBackgroundResource(R.drawable.dialog_tab_profile_comments);
		newsfeedButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
		profileButton.setBackgroundResource(R.drawable.dialog_tab_profile);
		if (achievementButton != null)
			achievementButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_achievements"));
		deallocCurrentView();
		currentXibView = xibView;
		currentXibView.refresh();
	}

	/**
	 * The class is loaded by name; if it is missing or its (Context, String) constructor fails,
	 * the error is logged and the method returns before touching the container or tabs. On success
	 * the section is recorded as NEWSFEED and the newsfeed tab is highlighted.
	 */
	public void loadEquipmentView(View v) {
		// The equipment view only exists in RPG builds, so it is loaded by reflection.
		View xibView;
		try {
			Class<?> clazz = Class.forName("com.belratix.dolphin.rpg.view.ProfileEquipmentView");
			Constructor<?> constructor = clazz.getConstructor(new Class[] { Context.class, String.class });
			xibView = (View) constructor.newInstance(this, profileId);

		} catch (Exception e) {
			Log.e("Storm8", "ProfileActivity: Can not access ProfileEquipmentView class.", e);
			return;
		}
		currentSection = NEWSFEED;
		xibContainer.removeAllViews();

		xibContainer.addView(xibView);
		commentsButton.setBackgroundResource(R.drawable.dialog_tab_profile_comments);
		newsfeedButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_newsfeed_selected"));
		profileButton.setBackgroundResource(R.drawable.dialog_tab_profile);
		if (achievementButton != null)
			achievementButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_achievements"));
		deallocCurrentView();
		// The reflected class must implement Refreshable, or this cast throws.
		currentXibView = (Refreshable) xibView;
		currentXibView.refresh();
	}

	/**
	 * Chooses the view by build and id. In an RPG build, "me" gets ProfileDetailsView and any
	 * other id, such as "123", gets the reflected ProfileDetailsForeignView. Non-RPG builds always
	 * get ProfileDetailsView.
	 */
	public void loadProfileView(View v) {
		View xibView;
		if (AppBase.RPG_STORY()) {
			if ("me".equals(profileId))
				xibView = new ProfileDetailsView(this, profileId);
			else {
				try {
					Class<?> clazz = Class.forName("com.belratix.dolphin.rpg.view.ProfileDetailsForeignView");
					Constructor<?> constructor = clazz.getConstructor(new Class[] { Context.class, String.class });
					xibView = (View) constructor.newInstance(this, profileId);

				} catch (Exception e) {
					Log.e("Storm8", "ProfileActivity: Can not access ProfileDetailsForeignView class.", e);
					// Returning here skips every UI change, so the previous section remains
					// current.
					return;
				}
			}
		} else
			xibView = new ProfileDetailsView(this, profileId);

		currentSection = PROFILE;
		xibContainer.removeAllViews();
		xibContainer.addView(xibView);
		commentsButton.setBackgroundResource(R.drawable.dialog_tab_profile_comments);
		newsfeedButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_newsfeed"));
		profileButton.setBackgroundResource(R.drawable.dialog_tab_profile_selected);
		if (achievementButton != null)
			achievementButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_achievements"));
		deallocCurrentView();
		currentXibView = (Refreshable) xibView;
		currentXibView.refresh();
	}

	public void loadAchievementView(View v) {
		currentSection = ACHIEVEMENT;
		Refreshable xibView = new ProfileAchievementView(this, profileId);
		xibContainer.removeAllViews();
		xibContainer.addView((View) xibView);
		commentsButton.setBackgroundResource(R.drawable.dialog_tab_profile_comments);
		newsfeedButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_newsfeed"));
		profileButton.setBackgroundResource(R.drawable.dialog_tab_profile);
		if (achievementButton != null)
			achievementButton.setBackgroundResource(ResourceHelper.getDrawable("dialog_tab_achievements_selected"));
		deallocCurrentView();
		currentXibView = xibView;
		currentXibView.refresh();
	}

	@Override
	public void onBackPressed() {
		// goBack runs only when ViewUtil.handleBackPressed returns false.
		if (!ViewUtil.handleBackPressed()) {
		    goBack(null);
		}
	}

	public void goBack(View v) {
		 // Returns to the main menu with flip animations, whereas dismissed jumps to GameActivity
		 // with the slide chosen in reset.
		 Intent nextActivity = CallCenter.getActivityIntent(this, "MainMenuActivity");
		 transitToActivity(nextActivity, R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

	void receiveProcessInviteResponse(StormHashMap callResult) {
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(this, callResult);
		// The section is refreshed after the dialog is shown.
		currentXibView.refresh();
	}

	public void dismissed(View v) {
		AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	// ===========comments=========================

	public void postComment(String commentText, String toUserId) {
		// The indicator stays on until the callback reaches postCommentCallResult.
		ViewUtil.setProcessing(true);
		StormApi.instance().postComment(commentText, toUserId, new StormApiRequestDelegate() {

			@Override
			public void apiCalledWithResult(StormHashMap dict) {
				postCommentCallResult(dict);
			}
		});
	}

	void postCommentCallResult(StormHashMap callResult) {
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(this, callResult);
		// A hard refresh happens only if the comments tab is still showing; after a tab switch,
		// the other view is left alone.
		if (currentXibView instanceof ProfileCommentsView) {
			((ProfileCommentsView) currentXibView).hardRefresh();
		}
	}

	public void deleteComment(String commentId) {
		ViewUtil.setProcessing(true);
		StormApi.instance().deleteComment(commentId, new StormApiRequestDelegate() {

			@Override
			public void apiCalledWithResult(StormHashMap dict) {
				deleteCommentCallResult(dict);
			}
		});

	}

	void deleteCommentCallResult(StormHashMap callResult) {
		// Unlike posting, a delete result shows no dialog.
		ViewUtil.setProcessing(false);
		if (currentXibView instanceof ProfileCommentsView)
			((ProfileCommentsView) currentXibView).hardRefresh();
	}

	// ===========gifts=========================
	private static void didReceiveAcceptGiftDelegate(StormHashMap dict, Refreshable currentView) {
		ViewUtil.setProcessing(false);
		S8Activity currentActivity = (S8Activity)AppBase.instance().currentActivity();
		DialogManager.instance().showDialog(currentActivity, dict);
		CallCenter.set("GiftActivity", "recipientAccountId", dict.getInt("senderAccountId")); 
		CallCenter.set("GiftActivity", "onClosePageName", "ProfileActivity");
		CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
		CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
		if(currentView != null)
			currentView.refresh();
	}

	private static void didReceiveIgnoreGiftDelegate(StormHashMap dict, Refreshable currentView) {
		ViewUtil.setProcessing(false);
		S8Activity currentActivity = (S8Activity)AppBase.instance().currentActivity();
		DialogManager.instance().showDialog(currentActivity, dict);
		// Only a news feed view is refreshed after an ignore.
		if (currentView != null && currentView instanceof ProfileNewsFeedView)
			currentView.refresh();
	}

	/**
	 * Acceptance is handed to GiftReceiver. Afterwards only a ProfileActivity or
	 * MessageCenterActivity in front is refreshed.
	 */
	public static void staticAcceptGift(String giftId, Refreshable currentView) {
		GiftReceiver.instance().acceptGift(giftId);
		// refresh
		S8Activity currentActivity = (S8Activity)AppBase.instance().currentActivity();
		if (currentActivity instanceof ProfileActivity) {
			((ProfileActivity) currentActivity).refresh();
		} else if (currentActivity instanceof MessageCenterActivity) {
			((MessageCenterActivity) currentActivity).refresh();
		}
	}

	public void acceptGift(String giftId) {
		staticAcceptGift(giftId, currentXibView);
	}

	public static void staticIgnoreGift(String giftId, Refreshable currentView) {
		// currentView is captured by the callback, so the view that was active at request time is
		// the one refreshed, even if tabs change meanwhile.
		StormApi.instance().ignoreGift(giftId, new StormApiRequestDelegate() {

			@Override
			public void apiCalledWithResult(StormHashMap dict) {
				didReceiveIgnoreGiftDelegate(dict, currentView);
			}
		});
		ViewUtil.setProcessing(true);
	}

	public void ignoreGift(String giftId) {
		staticIgnoreGift(giftId, currentXibView);
	}

	/**
	 * Records a SetAvatar change event stamped with gc.now(), writes the avatar into userInfo at
	 * once so views show it before any sync, refreshes the caller, then updates the player avatar
	 * through GameController.
	 */
	public static void setAvatar(Context context, String avatar) {
		GameContext gc = GameContext.instance();
		ChangeEvent.SetAvatar evt = new ChangeEvent.SetAvatar();
		evt.time = gc.now();
		evt.avatar = avatar;
		gc.addChangeEvent(evt);
		UserInfo ui = gc.userInfo;
		ui.avatar = avatar;
		// For a ProfileActivity only the section view is refreshed, not the name header.
		if (context instanceof ProfileActivity)
			((ProfileActivity) context).currentXibView.refresh();
		else if (context instanceof Refreshable)
			((Refreshable) context).refresh();
		GameController.instance().updatePlayerAvatar();
	}

	public void setAvatar(String avatar) {
		setAvatar(this, avatar);
	}

	/**
	 * The field is nulled even when the view is not Deallocable, so callers always start from an
	 * empty slot.
	 */
	private void deallocCurrentView() {
		if (currentXibView != null && currentXibView instanceof Deallocable)
			((Deallocable) currentXibView).dealloc();

		currentXibView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The section view is released before the container is emptied and dropped.
		deallocCurrentView();
		if(xibContainer != null) {
			xibContainer.removeAllViews();
			xibContainer = null;
		}
	}


}
