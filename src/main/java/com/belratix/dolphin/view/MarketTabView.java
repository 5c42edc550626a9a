/*
 * Builds a market panel: a row of up to ten tab buttons above a paged, horizontally scrolling list
 * of items. init inflates the layout, binds buttons to market tabs by position and wires the click
 * and arrow handlers, then marks tab 0 and its category as current. Selecting a tab sets the
 * category, and refresh rebuilds currentItemList from the game's items, filtered by category,
 * subcategory and visibility. It then hands the list to the scroll view, which calls back through
 * the Adapter methods to size pages and set up each item view. Page changes return through
 * onCurrentPageChanged, which keeps the page control and arrows in step.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class MarketTabView extends RelativeLayout implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener {
	/**
	 * Indexed by tab position; slot i is found by the id "button" + (i + 1). The last slot closes
	 * the market instead of selecting a tab, and an entry stays null when the layout lacks that
	 * id.
	 */
	public S8ImageButton buttons[];

	/**
	 * Subcategory 0 means every subcategory of the current category is listed.
	 */
	protected int currentCategory;
	protected int currentSubcategory;
	/**
	 * Index into both buttons and getMarketTabs().
	 */
	protected int currentTab;
	/**
	 * Kept across refreshes so that a category rebuild returns to the same page while that page
	 * still exists.
	 */
	protected int currentPage;

	protected S8ScrollView scrollView;
	protected S8PageControl pageControl;
	protected ImageButton leftScrollArrow;
	protected ImageButton rightScrollArrow;

	protected Color normalColor;
	protected Color selectColor;

	/** List of full Items */
	protected List<Object> currentItemList;

	/**
	 * Level seen at the last check; updateInfoView compares against it so that restrictions are
	 * recomputed only when the level changes.
	 */
	private int cachedUserLevel;

	protected View factoryLimitReachedOverlay;
	protected S8AutoResizeTextView factoryLimitReachedLabel;
	protected S8AutoResizeButton unlockButton;
	
	public MarketTabView(Context context) {
		super(context);
		init();
	}

	public MarketTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Subclasses may override this to supply another tab list; button i shows entry i of the list.
	 */
	protected List<? extends MarketTab> getMarketTabs() {
		return GameContext.instance().marketTabs;
	}

	/**
	 * Sets a default pair of colors, then replaces both for each of the three app variants
	 * checked; init calls it before any button is styled.
	 */
	public void setTabColors() {
		normalColor = new Color(90, 156, 175, 255);
		selectColor = new Color(120, 184, 202, 255);

		if (AppBase.BAKERY_STORY()) {
			normalColor = new Color(197, 147, 111, 255);
			selectColor = new Color(255, 187, 177, 255);
		} else if( AppBase.FASHION_STORY() ) {
			normalColor = new Color(248, 113, 136, 255);
			selectColor = new Color(76, 140, 202, 0);
		} else if( AppBase.NIGHTCLUB_STORY() ) {
			normalColor = new Color(31, 90, 151, 255);
			selectColor = new Color(76, 140, 202, 0);
		}
	}

	public void init() {

		setTabColors();

		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(getLayout(), this, true);
		// Ten slots: the last one is the close button, and the others can be tabs.
		buttons = new S8ImageButton[10];
		for (int i = 0; i < buttons.length; ++i) {
			int resID = this.getResources().getIdentifier("button" + (i + 1),
					"id", getContext().getPackageName());
			buttons[i] = (S8ImageButton) this.findViewById(resID);
			S8ImageButton button = buttons[i];
			if( button != null ) {
				// Every slot except the last starts disabled and blank; the next loop re-enables
				// only those backed by a market tab.
				if (i < buttons.length - 1) {
					buttons[i].setEnabled(false);
					buttons[i].setImageResource(0);
					buttons[i].setBackgroundColor(normalColor.toARGB());

				}
				buttons[i].setTag(i + 1); //tags start from 1, not 0!
			}
		}

		List<? extends MarketTab> marketTabs = getMarketTabs();
		for (MarketTab mt : marketTabs) {
			// The position in the list picks the button, so the tab list must not have more
			// entries than there are buttons.
			int buttonIndex = marketTabs.indexOf(mt);
			S8ImageButton tabButton = buttons[buttonIndex];
			if( tabButton != null ) {
				tabButton.setVisibility(View.VISIBLE);
				tabButton.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(mt.imagePath));
				tabButton.setBackgroundColor(normalColor.toARGB());
				tabButton.setEnabled(true);
			}
		}

		View.OnClickListener tabSelected = new OnClickListener() {
			public void onClick(View button) {
				MarketTabView.this.tabSelected(button);
			}
		};

		for (int i = 0; i < buttons.length - 1; ++i) {
			S8ImageButton button = buttons[i];
			if( button != null ) {
				button.setOnClickListener(tabSelected);
			}
		}

		// The last slot is wired to dismiss rather than to tabSelected.
		S8ImageButton lastButton = buttons[buttons.length - 1];
		if( lastButton != null ) {
			lastButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					dismiss(button);
				}
			});
		}

		scrollView = (S8ScrollView) this.findViewById(R.id.scroll_view);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setPageChangeListener(this);
		// Turned off here; changePage drives page moves through scrollToPrevPage and
		// scrollToNextPage.
		scrollView.scrollingEnabled = false;

		pageControl = (S8PageControl) this
				.findViewById(R.id.items_pagecontrol);

		leftScrollArrow = (ImageButton) this.findViewById(ResourceHelper
				.getId("left_arrow"));
		// Tag 1 tells changePage to go back; any other tag, here 2, goes forward.
		leftScrollArrow.setTag(1);
		leftScrollArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				changePage(button);
			}
		});

		rightScrollArrow = (ImageButton) this.findViewById(ResourceHelper
				.getId("right_arrow"));
		rightScrollArrow.setTag(2);
		rightScrollArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				changePage(button);
			}
		});

		currentItemList = new ArrayList<Object>();

		factoryLimitReachedOverlay = this.findViewById(ResourceHelper
				.getId("factory_limit_reached_overlay"));
		factoryLimitReachedLabel = (S8AutoResizeTextView) this
				.findViewById(ResourceHelper.getId("factory_limit_reached_label"));
		// The unlock button is optional in the layout, so it is null-checked here and again before
		// its label is set.
		unlockButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("unlock_button"));
		if( unlockButton != null ){
			unlockButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					unlockButtonPressed(button);
				}
			});
		}

		// Seeded before updateInfoView so that call finds no level change and skips the
		// restriction update during construction.
		cachedUserLevel = GameContext.instance().userInfo.getLevel();
		
		updateInfoView();

		// Tab 0 is marked directly, because selectTab(0) would return without acting when
		// currentTab already equals 0.
		currentTab = 0;
		S8ImageButton newTabButton = buttons[currentTab];
		newTabButton.setBackgroundColor(selectColor.toARGB());
		newTabButton.setAlpha(255);

		// Needs at least one market tab, because get(currentTab) is called on the list.
		updateCurrentCategory();

		if (unlockButton != null) {
			unlockButton.setText(String.valueOf(GameContext.instance().appConstants.slotUnlockCost));
		}
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("market_tab_view");
	}
	
	public void dismiss(View button) {
		CallCenter.getGameActivity().hideMarketTabMode();
	}
	
	public void updateInfoView() {
		UserInfo userInfo = GameContext.instance().userInfo;
		if( cachedUserLevel != userInfo.getLevel() ) {
			cachedUserLevel = userInfo.getLevel();
			updateMarketRestrictions();
		}
	}

	/**
	 * Falls back to 0 when currentTab lies outside the tab list, for example -1 or past the last
	 * tab.
	 */
	public int selectedTabIndex() {
		if (currentTab >= 0 && currentTab < getMarketTabs().size()) {
			return currentTab; 
		}
		return 0;
	}

	/**
	 * Switching tabs always resets to subcategory 0, which lists the whole category.
	 */
	public void updateCurrentCategory() {
		currentCategory = getMarketTabs().get(currentTab).category;
		currentSubcategory = 0;
	}
	
	public void updateMarketRestrictions() {
		updateFactoryOverlay();
		updateItemViews();
	}

	/**
	 * Dims every unselected tab button to alpha 128, then reloads the items of the current
	 * category; selectTab restores full alpha on the chosen tab.
	 */
	public void refresh() {
		List<? extends MarketTab> marketTabs = getMarketTabs();
		for (MarketTab mt : marketTabs) {
			int buttonIndex = marketTabs.indexOf(mt);
			S8ImageButton tabButton = buttons[buttonIndex];
			if(currentTab != buttonIndex) {
				tabButton.setAlpha(128);
			}
		}
		refreshForCategory(currentCategory, currentSubcategory);
	}

	public void refreshForCategory(int categoryId, int subcategoryId) {
		refreshForCategoryHelper(categoryId, subcategoryId);
		updateFactoryOverlay();
	}
	
	/**
	 * Rebuilds the list and the paging without touching the factory overlay.
	 */
	public void refreshForCategoryHelper(int categoryId, int subcategoryId) {
		currentCategory = categoryId;
		currentSubcategory = subcategoryId;

		currentItemList.clear();
		populateCurrentItemListWithCategory(categoryId, subcategoryId);
		
		// Pages are rounded up: 12 items at 5 per page give ceil(2.4) = 3 pages, and an empty list
		// gives 0 pages.
		int numberOfPages = (int) Math.ceil((float) currentItemList.size()
				/ getItemsPerPage());
		pageControl.setNumberOfPages(numberOfPages);
		
		// Keeps the page when it is still valid; otherwise the list restarts at page 0.
		if( currentPage < 0 || currentPage >= numberOfPages ) {
			currentPage = 0;
		}
		pageControl.setCurrentPage(currentPage);
		// Reattaching the adapter makes the scroll view query the item count and views again,
		// starting at the current page.
		scrollView.setAdapter(this, currentPage/* index */, 0/* offset */);
		scrollView.updateViews(false);
	}
	
	/**
	 * Enables each arrow only when there is a page on that side: with 3 pages, page 0 disables
	 * left, page 2 disables right, and page 1 enables both.
	 */
	public void updateScrollArrowsForPage(int page) {
		pageControl.setEnabled(true);

		if (page <= 0) {
			leftScrollArrow.setEnabled(false);
		} else {
			leftScrollArrow.setEnabled(true);
		}

		if (page >= pageControl.getNumberOfPages() - 1) {
			rightScrollArrow.setEnabled(false);
		} else {
			rightScrollArrow.setEnabled(true);
		}
	}
	
	/**
	 * The overlay is hidden on every call and shown only for category -6 while the board manager
	 * reports the maximum number of factories.
	 */
	public void updateFactoryOverlay() {
		if( factoryLimitReachedOverlay != null ) {
			factoryLimitReachedOverlay.setVisibility(View.INVISIBLE);
			if( this.currentCategory == -6 && BoardManager.instance().hasMaxFactories() ){
				factoryLimitReachedOverlay.setVisibility(View.VISIBLE);
				int nextLevel = GameContext.instance().userInfo.nextFactoryIncreaseLevel();
				// A negative next level selects the no-more-slots text; otherwise the level number
				// is formatted into the unlock message.
				if (nextLevel < 0){
					factoryLimitReachedLabel.setText(this.getContext().getResources().getString(R.string.factory_limit_no_more_slots));
				} else {
					factoryLimitReachedLabel.setText(String.format(this.getContext().getResources().getString(ResourceHelper.getString("factory_limit_unlocks_at_level")), nextLevel));
				}
			}
		}
	}
	
	/**
	 * Returns true only when the tab really changes; passing the current tab or 9, the close slot,
	 * does nothing.
	 */
	public boolean selectTab(int newTab) {
		boolean changed = false;

		/* The last button closes the market, it is not a tab */
		if (newTab != 9 && newTab != currentTab) {

			if (currentTab >= 0) {
				S8ImageButton currentTabButton = buttons[currentTab];
				currentTabButton.setBackgroundColor(normalColor.toARGB());
				currentTabButton.setAlpha(128);
			}

			S8ImageButton newTabButton = buttons[newTab];
			newTabButton.setBackgroundColor(selectColor.toARGB());
			newTabButton.setAlpha(255);

			currentTab = newTab;

			updateCurrentCategory();
			// Leaving categories other than -5 turns off ground-tile placement, and any category
			// other than -8 or -7 turns off wall-item placement, so these modes stay on only while
			// one of those categories is current.
			if (currentCategory != -5) {
				CallCenter.getGameActivity().setPlacingGroundTile(false);
			}
			if (currentCategory != -8
					&& currentCategory != -7) {
				CallCenter.getGameActivity().setPlacingWallItems(false);
			}
			TutorialParser.instance().marketCategorySelected(newTab);

			refresh();
			changed = true;
		}
		return changed;
	}

	public void tabSelected(View button) {
		/* Show all tabs */
		CallCenter.getGameActivity().showAllMarketTabs();
		Cursor.instance().setAttachedCell(null);

		// For example, tag 3 gives tab 2; the bound check drops taps on buttons past the last tab.
		int newTab = (Integer) button.getTag() - 1; //tags start from 1, not 0!
		if (newTab < getMarketTabs().size()) {
			// The sound and the market refresh happen only when selectTab reports a change.
			if (selectTab(newTab)) {
				AppBase.instance().playSound("market_category_change");
				CallCenter.getGameActivity().refreshMarketTabMode();
			}
		}
	}
	
	public void addCashButtonPressed(View button) {
		goToCashStore();
	}

	public void addFavorButtonPressed(View button) {
		goToFPStore();
	}
	
	/**
	 * The overlay is refreshed only after unlockSlot reports success with the configured cost.
	 */
	public void unlockButtonPressed(View button) {		
		if( BoardManager.instance().unlockSlot(GameContext.instance().appConstants.slotUnlockCost) ) {
			updateFactoryOverlay();
		}
	}
	
	/**
	 * Obtains a MarketActivity instance and releases it right after the call.
	 */
	public void goToFPStore() {
		MarketActivity activity = S8ActivityBase.instance(MarketActivity.class);
		activity.goToFPStore(null/*item*/);
		S8ActivityBase.releaseInstance(activity);
	}

	public void goToCashStore() {
		// Acts only at level 3 or above, outside the tutorial, and when a cash store category is
		// configured.
		if( GameContext.instance().userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial() && GameContext.instance().appConstants.cashStoreCategory > 0) {
			int newTab = -1;
			ArrayList<MarketTab> marketTabs = GameContext.instance().marketTabs;
			for (MarketTab m : marketTabs) {
				if (m.category == 99 /*Cash Store*/) {
					newTab = marketTabs.indexOf(m);
					break;
				}
			}
			// Switches through tabSelected, the same path a user tap takes.
			if (newTab > -1) {
				tabSelected(buttons[newTab]);
			}			
		}
	}
	
	/** Showing user specific items in the adapter view */
	public void populateCurrentItemListWithCategory(int categoryId,
			int subcategoryId) {
		// With no items loaded the list stays empty.
		if( GameContext.instance().items == null )
			return;
		
		Collection<Item> allItems = GameContext.instance().items.values();
		HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
		
		for (Item item : allItems) {
			int unrotatedItemId = item.getUnrotatedItemId();

			/* Items with flag 4 are only listed while the user has some stored */
			if ((item.flags & 4) != 0) {
				// Stored counts are keyed by the unrotated item id, written as a string.
				UserItem userItem = storedItems.get(String.valueOf(unrotatedItemId));
				if (userItem == null || userItem.count == 0)
					continue;
			}

			/* Handle the normal case */
			if (item.category == categoryId 
					&& (subcategoryId == 0 || item.subcategory == subcategoryId) 
					&& isItemVisible(item)) 
			{
				currentItemList.add(item);
			}
		}
		// The filtered list is sorted by display order before it is paged.
		ItemBase.sortByDisplayOrder(currentItemList);
	}

	/**
	 * Visibility depends on rewardType. Type 1 shows while the reward size exceeds the current
	 * board: wider, or equally wide and taller, so a 20x15 reward shows on a 20x14 board but not
	 * on a 20x15 one. Type 2 shows from minLevel on. Other items show when they are ungrouped or
	 * when their id equals their group.
	 */
	public boolean isItemVisible(Item item) {
		boolean visible = false;
		if( item != null ) {
			UserInfo userInfo = GameContext.instance().userInfo;
			if (item.rewardType == 1) { //Board type unlock item
				Board board = Board.currentBoard();
				if( board != null && (item.rewardValue > board.width || (item.rewardValue == board.width  && item.rewardValue2 > board.height))) {
					visible = true;
				}
			} else if (item.rewardType == 2) { //Level unlock item
				if( userInfo.getLevel() >= item.minLevel ) {
					visible = true;
				}
			} else { // everything else
				if (item.group<=0 || (item.id == item.group)){
					visible = true;
				}
			}
		}
		return visible;
	}

	public int rowsPerPage() {
		return 1;
	}

	/**
	 * With 5 items per page and 1 row, each row holds 5 items; subclasses can change either
	 * factor.
	 */
	public int itemsPerRow() {
		return getItemsPerPage() / rowsPerPage();
	}

	public int getItemsPerPage() {
		return 5;
	}

	public float getItemWidth() {
		return 80.0f;
	}

	public float getItemHeight() {
		return 90.0f;
	}

	public float getHorizontalSpacing() {
		return 2.0f;
	}

	public float getVerticalSpacing() {
		return 0.0f;
	}

	public float getContentPaddingLeft() {
		return 0.0f;
	}

	public float getContentPaddingRight() {
		return 0.0f;
	}

	public float getContentPaddingTop() {
		return 0.0f;
	}

	public float getContentPaddingBottom() {
		return 0.0f;
	}

	public int getNumberOfItems() {
		return currentItemList.size();
	}

	/**
	 * Looks up the object at that position, then lets the object overload choose the class; here
	 * every item maps to MarketTabItemView.
	 */
	public Class<? extends View> getItemViewClass(int position) {
		return getItemViewClass(currentItemList.get(position));
	}
	
	public Class<? extends View> getItemViewClass(Object obj) {
		return MarketTabItemView.class;
	}

	/**
	 * Views that are not Setupable are left untouched; market item views also refresh their state
	 * after setup.
	 */
	public void setupView(int position, View view) {
		if (view instanceof Setupable) {
			((Setupable) view).setup(currentItemList.get(position));
			if( view instanceof MarketTabItemView ) { 
				((MarketTabItemView)view).refreshState();
			}
		}
	}

	public void onNumberOfPageChanged(int newNumberOfPages) {
		pageControl.setNumberOfPages(newNumberOfPages);
	}

	/**
	 * The one-argument form forwards with human set to false.
	 */
	public void onCurrentPageChanged(int newCurrentPage) {
		onCurrentPageChanged(newCurrentPage, false);
	}
	
	/**
	 * Tag 1 scrolls back and any other tag scrolls forward; a null tag skips scrolling, but the
	 * tap sound still plays.
	 */
	public void changePage(View sender) {
		Integer tag = (Integer) sender.getTag();

		if (tag != null) {
			if (tag.intValue() == 1) {
				this.scrollView.scrollToPrevPage(true/* animated */);
			} else {
				this.scrollView.scrollToNextPage(true/* animated */);
			}
		}
		AppBase.instance().playTapSound();
	}

	/**
	 * Refreshes only the views the scroll view currently holds, without rebuilding the item list.
	 */
	public void updateItemViews() {
		List<View> views = scrollView.getItemViews();
		
		if( views != null && !views.isEmpty() ) {
			for( View view : views ) {
				if( view instanceof Refreshable ) {
					((Refreshable)view).refresh();
				}
			}
		}
	}

	/**
	 * Acts only on key release. D-pad left and right page through the items, and the L1 and R1
	 * shoulder keys jump to the nearest enabled, visible tab before or after the current one.
	 * Returns true only when it acted, and the superclass dispatch is not called.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;

		if (event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (scrollView != null && leftScrollArrow != null) {
					changePage(leftScrollArrow);
					handled = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (scrollView != null && rightScrollArrow != null) {
					changePage(rightScrollArrow);
					handled = true;
				}
				break;

			default:
				/*
				 * Shoulder button key codes are looked up via reflection
				 */
				try {
					// If either reflective lookup throws, the exception is swallowed and the key
					// is left unhandled.
					Field l1 = KeyEvent.class
							.getField("KEYCODE_BUTTON_L1");
					Field r1 = KeyEvent.class
							.getField("KEYCODE_BUTTON_R1");

					if (l1 != null && l1.getInt(null) == keyCode) {
						// Scans left from currentTab and takes the first usable button; from tab 3
						// with tab 2 disabled, it lands on tab 1.
						for (int i = currentTab - 1; i >= 0; --i) {
							S8ImageButton button = buttons[i];
							if (button != null && button.isEnabled()
									&& button.getVisibility() == View.VISIBLE) {
								tabSelected(button);
								handled = true;
								break;
							}
						}
					} else if (r1 != null && r1.getInt(null) == keyCode) {
						// The bound stops before the last slot, so R1 never reaches the close
						// button.
						for (int i = currentTab + 1; i < buttons.length - 1; ++i) {
							S8ImageButton button = buttons[i];
							if (button != null && button.isEnabled()
									&& button.getVisibility() == View.VISIBLE) {
								tabSelected(button);
								handled = true;
								break;
							}
						}
					}
				} catch (Exception e) {
					// Ignore.
				}
			}
		}
		return handled;
	}
	
	@Override
	public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
		return S8ScrollView.FillingOrder.ColumnFirst;
	}

	@Override
	public void onCurrentPageChanged(int newCurrentPage, boolean human) {
		// Stored so that the next category refresh can keep this page.
		this.currentPage = newCurrentPage;		
		pageControl.setCurrentPage(newCurrentPage);

		// The left arrow is hidden on page 0 and the right arrow on the last page; with a single
		// page both are hidden.
		if (leftScrollArrow != null) {
			if (pageControl.getCurrentPage() == 0) {
				leftScrollArrow.setVisibility(View.INVISIBLE);
			} else {
				leftScrollArrow.setVisibility(View.VISIBLE);
				leftScrollArrow.setEnabled(true);
			}
		}
		if (rightScrollArrow != null) {
			if (pageControl.getCurrentPage() == pageControl.getNumberOfPages() - 1) {
				rightScrollArrow.setVisibility(View.INVISIBLE);
			} else {
				rightScrollArrow.setVisibility(View.VISIBLE);
				rightScrollArrow.setEnabled(true);
			}
		}
	}
}
