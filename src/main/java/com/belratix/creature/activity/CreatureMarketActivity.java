/*
 * Specializes the shared market screen for this game. It picks which subcategory tab strip to
 * show, fills the item list for a category and subcategory, chooses a view class for each item
 * from level, unlock state and board limits, and routes cash and favor-point purchases. onCreate
 * binds the views. refresh and refreshForCategoryHelper call prepareTabsBasedOnCurrentCategory
 * before the base class, so subcategoryButtons and numberOfSubcategoryButtons match the visible
 * strip when the base code reads them. Purchases go through the static buyItemWithSuccessSound,
 * which keeps the sound name in a static field that is read when the server response arrives.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8ImageButton;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.view.CreatureCitizenMarketItemView;
import com.belratix.creature.view.CreatureLockedItemView;
import com.belratix.creature.view.CreatureMarketItemView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.CrateItemView;
import com.belratix.dolphin.view.MarketMasteryItemView;
import com.belratix.dolphin.view.MarketOfferItemView;
import com.belratix.dolphin.view.PackItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Most state (currentCategory, currentSubcategory, currentItemList, subcategoryButtons, the
 * tutorial arrows) lives in MarketActivityBase; this class reads and rewrites those fields.
 */
public class CreatureMarketActivity extends MarketActivityBase 
{	
	/**
	 * The fixed strip of four subcategory buttons, used for categories other than 1 and 4 when
	 * there is no flexible tab view.
	 */
	private View categoryTabView;
	/**
	 * When the layout has this scroll view, every category gets tabs built at runtime instead of a
	 * fixed strip.
	 */
	protected HorizontalScrollView categoryFlexibleTabView;

	private View categoryEightTabView;
	/**
	 * Container that receives the tab buttons created in prepareTabsForSubcategories.
	 */
	private LinearLayout categoryFlexibleTabListView;
	// The '8 tab view' is for categories with 7 subcategories (+ the 'all' button).
	
	private S8ImageButton subcategoryEightAllButton;
	private S8ImageButton subcategoryEight1Button;
	private S8ImageButton subcategoryEight2Button;
	private S8ImageButton subcategoryEight3Button;
	private S8ImageButton subcategoryEight4Button;
	private S8ImageButton subcategoryEight5Button;
	private S8ImageButton subcategoryEight6Button;
	private S8ImageButton subcategoryEight7Button;
	/**
	 * Holds the "all" image in the flexible layout, and its layout params are copied onto every
	 * runtime-created tab.
	 */
	private S8ImageButton subcategoryFlexibleAllButton;
	
	private S8AutoResizeButton favorButton;
	
	// An overlay to show that the habitat limit has been reached
	private ImageView maxHabitatsReachedOverlay;
	
