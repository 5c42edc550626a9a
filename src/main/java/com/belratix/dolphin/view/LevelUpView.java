/*
 * Shows the level-up dialog. The constructor inflates the layout and both stub variants, caches
 * the views by id and wires the buttons. init then fills up to three "now unlocked" slots (in RPG
 * builds, areas first, then items of the current level) and up to three next-level item slots.
 * init also picks the simple or advanced variant and, where allowed, starts a game-loop timer that
 * rotates two starburst images on each tick. dismiss shows the RPG skill-point dialog when due,
 * tells the tutorial the dialog was seen and removes that timer; tapping an item slot dismisses
 * and opens the market at that item's category.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public class LevelUpView extends TutorialDialogView {
	/**
	 * Starburst images picked in init from whichever variant is visible. Both must be non-null for
	 * the timer to start, because sunburstRotationAnimation dereferences them on every tick.
	 */
	ImageView currentSB1;
	ImageView currentSB2;
	/**
	 * The timer period is passed as 1/updateInterval, that is 1/150 ≈ 0.00667.
	 */
	static final float updateInterval = 150.0f;
	/**
	 * Kept so dismiss can remove the timer by its name; it stays null when no animation was
	 * started.
	 */
	GameLoopTimerSelector playStarburstAnimationTimer;
	/**
	 * Cumulative angles in degrees. They are reset to 0 when the animation starts and grow without
	 * wrapping.
	 */
	float starburst1Rotation;
	float starburst2Rotation;
	
	View simpleLevelUpView;
	View advanceLevelUpView;
	S8AutoResizeTextView levelLabel;
	S8AutoResizeTextView levelLabel2;
	S8AutoResizeTextView unlockedLabel;
	
	View unlockedItem1View;
	View unlockedItem2View;
	View unlockedItem3View;
	
	S8ImageView unlockedItem1ImageView;
	S8ImageView unlockedItem2ImageView;
	S8ImageView unlockedItem3ImageView;
	
	S8AutoResizeTextView unlockedItem1Label;
	S8AutoResizeTextView unlockedItem2Label;
	S8AutoResizeTextView unlockedItem3Label;
	
	View unlockedNextItem1View;
	View unlockedNextItem2View;
	View unlockedNextItem3View;
	
	S8ImageView unlockedNextItem1ImageView;
	S8ImageView unlockedNextItem2ImageView;
	S8ImageView unlockedNextItem3ImageView;
	
	Button unlockedItem1Button;
	Button unlockedItem2Button;
	Button unlockedItem3Button;
	
	ImageView unlockedItem1CapImageView;
	ImageView unlockedItem2CapImageView;
	ImageView unlockedItem3CapImageView;
	
	ImageView levelUpTextImageView;
	ImageView levelUpStarImageView;
	
	LinearLayout unlockedNextView;
	
	View fbView;
	ImageButton close1;
	View okay;
	View simpleOkay;
	
	public LevelUpView(Context context) {
		super(context);
		
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.level_up_view, this, true);
		
		// Both stubs are inflated when present, so each variant exists from the start and init
		// only switches their visibility. Ids looked up by name through ResourceHelper.getId may
		// be absent from a game's layout, which is why those views are null-checked where they are
		// used.
		ViewStub simpleLevelUpViewStub = (ViewStub)findViewById(ResourceHelper.getId("simple_level_up_view_stub"));
		ViewStub advanceLevelUpViewStub = (ViewStub)findViewById(ResourceHelper.getId("advance_level_up_view_stub"));

		if (simpleLevelUpViewStub != null) {
			simpleLevelUpView = simpleLevelUpViewStub.inflate();
		}
		if (advanceLevelUpViewStub != null) {
			advanceLevelUpView = advanceLevelUpViewStub.inflate();
		}
		
		levelLabel = (S8AutoResizeTextView)findViewById(R.id.level_label);
		levelLabel2 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("level_label2"));
		unlockedLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("unlocked_label"));

		unlockedItem1View = findViewById(ResourceHelper.getId("unlocked_item1_view"));
		unlockedItem2View = findViewById(ResourceHelper.getId("unlocked_item2_view"));
		unlockedItem3View = findViewById(ResourceHelper.getId("unlocked_item3_view"));
		
		unlockedItem1ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_item1_image_view"));
		unlockedItem2ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_item2_image_view"));
		unlockedItem3ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_item3_image_view"));
		
		unlockedItem1Label = (S8AutoResizeTextView)findViewById(R.id.unlocked_item1_label);
		unlockedItem2Label = (S8AutoResizeTextView)findViewById(R.id.unlocked_item2_label);
		unlockedItem3Label = (S8AutoResizeTextView)findViewById(R.id.unlocked_item3_label);
		
		unlockedNextItem1View = findViewById(ResourceHelper.getId("unlocked_next_item_1_view"));
		unlockedNextItem2View = findViewById(ResourceHelper.getId("unlocked_next_item_2_view"));
		unlockedNextItem3View = findViewById(ResourceHelper.getId("unlocked_next_item_3_view"));

		unlockedNextItem1ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_1_image_view"));
		unlockedNextItem2ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_2_image_view"));
		unlockedNextItem3ImageView = (S8ImageView)findViewById(ResourceHelper.getId("unlocked_next_item_3_image_view"));
		
		unlockedItem1Button = (S8AutoResizeButton)findViewById(ResourceHelper.getId("unlocked_item1_button"));
		unlockedItem2Button = (S8AutoResizeButton)findViewById(ResourceHelper.getId("unlocked_item2_button"));
		unlockedItem3Button = (S8AutoResizeButton)findViewById(ResourceHelper.getId("unlocked_item3_button"));
		
		// One shared listener serves all three slot buttons, and the slot is identified by the tag
		// that init sets. A button whose slot received no item gets no tag from this class, and
		// itemButtonTapped ignores a null tag.
		OnClickListener itemButtonClickedListener = new OnClickListener() {					
			public void onClick(View v) {
				itemButtonTapped(v);
			}
		};
		if (unlockedItem1Button != null) {
			unlockedItem1Button.setOnClickListener(itemButtonClickedListener);
		}
		if (unlockedItem2Button != null) {
			unlockedItem2Button.setOnClickListener(itemButtonClickedListener);
		}
		if (unlockedItem3Button != null) {
			unlockedItem3Button.setOnClickListener(itemButtonClickedListener);
		}
		unlockedItem1CapImageView = (ImageView)findViewById(ResourceHelper.getId("unlocked_item1_cap_image_view"));
		unlockedItem2CapImageView = (ImageView)findViewById(ResourceHelper.getId("unlocked_item2_cap_image_view"));
		unlockedItem3CapImageView = (ImageView)findViewById(ResourceHelper.getId("unlocked_item3_cap_image_view"));
		levelUpTextImageView = (ImageView)findViewById(R.id.level_up_text_image_view);
		levelUpStarImageView = (ImageView)findViewById(R.id.level_up_star_image_view);
        
        tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);
		unlockedNextView = (LinearLayout)findViewById(ResourceHelper.getId("unlocked_next_view"));
		fbView = findViewById(R.id.fb_view);
		
		close1 = (ImageButton)findViewById(R.id.close1);
		if (close1 != null) {
			close1.setOnClickListener(new OnClickListener() {				
				public void onClick(View button) {
					close1Pressed(button);
				}
			});
		}
		// okay and simpleOkay both go through dismiss, so the skill-point, tutorial and timer
		// steps run whichever variant is shown.
		okay = findViewById(R.id.okay);
		if (okay != null) {
			okay.setOnClickListener(new OnClickListener() {				
				public void onClick(View button) {
					dismiss();
				}
			});
		}
		simpleOkay = findViewById(ResourceHelper.getId("simple_okay"));
		if (simpleOkay != null) {
			simpleOkay.setOnClickListener(new OnClickListener() {				
				public void onClick(View button) {
					dismiss();
				}
			});
		}

		View facebookButton = findViewById(R.id.facebook_button);
		if (facebookButton != null) {
			facebookButton.setOnClickListener(new OnClickListener() {				
				public void onClick(View button) {
					fbpressed(button);
				}
			});
		}
		
		// init runs last, after every view field has been resolved, because it writes into them.
		init();
		
	}

	/**
	 * Builds the whole dialog state from the user's current level in GameContext. levelLabel and
	 * the three slot views and image views are dereferenced without null checks, so the layout
	 * must provide them.
	 */
	public void init() {
		GameContext gcontext = GameContext.instance();
		AppConstants appConstants = gcontext.appConstants;
		int level = gcontext.userInfo.getLevel();
		
		List<Item> unlockedItems = Item.loadItemsAtLevel(level);
		List<Item> unlockedNextItems = Item.loadItemsAtLevel(level+1);
		int numberOfUnlockedAreaShow = 0;
		List<?> unlockedAreas = null;
		// In RPG builds, areas unlocked at this level take the first slots. The count is
		// min(areas, maxNumberOfUnlockedAreaToShow, 3); for example, 5 areas with a max of 2 gives
		// 2. If any reflective step throws, the count stays 0 and items may use all three slots.
		if (AppBase.RPG_STORY()) {
			// RPG-only classes are resolved by reflection since they are absent in other games
			try {
				Class<?> objClass = Class.forName("com.belratix.app.model.UserAreaManager");
				Method method = objClass.getMethod("instance");
				Object userAreaManagerObj = method.invoke(null);
				method = objClass.getMethod("listOfAreaAtLevel", new Class[] {int.class});
				unlockedAreas = (List<?>) method.invoke(userAreaManagerObj, level);
	
				int maxNumberOfUnlockedAreaToShow = gcontext.appConstants.getClass().getField("maxNumberOfUnlockedAreaToShow").getInt(gcontext.appConstants);
				numberOfUnlockedAreaShow = Math.min(Math.min(unlockedAreas.size(), maxNumberOfUnlockedAreaToShow), 3);
			} catch (Exception e) {
				Log.e("Storm8", "LevelUpView: UserAreaManager not available for RPG Games. Fix it", e);
			}
		}
		// Items fill the slots that areas left. With 2 areas and 4 items this gives min(3-2, 4) =
		// 1 item slot; with no areas and 1 item, slot 0 shows the item and slots 1 and 2 are
		// hidden.
		int numberOfUnlockedItemShow = Math.min(3 - numberOfUnlockedAreaShow, unlockedItems.size());
		
		levelLabel.setText(String.valueOf(level));
		if (levelLabel2 != null) {
			levelLabel2.setText(String.valueOf(level));
		}
			
		// Parallel arrays indexed by slot 0..2, so one loop can drive the three fixed slots.
		View [] nowViews = new View []{unlockedItem1View, unlockedItem2View, unlockedItem3View};
		S8ImageView [] nowImageViews = new S8ImageView []{unlockedItem1ImageView, unlockedItem2ImageView, unlockedItem3ImageView};
		S8AutoResizeTextView [] nowLabels = new S8AutoResizeTextView []{unlockedItem1Label, unlockedItem2Label, unlockedItem3Label};
		Button [] nowButtons = new Button [] {unlockedItem1Button, unlockedItem2Button, unlockedItem3Button};
		ImageView [] nowCapImages = new ImageView [] {unlockedItem1CapImageView, unlockedItem2CapImageView, unlockedItem3CapImageView};
		
		View [] nextViews = new View []{unlockedNextItem1View, unlockedNextItem2View, unlockedNextItem3View};
		S8ImageView [] nextImageViews = new S8ImageView []{unlockedNextItem1ImageView, unlockedNextItem2ImageView, unlockedNextItem3ImageView};
		
		for (int i = 0;i < 3; i++) {
			// POPULATE NOW ITEMS
			if (i < numberOfUnlockedAreaShow) {
				// Area slots are reached only when numberOfUnlockedAreaShow > 0, which only the
				// RPG branch can set. A failure here leaves that slot in its layout's default
				// state.
				if (AppBase.RPG_STORY()) {
					try {
						Object areaObj = unlockedAreas.get(i);
						Class<?> objClass = Class.forName("com.belratix.dolphin.rpg.model.Area");
						final int areaId = objClass.getField("id").getInt(areaObj);
						String areaName = objClass.getField("name").get(areaObj).toString();
						
						nowViews[i].setVisibility(View.VISIBLE);
						nowImageViews[i].setImageUrl(ImageUtilExtensions.areaSmallImageUrlWithAreaId(areaId));
						if (nowLabels[i] != null) {
							nowLabels[i].setText(areaName);
							nowLabels[i].setVisibility(View.VISIBLE);
						}
						nowImageViews[i].setVisibility(View.VISIBLE);
						ScreenMetrics.adjustTextSizeToFitString(nowLabels[i], 100, areaName, 13);
					} catch (Exception e) {
						Log.e("Storm8", "LevelUpView: Area class not available for RPG Games. Fix it", e);
					}
				}
			} else if (i < (numberOfUnlockedAreaShow + numberOfUnlockedItemShow)) {
				// Slot i maps to unlockedItems[i - areas]; with 1 area, slot 1 shows item 0 and
				// slot 2 shows item 1.
				Item item = unlockedItems.get(i-numberOfUnlockedAreaShow);
				nowViews[i].setVisibility(View.VISIBLE);
				nowImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
				if (nowLabels[i] != null) {
					nowLabels[i].setText(item.name);
					nowLabels[i].setVisibility(View.VISIBLE);
					ScreenMetrics.adjustTextSizeToFitString(nowLabels[i], 100, item.name, 13);
				}
				nowImageViews[i].setVisibility(View.VISIBLE);
				
				// Item slots show levelUpTextImageView and empty slots hide it, in turn. Its final
				// state therefore comes from the last slot in the loop that held an item or was
				// empty.
				if (levelUpTextImageView != null) {
					levelUpTextImageView.setVisibility(View.VISIBLE);
				}
				
				if (nowButtons[i] != null) {
					// The item index is stored as a string; itemButtonTapped parses it back.
					nowButtons[i].setTag(String.valueOf(i-numberOfUnlockedAreaShow));
				}
				// The cap image is shown only when BoardManager reports a positive limitIncrease
				// for the item; zero or a negative value hides it.
				if (nowCapImages[i] != null) {
					if (BoardManager.instance().limitIncrease(item) > 0) {
						nowCapImages[i].setVisibility(View.VISIBLE);
					} else {
						nowCapImages[i].setVisibility(View.INVISIBLE);
					}
				}
			} else {
				nowViews[i].setVisibility(View.INVISIBLE);
				if (nowLabels[i] != null) {
					nowLabels[i].setVisibility(View.INVISIBLE);
				}
				nowImageViews[i].setVisibility(View.INVISIBLE);
				
				if (levelUpTextImageView != null) {
					levelUpTextImageView.setVisibility(View.INVISIBLE);
				}
			}
			
			// POPULATE NEXT ITEMS
			if (unlockedNextView != null) {
				// Next-level slots are filled only when the layout has unlockedNextView. The first
				// three items of level+1 are shown and any beyond that are not.
				if (i < unlockedNextItems.size()) {
					Item nextItem = unlockedNextItems.get(i);
					
					nextViews[i].setVisibility(View.VISIBLE);
					nextImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(nextItem.imagePath));
					nextImageViews[i].setVisibility(View.VISIBLE);
				} else {
					nextViews[i].setVisibility(View.INVISIBLE);
					nextImageViews[i].setVisibility(View.INVISIBLE);
				}
			}		
		}
		
		// Cleared first so that a failed lookup below leaves them null and the animation is
		// skipped, rather than run on stale views.
		this.currentSB1 = null;
		this.currentSB2 = null;
		
		// The advanced variant (starbursts 1 and 2) is chosen when the next level unlocks at least
		// one item, and the simple one (starbursts 3 and 4) otherwise. Nothing here runs unless
		// both stubs were inflated.
		if (this.simpleLevelUpView != null && this.advanceLevelUpView != null) {
			if (unlockedNextItems.size() > 0) {
				this.simpleLevelUpView.setVisibility(View.INVISIBLE);
				this.advanceLevelUpView.setVisibility(View.VISIBLE);
				
				this.currentSB1 = (ImageView)this.advanceLevelUpView.findViewById(ResourceHelper.getId("background_starburst_1"));
				this.currentSB2 = (ImageView)this.advanceLevelUpView.findViewById(ResourceHelper.getId("background_starburst_2"));
			} else {
				this.simpleLevelUpView.setVisibility(View.VISIBLE);
				this.advanceLevelUpView.setVisibility(View.INVISIBLE);
				
				this.currentSB1 = (ImageView)this.simpleLevelUpView.findViewById(ResourceHelper.getId("background_starburst_3"));
				this.currentSB2 = (ImageView)this.simpleLevelUpView.findViewById(ResourceHelper.getId("background_starburst_4"));
			}
			
			if (this.currentSB1 != null && this.currentSB2 != null) {
				// Rotation runs in every game except CREATURE_STORY, where it also requires
				// isHighEndDevice() to be non-zero.
				if ((!RootAppBase.CREATURE_STORY()) || (GameContext.instance().isHighEndDevice() != 0)) {
					this.playStarburstAnimation();
				}
			}
		}
		if (unlockedLabel != null) {
			if (unlockedNextItems.size() > 0) {
				unlockedLabel.setText("Items unlocked at next level:");
				unlockedLabel.setVisibility(View.VISIBLE);
			} else {
				unlockedLabel.setVisibility(View.INVISIBLE);
			}
		}
		
		AppBase.instance().playSound("level_up");
		
		if (this.okay != null) {
			this.okay.setVisibility(View.VISIBLE);
		}
		
		if (this.fbView != null) {
			this.fbView.setVisibility(View.INVISIBLE);
		}
		
		// setupForTutorial relies on tutorialArrowImageView, which the constructor sets.
		setupForTutorial();
	}
	
	public void fbpressed(View sender) {
	}
	
	/**
	 * Records a counter change event before closing; at level 12 the payload is
	 * "levelUp::12:dialogSame:close".
	 */
	public void close1Pressed(View sender) {
		GameContext gcontext = GameContext.instance();
		ChangeEvent.Counter event = new ChangeEvent.Counter();
		event.time = gcontext.now();
		event.payload = String.format("levelUp::%d:dialogSame:close", gcontext.userInfo.getLevel());
		gcontext.addChangeEvent(event);
		this.dismiss();
	}
	
	public void fbDone(Integer result) {
		this.dismiss();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void dismiss() {
		// In RPG builds, the skill-point dialog is created by reflection and shown once the level
		// reaches minLevelToShowSkillPoints. Any failure is only logged, so closing still goes
		// ahead.
		if (AppBase.RPG_STORY()) {
			GameContext gcontext = GameContext.instance();
			try {
				int minLevelToShowSkillPoints = gcontext.appConstants.getClass().getField("minLevelToShowSkillPoints").getInt(gcontext.appConstants);
				if (gcontext.userInfo.getLevel() >= minLevelToShowSkillPoints) {
					Class c = Class.forName("com.belratix.dolphin.rpg.view.SkillPointsDialogView");
					Constructor cons;
			    	cons = c.getConstructor(Context.class);
			    	View spdView = (View) cons.newInstance(AppBase.instance().currentActivity());
			    	Method method = c.getMethod("show");
			    	method.invoke(spdView);
				}
			} catch (Exception e) {
				Log.e("Storm8", "error in LevelUpView.dissmiss()", e);
			}
		}
		
		// Every close path ends here, so the tutorial is always told the dialog was seen. Timer
		// removal uses the stored timer's name, so only the timer started by
		// playStarburstAnimation is affected.
		TutorialParser.instance().leveledUpViewed();
		super.dismiss();
		
		if (this.playStarburstAnimationTimer != null) {
			GameController.instance().removeGameLoopTimerSelector(this.playStarburstAnimationTimer.name);
		}
	}

	public void setupForTutorial() {
		// The arrow is shown and flashed only while the user is in the tutorial, and
		// itemButtonTapped ignores taps in that state.
		if (this.tutorialArrowImageView != null) {
			if (TutorialParser.instance().isUserInTutorial()) {
				this.tutorialArrowImageView.setVisibility(View.VISIBLE);
				TutorialParser.flashArrow(this.tutorialArrowImageView, 20.5f);
			} else {
				this.tutorialArrowImageView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	protected void playStarburstAnimation() {		
		this.starburst1Rotation = 0.0f;
		this.starburst2Rotation = 0.0f;
		
		// Registers a selector named "LevelUpView.playStarburstAnimation" with the game
		// controller, passing 1.0f/updateInterval ≈ 0.00667 and true. dismiss removes it by that
		// name.
		this.playStarburstAnimationTimer = GameLoopTimerSelector.timerSelector("LevelUpView.playStarburstAnimation", new Runnable() { public void run() { sunburstRotationAnimation(); } }, 0.0, 1.0f/updateInterval, true);
		GameController.instance().addGameLoopTimerSelector(this.playStarburstAnimationTimer);
	}

	/**
	 * On each tick, starburst 1 turns +1 degree and starburst 2 turns -0.5 degree around its
	 * center, from the previous angle to the new one over 6 ms. A full turn takes 360 ticks for
	 * the first and 720 for the second, in opposite directions.
	 */
	protected void sunburstRotationAnimation()
	{
		float starburst1RotationFrom = this.starburst1Rotation;
		float starburst2RotationFrom = this.starburst2Rotation;
		
		this.starburst1Rotation += 1.0f;
		this.starburst2Rotation -= 0.5f;
		
		RotateAnimation rot1 = new RotateAnimation(starburst1RotationFrom, this.starburst1Rotation,
			Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
		
		RotateAnimation rot2 = new RotateAnimation(starburst2RotationFrom, this.starburst2Rotation,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		rot1.setDuration(6);
		rot2.setDuration(6);
		
		this.currentSB1.startAnimation(rot1);
		this.currentSB2.startAnimation(rot2);
	}

	/**
	 * Ignored while the user is in the tutorial or when the tapped slot holds no item. Otherwise it closes the dialog and opens the
	 * market at the tapped item's category and subcategory.
	 */
	protected void itemButtonTapped(View button) {
		if (!TutorialParser.instance().isUserInTutorial() && button.getTag() != null) {
			this.dismiss();
			
			// The level is read after dismiss, and unlockedItems is reloaded for that level so
			// that the tag indexes the same list init used.
			int level = GameContext.instance().userInfo.getLevel();			
			int index = Integer.parseInt(String.valueOf(button.getTag()));
			List<Item> unlockedItems = Item.loadItemsAtLevel(level);
			int numberOfUnlockedAreaShow = 0;
			
			// The tag already holds the index into unlockedItems, because init subtracted the area
			// count. Subtracting this local 0 leaves it unchanged, so tag "1" selects item 1.
			Item item = unlockedItems.get(index-numberOfUnlockedAreaShow);
			// CallCenter stores the category and subcategory for MarketActivity before jumpToPage
			// opens it with the slide_up animation.
			CallCenter.set("MarketActivity", "currentCategory", item.category);
			CallCenter.set("MarketActivity", "currentSubcategory", item.subcategory);
			
			AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, 0);
		}
	}
}