	@Override
	public void onCreate() 
	{	
		super.onCreate();
		
		categoryTabView = findViewById(R.id.category_tab_view);
		categoryEightTabView = findViewById(R.id.category_eight_tab_view);
		subcategoryEightAllButton = (S8ImageButton)findViewById(R.id.subcategory_eight_all_button);
		ViewUtil.addTouchFeedback(subcategoryEightAllButton);
		subcategoryEight1Button = (S8ImageButton)findViewById(R.id.subcategory_eight_1_button);
		ViewUtil.addTouchFeedback(subcategoryEight1Button);
		subcategoryEight2Button = (S8ImageButton)findViewById(R.id.subcategory_eight_2_button);
		ViewUtil.addTouchFeedback(subcategoryEight2Button);
		subcategoryEight3Button = (S8ImageButton)findViewById(R.id.subcategory_eight_3_button);
		ViewUtil.addTouchFeedback(subcategoryEight3Button);
		subcategoryEight4Button = (S8ImageButton)findViewById(R.id.subcategory_eight_4_button);
		ViewUtil.addTouchFeedback(subcategoryEight4Button);
		subcategoryEight5Button = (S8ImageButton)findViewById(R.id.subcategory_eight_5_button);
		ViewUtil.addTouchFeedback(subcategoryEight5Button);
		subcategoryEight6Button = (S8ImageButton)findViewById(R.id.subcategory_eight_6_button);
		ViewUtil.addTouchFeedback(subcategoryEight6Button);
		subcategoryEight7Button = (S8ImageButton)findViewById(R.id.subcategory_eight_7_button);
		ViewUtil.addTouchFeedback(subcategoryEight7Button);
		
		maxHabitatsReachedOverlay = (ImageView)findViewById(R.id.max_habitats_reached_overlay);
		favorButton = (S8AutoResizeButton)findViewById(R.id.favor_button);
		ViewUtil.addTouchFeedback(favorButton);
		// tutorialArrow2 is a base-class field; it stays null if the layout lacks the view, which
		// is why refresh null-checks it.
		tutorialArrow2 = (ImageView)findViewById(R.id.tutorial_market_arrow_2);
		
		// findViewById returns null when the layout has no flexible strip, and that null is what
		// makes prepareTabsBasedOnCurrentCategory fall back to the fixed strips.
		categoryFlexibleTabView = (HorizontalScrollView)findViewById(R.id.category_flexible_tab_view);
		categoryFlexibleTabListView = (LinearLayout)findViewById(R.id.category_flexible_tab_list_view);
        subcategoryFlexibleAllButton = (S8ImageButton)findViewById(R.id.subcategory_flexible_all_button);
        
        cashButton = (S8AutoResizeButton)findViewById(R.id.cash_button);
		
		// Some layouts have no cash button, so the listener is attached only when the view exists.
		if (cashButton != null)
		{
			cashButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					goToCashStore(v);
				}
			});
		}
	}
	
	/**
	 * Writes the cash balance to cashLabel and the favor balance onto favorButton's text.
	 */
	protected void refreshCashAndFpLabel()
	{
		UserInfo userInfo = GameContext.instance().userInfo;		
		cashLabel.setText(Long.toString(userInfo.cash));
		favorButton.setText(Long.toString(userInfo.favorAmount));
	}
	
	/**
	 * After the base class handles the unlock, the favor button is redrawn from userInfo so it
	 * shows the current favor amount.
	 */
	public void itemWasUnlocked(Item item)
	{
		super.itemWasUnlocked(item);
		
		favorButton.setText(Long.toString(GameContext.instance().userInfo.favorAmount));
	}
	
	/**
	 * Appends matching items to currentItemList without clearing it first, then sorts the whole
	 * list by display order.
	 */
	public void populateCurrentItemList(int currentCategory, int currentSubcategory)
	{
		// Category 1 matches items either by subcategory id or by type. For example, with
		// currentSubcategory 2, typeString is the map entry for key "2", and an item whose
		// subcategory is 5 is still listed if its types contain that string. Subcategory 0 lists
		// every visible category-1 item.
		if (currentCategory == 1)
		{
			StormHashMap subcat = GameContext.instance().appConstants.subcategoryToTypeMap;
			String typeString = subcat.getString(Integer.toString(currentSubcategory));
			
			// First add all items whose category matches
			for (Integer itemId : GameContext.instance().items.keySet())
			{
				Item item = GameContext.instance().items.get(itemId);
				
				if (item.category != currentCategory)
					continue;
				
				// If the subcategory is 0 (all), just add;
				// otherwise only add the item if its subcategory or type matches.
				if ((item.subcategory == currentSubcategory || currentSubcategory == 0) ||
					(item.types != null && item.types.contains(typeString)))
				{
					if (isItemVisible(item))
						currentItemList.add(item);
				}
			}
		}
		else
		{
			super.populateCurrentItemList(currentCategory,currentSubcategory);
		}
		
		// Now sort the item list properly   	
    	Collections.sort(currentItemList, new Comparator<Object>()
    	{
		    // Any pair that is not two Items compares as equal, so such entries are never
		    // reordered against each other by this sort.
		    public int compare(Object obj1, Object obj2)
		    {
		    	if (obj1 instanceof Item && obj2 instanceof Item)
		    	{
		    		return ((Item)obj1).compareDisplayOrder((Item)obj2);
		    	}
		    	
		    	return 0;
		    }		    
		});
	}
	
	/**
	 * The fields are set before the tabs are prepared so that the tab choice uses the new
	 * category, not the previous one.
	 */
	public void refreshForCategoryHelper(int category,int subCategory)
	{
		currentCategory = category;
		currentSubcategory = subCategory;
		
		prepareTabsBasedOnCurrentCategory();
		
		super.refreshForCategoryHelper(category,subCategory);
		
		// The limit overlay is always hidden here, and only the habitat overlay can appear,
		// depending on maxHabitatsReached.
		if (limitExceededOverlay != null)
		{
			limitExceededOverlay.setVisibility(View.INVISIBLE);
		}
		
		if (maxHabitatsReachedOverlay != null)
		{
			maxHabitatsReachedOverlay.setVisibility(maxHabitatsReached() ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Returns false unless the list is non-empty and the category is 4. Otherwise it counts board
	 * items flagged "isHabitat" and compares that count with the current-level limit, whose key
	 * comes from a string resource. It returns true only when the two are exactly equal.
	 */
	public boolean maxHabitatsReached()
	{
		if (currentItemList == null || currentItemList.size() == 0 || currentCategory != 4)
		{
			return false;
		}
		else
		{
			int numHabitatsOnBoard = CreatureBoardManager.instance().numItems("isHabitat");
			
			int habitatLimit = CreatureBoardManager.instance().limitAtCurrentLevel(AppBase.instance().getResources().getString(R.string.habitat_limit));

			if (numHabitatsOnBoard == habitatLimit)
			{
				return true;
			}
		}
	
		return false;
	}
	
	public void setToCropCategory()
	{
		// 3 is the crops category
		currentCategory = 3;
		// Subcategory 0 selects the "all" tab, so the crop category opens unfiltered.
		currentSubcategory = 0;
	}
	
	@Override
	public void refresh()
	{
		// Views from onCreate may not be usable yet, so nothing is prepared or drawn until the
		// base class marks the view ready.
		if (!viewIsReady)
		{
			return;
		}
		
		prepareTabsBasedOnCurrentCategory();
		super.refresh();
		
		// In the single-item tutorial market, point at the first slot while citizen 1 is still available, otherwise at the second arrow
		if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().isMarketInSingleItemMode()
				&& !TutorialParser.instance().onlyCategory())
		{
			if (BoardManager.instance().nextAvailableCitizenId() == 1)
			{
				if (tutorialArrow != null)
				{
					tutorialArrow.setVisibility(View.VISIBLE);
				}
				
				if (tutorialArrow2 != null)
				{
					tutorialArrow2.setVisibility(View.INVISIBLE);
				}
				
				TutorialParser.flashArrow(tutorialArrow, 200.0f);
			}
			else
			{
				if (tutorialArrow != null)
				{
					tutorialArrow.setVisibility(View.INVISIBLE);
					tutorialArrow.clearAnimation();
				}
				
				if (tutorialArrow2 != null)
				{
					tutorialArrow2.setVisibility(View.VISIBLE);
					TutorialParser.flashArrow(tutorialArrow2, 200.0f);
				}
			}
		}
		
		// Outside the tutorial both arrows are hidden, whatever the earlier branch did.
		if (!TutorialParser.instance().isUserInTutorial())
		{
			if (tutorialArrow != null)
			{
				tutorialArrow.setVisibility(View.INVISIBLE);
			}
			
			if (tutorialArrow2 != null)
			{
				tutorialArrow2.setVisibility(View.INVISIBLE);
			}
		}
		
		// This runs even outside the tutorial, as long as the market is in single-item mode and
		// not restricted to one category.
		if (TutorialParser.instance().isMarketInSingleItemMode() && !TutorialParser.instance().onlyCategory())
		{
			setOverlayImageForTutorial();
		}
	}
	
	/**
	 * Shows the first overlay while the next citizen id is 1, and the second overlay once that
	 * citizen is taken, matching the arrow choice in refresh.
	 */
	public void setOverlayImageForTutorial()
	{
		if (BoardManager.instance().nextAvailableCitizenId() == 1)
		{
			tutorialSlot1Unlocked.setImageResource(R.drawable.tutorial_overlay_1);
		}
		else
		{
			tutorialSlot1Unlocked.setImageResource(R.drawable.tutorial_overlay_2);
		}
	}
	
	// Sets up the subcategory tabs for the current category
	protected void prepareTabsBasedOnCurrentCategory()
	{
		if (categoryFlexibleTabView != null)
		{
			prepareDynamicTabsForCategory();
		}
		else
		{
			// Categories 1 and 4 use the seven-button strip. The "all" button is kept out of the
			// array, so the count is 7, not 8.
			if (currentCategory == 1 || currentCategory == 4)
			{
				// We're in the eight tab view, which means that we need to handle the tab for this view
			
				if (categoryTabView != null)
				{
					categoryTabView.setVisibility(View.INVISIBLE);
				}
				
				if (categoryEightTabView != null)
				{
					categoryEightTabView.setVisibility(View.VISIBLE);
				}
	
				numberOfSubcategoryButtons = 7;
				subcategoryButtons = new S8ImageButton [numberOfSubcategoryButtons];
				subcategoryButtons[0] = subcategoryEight1Button;
				subcategoryButtons[1] = subcategoryEight2Button;
				subcategoryButtons[2] = subcategoryEight3Button;
				subcategoryButtons[3] = subcategoryEight4Button;
				subcategoryButtons[4] = subcategoryEight5Button;
				subcategoryButtons[5] = subcategoryEight6Button;
				subcategoryButtons[6] = subcategoryEight7Button;
			}
			else
			{
				if (categoryTabView != null)
				{
					categoryTabView.setVisibility(View.VISIBLE);
				}
				
				if (categoryEightTabView != null)
				{
					categoryEightTabView.setVisibility(View.INVISIBLE);
				}
	
				// Here we just handle setting of the buttons
				numberOfSubcategoryButtons = 4;
				subcategoryButtons = new S8ImageButton [numberOfSubcategoryButtons];			
				subcategoryButtons[0] = subcategory1Button;
				subcategoryButtons[1] = subcategory2Button;
				subcategoryButtons[2] = subcategory3Button;
				subcategoryButtons[3] = subcategory4Button;		
			}
		}
	}
	
	
	/**
	 * Category 0 leaves the tabs untouched. Otherwise the buttons from the previous call are
	 * detached first, so switching categories does not stack tabs in the list view.
	 */
	protected void prepareDynamicTabsForCategory()
	{
		// Get the subcategories for this category from the category slots and prepare the tabs
		if (currentCategory == 0)
		{
			return;
		}
		
		for (int i = 0; i < numberOfSubcategoryButtons; i++)
		{
			ViewGroup parent = (ViewGroup)subcategoryButtons[i].getParent();
			
			if (parent != null)
			{
				parent.removeView(subcategoryButtons[i]);
			}
		}
		
		// Only the flexible strip stays visible, and the two fixed strips are hidden.
		categoryTabView.setVisibility(View.INVISIBLE);
		categoryEightTabView.setVisibility(View.INVISIBLE);
		categoryFlexibleTabView.setVisibility(View.VISIBLE);
		
		StormHashMap subcategories = null;
		HashMap<String,CategorySlot>categories = GameContext.instance().categorySlots;
		// The width starts at 80 and becomes 50 when a category slot with the current id is found.
		// If no slot matches, the old buttons are removed but the array and count stay as they
		// were.
		int tabWidth = 80;
		
		for (CategorySlot slot : categories.values()) 
		{
			if (slot.id == currentCategory)
			{
				tabWidth = 50;
				subcategories = slot.subcategories;
				break;
			}
		}
		
		if (subcategories != null)
		{
			prepareTabsForSubcategories(subcategories,tabWidth);
		}
	}
	
	/**
	 * Creates one tab per subcategory key, in the map's iteration order, and stores each in
	 * subcategoryButtons at the same index.
	 */
	public void prepareTabsForSubcategories(StormHashMap subcategories,int tabWidth)
	{
		numberOfSubcategoryButtons = subcategories.size();
		subcategoryButtons = new S8ImageButton [numberOfSubcategoryButtons];
		int itemCount = 0;
		
		for (String key : subcategories.keySet())
		{
			final S8ImageButton subcategoryTab = new S8ImageButton(this.thisActivity);
			
			subcategoryTab.setBackgroundResource(0);
			// Copies the "all" button's layout params so that runtime tabs are sized like it.
			subcategoryTab.setLayoutParams(subcategoryFlexibleAllButton.getLayoutParams());
			subcategoryTab.setScaleType(ImageView.ScaleType.FIT_CENTER);
			subcategoryTab.setPadding(0,0,0,0);
			subcategoryTab.setAdjustViewBounds(true);
			// The listener keeps its own reference to the tab and passes that tab, not the click
			// argument, to categoryButtonPressed.
			subcategoryTab.setOnClickListener(new View.OnClickListener() {
				View view = subcategoryTab;
				@Override
				public void onClick(View v) {
					categoryButtonPressed(view);
				}
			});
			categoryFlexibleTabListView.addView(subcategoryTab);
			subcategoryButtons[itemCount] = subcategoryTab;
			
			int subCategoryId = Integer.valueOf(
				subcategories.getDictionary(key).getString("id")).intValue();
			
			itemCount++;
		}
		
		S8ImageButton button = subcategoryButtons[numberOfSubcategoryButtons - 1];
	}
	
	/**
	 * When the MARKET_TAB_SWITCH config flag is on, the "all" tab image is swapped after the base
	 * setup. For example, selectedCategory 4 with subcategory 0 gives
	 * "category4_0_button_selected", and any other subcategory gives "category4_0_button".
	 */
	public void setupCategories(int selectedCategory)
	{
		super.setupCategories(selectedCategory);
		
		if (ConfigManager.instance().boolValue("MARKET_TAB_SWITCH"))
		{
			String imageName;
			
			if (currentSubcategory == 0)
			{
				imageName = "category" + selectedCategory + "_0_button_selected";
			}
			else
			{
				imageName = "category" + selectedCategory + "_0_button";
			}
	
			// The flexible button takes a drawable looked up by name, while the fixed strips take
			// the name through setImageUrl. The fixed-strip choice uses currentCategory, not
			// selectedCategory.
			if (subcategoryFlexibleAllButton != null)
			{
				subcategoryFlexibleAllButton.setImageResource(ResourceHelper.getDrawable(imageName));
			}
			else
			{
				if (currentCategory == 1 || currentCategory == 4)
				{
					if (subcategoryEightAllButton != null)
					{
						subcategoryEightAllButton.setImageUrl(imageName);
					}
				}
				else
				{
					if (subcategoryAllButton  != null)
						subcategoryAllButton.setImageUrl(imageName);
				}
			}
		}
	}
	
	/**
	 * Only CreatureMarketItemView cells are refreshed, by re-evaluating their button enabled
	 * state; other views are left alone.
	 */
	public void refreshItemView(View view)
	{
		if (view instanceof CreatureMarketItemView)
			((CreatureMarketItemView)view).adaptButtonEnabledState();
	}
	
	public boolean isItemVisible(Item item)
	{
		boolean itemIsVisible = super.isItemVisible(item);
		
		// Items with reward type 2 are never listed as Market items.
		if (item.rewardType == 2)
		{
			itemIsVisible = false;
		}
			
		return itemIsVisible;
	}
	
	/**
	 * The first matching branch wins. Category 98 comes before the level gate, and the board-limit
	 * checks come before the category and reward-type views, so a habitat at its limit shows as
	 * locked even when another branch would also apply. The argument is cast to Item, so a
	 * non-Item throws ClassCastException.
	 */
	public Class<? extends View> getItemViewClass(Object object)
	{
		Item item = (Item) object;

		UserInfo userInfo = GameContext.instance().userInfo;
		
		Class<? extends View> itemViewClassToProvide = null;
		
		// Items below the user's level that are not unlocked skip every check below and get the
		// locked view.
		if (item.category == 98)
		{
			itemViewClassToProvide = MarketOfferItemView.class;
		}
		else if (item.minLevel <= userInfo.getLevel() || item.isUnlocked())
		{
			// Save the item view class first in case we need to return it
			itemViewClassToProvide = getDefaultItemViewClass();
		
			// Handle the locked views for items whose limit has been reached
			if (item.isFactory())
			{
				if (CreatureBoardManager.instance().userHasMaximumItems("isFactory", getResources().getString(R.string.farm_limit)))
				{
					itemViewClassToProvide = CreatureLockedItemView.class;
				}
			}
			else if (item.isHabitat())
			{
				if (CreatureBoardManager.instance().userHasMaximumItems("isHabitat", getResources().getString(R.string.habitat_limit)))
				{
					itemViewClassToProvide = CreatureLockedItemView.class;
				}
			}
			else if (item.isRoost())
			{
				if (CreatureBoardManager.instance().userHasMaximumItems("isRoost", getResources().getString(R.string.roost_limit)))
				{
					itemViewClassToProvide = CreatureLockedItemView.class;
				}
			}
			else if (item.isBreedingCave())
			{
				if (CreatureBoardManager.instance().userHasMaximumItems("isBreedingCave", getResources().getString(R.string.breeding_cave_limit)))
				{
					itemViewClassToProvide = CreatureLockedItemView.class;
				}
			}
			else if (item.isMetamorphosisCave())
			{
				if (CreatureBoardManager.instance().userHasMaximumItems("isMetamorphosisCave", getResources().getString(R.string.metamorphosis_cave_limit)))
				{
					itemViewClassToProvide = CreatureLockedItemView.class;
				}
			}
			else if (item.isRewardAnimal() && 
					// We can show rewardAnimal items in the market when they are on the board or stored
					!BoardManager.instance().isItemOnBoard(item.id) && 
					!BoardManager.instance().hasStoredItemId(item.id))
			{
				itemViewClassToProvide = CreatureLockedItemView.class;
			}
			// Handle the custom classes for categories and reward types
			else if (item.category == 1)
			{
				itemViewClassToProvide = CreatureCitizenMarketItemView.class;
			}
			else if (item.rewardType == 5)
			{
				itemViewClassToProvide = CrateItemView.class;
			}
			else if (item.rewardType == 13)
			{
				itemViewClassToProvide = PackItemView.class;
			}
			else
			{
				// Otherwise, we handle the instantiation for item mastery
				if (userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery
				&& item.hasItemMastery())
				{
					itemViewClassToProvide = MarketMasteryItemView.class;
				}
			}
		}
		else
		{
			itemViewClassToProvide = CreatureLockedItemView.class;
		}
		
		return itemViewClassToProvide;
	}	

	/**
	 * The view class returned for ordinary unlocked items; subclasses can override it.
	 */
	protected Class<? extends View> getDefaultItemViewClass()
	{
		return CreatureMarketItemView.class;
	}
	
	/**
	 * Does nothing during the tutorial. Outside it, the store opens only in unlocked mode or from
	 * homeFavorButtonMinLevel upward, and only when a cash store category is configured.
	 */
	public void goToCashStore(View incomingView)
	{
		if (TutorialParser.instance().isUserInTutorial())
			return;

		if (!(GameContext.instance().appConstants.unlockedMode || 
				(GameContext.instance().userInfo.getLevel() >= 
					GameContext.instance().appConstants.homeFavorButtonMinLevel
				&& !TutorialParser.instance().isUserInTutorial())))
		{
			return;
		}

		if (GameContext.instance().appConstants.cashStoreCategory != 0) 
		{
			// open store by category
			CallCenter.set("StoreActivity", "onBackPageName", "MarketActivity");
			CallCenter.set("StoreActivity", "onClosePageName", "GameActivity");
			
			S8Activity.registerOnCreateCallBack("StoreActivity", "loadAndroidCashStoreView");
						
			AppBase.jumpToPage("StoreActivity", 0, 0, AppBase.menuFlipOverSound);
		}
	}
	
	/**
	 * The back target is the market only when the market is the current activity; otherwise it is
	 * set to null. The close target is always the game screen.
	 */
	@Override
	public void goToFPStore(View incomingView)
	{
		if (TutorialParser.instance().isUserInTutorial())
			return;
		
		if (GameContext.instance().userInfo.getLevel() >= GameContext.instance().appConstants.homeFavorButtonMinLevel)
		{
			if (AppBase.instance().currentActivity() instanceof CreatureMarketActivity)
			{
				CallCenter.set("StoreActivity", "onBackPageName", "MarketActivity");
			}
			else
			{
				CallCenter.set("StoreActivity", "onBackPageName", null);
			}
			
			CallCenter.set("StoreActivity", "onClosePageName", "GameActivity");
			
			AppBase.jumpToPage("StoreActivity.gems", 0, 0, AppBase.menuFlipOverSound);
		}	
	}

	/**
	 * For roosts, breeding caves and metamorphosis caves, the price comes from the board manager,
	 * and both currencies must be affordable. For example, a roost at 200 coins bought 3 times
	 * checks 600 cash. Because && short-circuits, the favor check runs only after the cash check
	 * passes. Every other item goes to the base rule.
	 */
	protected boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showDialogIfNeeded)
	{
		int costPerItem;
		int fpCostPerItem;
		
		if (item.isRoost())
		{
			fpCostPerItem = CreatureBoardManager.instance().roostFavorCost();
			costPerItem = CreatureBoardManager.instance().roostCoinCost();
		}
		else if (item.isBreedingCave())
		{
			fpCostPerItem = CreatureBoardManager.instance().breedingCaveFavorCost();
			costPerItem = CreatureBoardManager.instance().breedingCaveCoinCost();
		}
		else if (item.isMetamorphosisCave())
		{
			fpCostPerItem = CreatureBoardManager.instance().metaMorphosisCaveFavorCost();
			costPerItem = CreatureBoardManager.instance().metaMorphosisCaveCoinCost();
		}
		else
			return super.checkIfUserCanBuyItem(item, quantity, showDialogIfNeeded);
		
		return (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_VIEW, (costPerItem * quantity), PurchaseManager.CurrencyType.CASH, item.id, quantity) &&
				PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_VIEW, (fpCostPerItem * quantity), PurchaseManager.CurrencyType.FAVORPOINTS, item.id, quantity));
	}
	
	/**
	 * The item id is set on the game activity before placement starts. A cell cached by
	 * SelectionHelper supplies the placement point; without one, placement starts with no point.
	 */
	public void updateViewsForSelectedItemId(int selectedItemId)
	{
		GameActivity gvc = CallCenter.getGameActivity();
		
		Cell cell = SelectionHelper.instance().cachedCellForMarket;
		
		gvc.setCurrentItemId(selectedItemId);
		
		if (cell == null)
		{
			gvc.placeItemInWorldWithGameMode(6);
		}
		else
		{
			gvc.placeItemInWorldWithGameMode(6, cell.point(), "");
		}
	}
		
	/**
	 * This field is static and shared across instances. If a second purchase starts before the
	 * first reply, both replies play the second sound.
	 */
	private static String successSoundName = "";
	
	// receive finish of buy 
	public static void receiveBuyItemResponseWithSuccessSound(StormHashMap result)
	{
		// The base response handling runs whether or not the purchase succeeded, and the sound
		// plays only when "success" is true.
		MarketActivityBase.receiveBuyItemResponse(result);	
		
		if (result.getBoolean("success"))
			AppBase.instance().playSound(successSoundName);
	}
		
	// Calls the server to buy the item, and plays the given success sound if the purchase succeeds
	public static void buyItemWithSuccessSound(int selectedItemId, int quantity, String successSound)
	{
		// The sound name is stored before the request is sent so that it is available when the
		// delegate fires, and the processing state is switched on while the call is pending.
		successSoundName = successSound;
		ViewUtil.setProcessing(true);
		StormApi.instance().buyItem(
				selectedItemId, 
				quantity, 
				new StormApiRequestDelegate()
				{
					public void apiCalledWithResult(StormHashMap result)
					{
						receiveBuyItemResponseWithSuccessSound(result);
					}
				});
	}

	/**
	 * These fixed metrics, in the base class's layout units, set item cell size, spacing and
	 * content padding for this market's grid.
	 */
	public float getItemWidth()
	{
		return 134.0f;
	}
	
	public float getItemHeight()
	{
		return 180.0f;
	}
	
	public float getHorizontalSpacing()
	{
		return 3.0f;
	}
	
	public float getContentPaddingLeft()
	{
		return 21.0f;
	}
	
	public float getContentPaddingTop()
	{
		return 0.0f;
	}
}
