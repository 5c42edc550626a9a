/*
 * Shows the in-game market: items of one category and subcategory are laid out in a paged
 * horizontal scroll view, and this activity serves as that view's adapter. Each time the activity
 * resumes, refresh updates the cash labels and the tutorial overlays, then calls
 * refreshForCategory. That rebuilds currentItemList through populateCurrentItemList and hands the
 * list to the scroll view, which calls back getNumberOfItems, getItemViewClass and setupView for
 * each cell and reports page changes through onCurrentPageChanged. Selecting an item either opens
 * a customize dialog built by reflection, or checks affordability and closes the market. The
 * static buy methods send requests whose replies all go through receiveBuyItemResponse.
 */
package com.belratix.dolphin.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.BuyGemsView;
import com.belratix.dolphin.view.CrateItemView;
import com.belratix.dolphin.view.ItemSelectedProtocol;
import com.belratix.dolphin.view.ItemUnlockedProtocol;
import com.belratix.dolphin.view.MarketItemView;
import com.belratix.dolphin.view.MarketItemViewAnimated;
import com.belratix.dolphin.view.MarketLockedItemView;
import com.belratix.dolphin.view.MarketMasteryItemView;
import com.belratix.dolphin.view.MarketOfferItemView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the scroll view's adapter and page-change listener, so the scroll view both pulls
 * cell data from this activity and pushes page numbers back into it; subclasses adjust behavior by
 * overriding the getters and empty hooks below.
 */
public class MarketActivityBase
    extends S8Activity
    implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener, Refreshable, ItemSelectedProtocol, ItemUnlockedProtocol{
    
    /**
     * Set in onCreate to the length of subcategoryButtons, which is four.
     */
    protected int numberOfSubcategoryButtons;
    
    public int currentCategory = 0;
    /**
     * A value of -1 means no subcategory has been chosen yet; refresh clamps it to 0, which
     * populateCurrentItemList treats as matching every subcategory.
     */
    public int currentSubcategory = -1;
    /**
     * Page handed to the scroll view on each setAdapter call; it is reset to 0 when the
     * subcategory changes or a purchase succeeds.
     */
    public int currentPage = 0;
    
    /**
     * Set to true after itemSelected closes the market.
     */
    public boolean fromActionMenu = false;

    /**
     * Page computed by goToPageForItemId; while the user stays on it, onCurrentPageChanged leaves
     * the tutorial arrow animating. At -1 no real page matches, so any page change made by the
     * user stops the arrow.
     */
    private int entryPage = -1;
    
    protected S8ImageView titleImageView;
    
    protected S8ScrollView scrollView;
    
    protected S8AutoResizeButton cashLabel;
    protected S8AutoResizeButton cashButton;
    protected S8AutoResizeButton favorCashLabel;
    
    protected View gemSaleOverlay;
    
    protected BuyGemsView buyGemsView;
    
    protected S8ImageButton subcategoryAllButton;
    protected S8ImageButton subcategory1Button;
    protected S8ImageButton subcategory2Button;
    protected S8ImageButton subcategory3Button;
    protected S8ImageButton subcategory4Button;
    
    /**
     * Holds only the four numbered subcategory buttons, in order; the All button is kept apart,
     * and setupCategories fills these slots in sorted subcategory-key order.
     */
    protected S8ImageButton[] subcategoryButtons;
    
    protected View limitExceededOverlay;
    protected S8AutoResizeTextView limitExceededLabel;
    
    protected View tutorialOverlay;
    protected View tutorialView;
    protected View tutorialTopLevelView;
    protected S8AutoResizeTextView tutorialLabel;

    protected ImageView leftScrollArrow;
    protected ImageView rightScrollArrow;
    protected S8PageControl pageControl;
    protected S8AutoResizeTextView pageLabel;

    public ImageView tutorialArrow;
    public ImageView tutorialArrow2;
    protected ImageView tutorialSlot1Unlocked;
    protected ImageView tutorialSlot3Unlocked;
    protected ImageView tutorialSlotContractUnlocked;

    protected ArrayList<Object> currentItemViewList;
    /**
     * Items for the current category and subcategory; the adapter callbacks index into it and cast
     * its elements back to Item. It is cleared and refilled on each category refresh.
     */
    protected List<Object> currentItemList = new ArrayList<Object>();

    boolean pageControlUsed;
    
    // pages along the way
    public String onBackPageName = "CategoryActivity";
    /**
     * Activity name that CallCenter resolves in goBack, plus the animations used for that
     * transition.
     */
    public int onBackEnterAnimation = R.anim.flip_show;
    public int onBackExitAnimation = R.anim.flip_hide;
    
    /**
     * Target of forceClose; a null or empty name, or a failed launch, sends the user to
     * GameActivity instead.
     */
    public String onClosePageName = "GameActivity";
    public int onCloseEnterAnimation = R.anim.slide_up;
    public int onCloseExitAnimation = R.anim.slide_down;
    
    /**
     * Becomes true at the end of onCreate; refresh returns immediately until then, so it never
     * touches views that have not been looked up.
     */
    protected boolean viewIsReady;

    protected ImageButton backButton;

    /**
     * One-shot flag set by goToCashStore; refreshForCategoryHelper uses it to pick the page of the
     * first cash item and then clears it.
     */
    public boolean requestScrollToCashItems;
    
    /**
     * This getter and those that follow return fixed cell sizes, spacings and content paddings for
     * the scroll view's layout; subclasses override them to change the grid.
     */
    public float getItemWidth()
    {
        return 150;
    }
    
    public float getItemHeight()
    {
        return 170;
    }
    
    public float getHorizontalSpacing()
    {
        return 0;
    }
    
    public float getVerticalSpacing()
    {
        return 0;
    }
    
    public float getContentPaddingLeft()
    {
        return 0;
    }
    
    public float getContentPaddingRight()
    {
        return 20;
    }
    
    public float getContentPaddingTop()
    {
        return 0;
    }
    
    public float getContentPaddingBottom()
    {
        return 0;
    }
    
    /**
     * Zero until a category has been populated, so the scroll view shows no cells before the first
     * refresh.
     */
    public int getNumberOfItems()
    {
        return currentItemList.size();
    } 
    
    public int getNumberOfPages()
    {
        return pageControl.getNumberOfPages();
    }
    
    /**
     * Adapter entry point by position; it delegates to the per-item overload below.
     */
    public Class<? extends View> getItemViewClass(int index)
    {
        return getItemViewClass(currentItemList.get(index));
    }
    
    /**
     * The checks run in order and the first match wins. An item in category 98 always gets the
     * offer view, even if it would count as locked. Next, an item whose minLevel is above the
     * user's level and that is not unlocked gets the locked view, even when its rewardType is 5.
     * Mastery needs both the user's level at or above appConstants.minimumLevelForItemMastery and
     * hasItemMastery. Only a non-empty animationTimings list selects the animated view; anything
     * left falls to the overridable default.
     */
    public Class<? extends View> getItemViewClass(Object itemObj)
    {
        Item item = (Item)itemObj;
        
        UserInfo userInfo = GameContext.instance().userInfo;
        
        if (item.category == 98) { 
            return MarketOfferItemView.class;
        } else if (item.minLevel > userInfo.getLevel() && item.isUnlocked() == false) {
            return MarketLockedItemView.class;
        } else if (item.rewardType == 5) {
            return CrateItemView.class;
        } else if (userInfo.getLevel()>=GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()){
            return MarketMasteryItemView.class;
        } else if (item.animationTimings != null && ((ArrayList<?>) item.animationTimings).size() > 0) {
            return MarketItemViewAnimated.class;
        } else {
            return getDefaultItemViewClass();
        }
    }
   
    /**
     * Only views implementing Setupable receive their item; any other view class is shown exactly
     * as the scroll view constructed it.
     */
    public void setupView(int index, View view)
    {            
        if(view instanceof Setupable){
            ((Setupable)view).setup(currentItemList.get(index));
        }
    }

    /**
     * The scroll view reports the new page count, and it is mirrored into the page control so the
     * indicator dots match.
     */
    public void onNumberOfPageChanged(int newNumberOfPages) 
    {
        pageControl.setNumberOfPages(newNumberOfPages);
    }
    
    /**
     * Page changes reported by the scroll view count as not made by the user, so they never stop
     * the tutorial arrow.
     */
    public void onCurrentPageChanged(int newCurrentPage) 
    {
        onCurrentPageChanged(newCurrentPage, false); 
    }
    
    /**
     * Updates the page control, the label and the arrows. The label is 1-based: page 1 of 3 reads
     * as page 2 of 3. Outside the tutorial the left arrow is hidden on the first page and the
     * right arrow on the last; with 3 pages, page 2 hides the right arrow. During the tutorial the
     * arrows are left to updateScrollArrowsForPage.
     */
    public void onCurrentPageChanged(int newCurrentPage, boolean human) 
    {
        currentPage = newCurrentPage;
        
        pageControl.setCurrentPage(newCurrentPage);
        
        if(pageLabel != null){
            pageLabel.setText(getString(R.string.S_BASE_PAGE_X, currentPage+1, pageControl.getNumberOfPages()));
        }
        
        if(!TutorialParser.instance().isUserInTutorial()){
            if(leftScrollArrow != null){
                if(pageControl.getCurrentPage() == 0){
                    leftScrollArrow.setVisibility(View.INVISIBLE);
                }else{
                    leftScrollArrow.setVisibility(View.VISIBLE);
                }
            }
            
            if(rightScrollArrow != null){
                if(pageControl.getCurrentPage() == pageControl.getNumberOfPages()-1){
                    rightScrollArrow.setVisibility(View.INVISIBLE);
                }else{
                    rightScrollArrow.setVisibility(View.VISIBLE);
                }
            }
        }
        
        if(tutorialArrow != null){
            // The arrow keeps flashing when the change was programmatic or landed on entryPage;
            // only a user move to some other page clears its animation.
            if(newCurrentPage == entryPage || !human){
            }else{
                tutorialArrow.clearAnimation();
            }
        }
    }
    
    /**
     * Layout hook; subclasses may return a different layout, which is why most lookups in onCreate
     * are null-checked later.
     */
    public int getLayout(){
        return R.layout.market_activity;
    }
    
    @Override
    public void onCreate() 
    {
        // The no-argument onCreate is the superclass's own hook; it sets the content view before
        // any findViewById call, since each lookup depends on it.
        super.onCreate();
        
        setContentView(getLayout());

        titleImageView = (S8ImageView)findViewById(R.id.title_image_view);
        
        scrollView = (S8ScrollView)findViewById(R.id.items_scrollview);
        // Horizontal scrollbar off, and this activity registered for page changes; the adapter is
        // attached later by refreshForCategoryHelper.
        if(scrollView != null){
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setPageChangeListener(this);
        }
        
        leftScrollArrow = (ImageView)findViewById(R.id.left_scroll_button);
        if(leftScrollArrow != null){
            // Both arrows start hidden and first become visible when a page change is reported
            // outside the tutorial.
            leftScrollArrow.setVisibility(View.INVISIBLE);
        }
        
        rightScrollArrow = (ImageView)findViewById(R.id.right_scroll_button);
        if(rightScrollArrow != null){
            rightScrollArrow.setVisibility(View.INVISIBLE);
        }
        
        pageControl = (S8PageControl)findViewById(R.id.items_pagecontrol);          
        
        // Looked up by resource name through ResourceHelper rather than by a generated id.
        pageLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("page_label"));          
                
        cashLabel = (S8AutoResizeButton)findViewById(R.id.cash_button);
        ViewUtil.addTouchFeedback(cashLabel);
        
        favorCashLabel = (S8AutoResizeButton)findViewById(R.id.favor_cash_button);
        ViewUtil.addTouchFeedback(favorCashLabel);
        
        // Tapping the favor balance opens the gem store, subject to the checks in goToFPStore.
        if(favorCashLabel != null){
            favorCashLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToFPStore(v);
                }
            });
        }
        
        gemSaleOverlay = findViewById(R.id.gem_sale_overlay);
        
        subcategoryAllButton = (S8ImageButton)findViewById(R.id.subcategory_all_button);
        ViewUtil.addTouchFeedback(subcategoryAllButton);
        subcategory1Button = (S8ImageButton)findViewById(R.id.subcategory_1_button);
        ViewUtil.addTouchFeedback(subcategory1Button);
        subcategory2Button = (S8ImageButton)findViewById(R.id.subcategory_2_button);
        ViewUtil.addTouchFeedback(subcategory2Button);
        subcategory3Button = (S8ImageButton)findViewById(R.id.subcategory_3_button);
        ViewUtil.addTouchFeedback(subcategory3Button);
        subcategory4Button = (S8ImageButton)findViewById(R.id.subcategory_4_button);
        ViewUtil.addTouchFeedback(subcategory4Button);
        
        // The array's size fixes how many subcategory tabs setupCategories can fill.
        subcategoryButtons = new S8ImageButton[4];
        subcategoryButtons[0] = subcategory1Button;
        subcategoryButtons[1] = subcategory2Button;
        subcategoryButtons[2] = subcategory3Button;
        subcategoryButtons[3] = subcategory4Button;
        numberOfSubcategoryButtons = subcategoryButtons.length;
        
        limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
        
        tutorialOverlay = findViewById(R.id.tutorial_overlay);
        tutorialView = findViewById(R.id.tutorial_view);
        tutorialLabel = (S8AutoResizeTextView)findViewById(R.id.tutorial_overlay_label);
        tutorialArrow = (ImageView)findViewById(R.id.tutorial_market_arrow);
        
        // Outside the tutorial the tutorial view is removed from layout entirely (GONE), not just
        // made invisible.
        if(TutorialParser.instance().isUserInTutorial()==false && tutorialView != null){
            tutorialView.setVisibility(View.GONE);
        }
        
        backButton = (ImageButton)findViewById(R.id.back_button);
        ViewUtil.addTouchFeedback(backButton);
        
        // Past this point refresh may do work; onPostResume calls it once creation is complete.
        viewIsReady = true;
        
        tutorialSlot1Unlocked = (ImageView)findViewById(R.id.tutorial_slot1_unlocked);
    }
    
    @Override
    protected void onPostResume(){
        // Each return to the foreground rebuilds the list and labels, so changes made on other
        // screens, such as purchases or level-ups, show here.
        super.onPostResume();
        this.refresh();
    }
    
    @Override
    protected void onPause(){
        
    	// Stops the flashing tutorial arrow so its animation does not keep running while paused.
    	if(tutorialArrow != null){
            tutorialArrow.clearAnimation();
    	}
    	
        super.onPause();
    }
    
    @Override
    protected void onDestroy(){
        // Detaches the adapter so the scroll view no longer calls back into this activity; nulling
        // the field makes later null-checked code skip it.
        if(scrollView != null){
            scrollView.setAdapter(null, 0, 0);
            scrollView = null;
        }
        super.onDestroy();
    }
    
    public void onBackPressed(){
        // Open overlays get the back key first; only when handleBackPressed reports false does the
        // market navigate back.
        if (ViewUtil.handleBackPressed() == false) {
            goBack(null);
        }
    }
    
    public void hideBackButton()
    {
        if(backButton != null){
            backButton.setVisibility(View.INVISIBLE);
        }
    }
    
    public void showBackButton()
    {
        if(backButton != null){
            backButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Only sets the fields to category 1 and subcategory 0; nothing is reloaded until the next
     * refresh or refreshForCategory.
     */
    public void setToCropCategory()
    {
        
        currentCategory = 1;
        currentSubcategory = 0;
    }
    
    /**
     * Fallback view class for ordinary items; subclasses may substitute their own.
     */
    protected Class<? extends View> getDefaultItemViewClass()
    {
        return MarketItemView.class;
    }
    
    public void refresh(){
        // Runs from onPostResume and after a successful purchase, and does nothing until onCreate
        // has finished.
        if(!viewIsReady) return;
        
        // Every tutorial slot marker is hidden first; the single-item tutorial branch below then
        // shows only the ones it needs.
        if (tutorialSlot1Unlocked != null ) {
            tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
        }
        
        if (tutorialSlot3Unlocked != null) {
            tutorialSlot3Unlocked.setVisibility(View.INVISIBLE);
        }
        if (tutorialSlotContractUnlocked != null) {
            tutorialSlotContractUnlocked.setVisibility(View.INVISIBLE);
        }
        
        if (tutorialTopLevelView != null) {
            tutorialTopLevelView.setVisibility(View.INVISIBLE);
        }
        
        refreshCashAndFpLabel(null);
        
        TutorialParser tp = TutorialParser.instance();
        
        // Single-item tutorial mode, unless it is restricted to the category only: the overlay is
        // shown, the arrow flashes and scrolling is locked so the highlighted item stays in place.
        // When the user is in the tutorial but not in this mode, neither branch runs and the
        // tutorial views keep their current state.
        if(tp.isMarketInSingleItemMode()  && !tp.onlyCategory())
        {
            if(tutorialArrow != null){
                tutorialArrow.setVisibility(View.VISIBLE);
                TutorialParser.flashArrow(tutorialArrow, 11);
            }
            
            if(tutorialOverlay != null){
                tutorialOverlay.setVisibility(View.VISIBLE);
            }
            
            if(scrollView != null){
                scrollView.scrollingEnabled = false;
            }
            
            if (tutorialSlot1Unlocked != null) {
                tutorialSlot1Unlocked.setVisibility(View.VISIBLE);
            }
            
            if (tutorialTopLevelView != null) {
                tutorialTopLevelView.setVisibility(View.VISIBLE);
            }
            
            if(tutorialArrow != null){
                TutorialParser.flashArrow(tutorialArrow, 10.5f);
            }
            
            if(tutorialLabel != null){
                tutorialLabel.setText(tp.currentMarketLabel());
            }

        }else{
            // Fully outside the tutorial, all tutorial views are hidden and scrolling is enabled
            // again.
            if(tp.isUserInTutorial() == false){
                
                if(tutorialArrow != null){
                    tutorialArrow.setVisibility(View.INVISIBLE);
                }
                
                if(tutorialView != null){
                    tutorialView.setVisibility(View.INVISIBLE);
                }
                
                if(tutorialOverlay != null){
                    tutorialOverlay.setVisibility(View.INVISIBLE);
                }
                
                if(scrollView != null){
                    scrollView.scrollingEnabled = true;
                }
                
                if (tutorialTopLevelView != null) {
                    tutorialTopLevelView.setVisibility(View.INVISIBLE);
                }
            }
        }
        
        // Turns the initial -1 into 0, so the first load shows every subcategory.
        if(currentSubcategory < 0)
            currentSubcategory = 0;
        
        refreshForCategory(currentCategory, currentSubcategory);

        // The sale badge follows the store's sale state at each refresh.
        if(gemSaleOverlay != null){
            gemSaleOverlay.setVisibility(StoreManager.instance().hasProductsOnSale()?View.VISIBLE:View.INVISIBLE);
        }
        
    }    

    void fadeInArrow(){
    }
    
    void fadeOutArrow(){
    }
    
    /**
     * The View parameter is not read, so this method can also be used as a click handler. Nothing
     * changes while userInfo is null.
     */
    public void refreshCashAndFpLabel(View view) {

        UserInfo userInfo = GameContext.instance().userInfo;

        if (userInfo != null) {
            if (cashLabel != null) {
                cashLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
            }

            if (favorCashLabel != null) {
                favorCashLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
            }
        }
    }
    
    /**
     * Any item with flag bit 4 set is hidden. For rewardType 1, the item is visible only when it
     * would enlarge the board: on a 10x12 board, 12x8 and 10x14 are shown, while 10x12 and 8x20
     * are hidden. For rewardType 2, the item is visible once the user reaches minLevel. Every
     * other item is shown only if it heads its group (group 0 or id equal to group) and
     * BoardManager does not report its maximum count as reached.
     */
    public static boolean staticIsItemVisible(Item item)
    {
        if((item.flags & 4) != 0) {
            return false;
        }
        UserInfo userInfo = GameContext.instance().userInfo;

        if(item.rewardType == 1){
            Board board = Board.currentBoard();
            return item.rewardValue > board.width || (item.rewardValue == board.width && item.rewardValue2 > board.height);
        } else if(item.rewardType == 2){
            return userInfo.getLevel() >= item.minLevel;
        } else {
            return (item.group == 0 || item.id == item.group) && !BoardManager.instance().hasMaxItems(item);
        }
    }
    
    /**
     * Instance hook so subclasses can change the filter; populateCurrentItemList calls this rather
     * than the static version.
     */
    public boolean isItemVisible(Item item)
    {
        return staticIsItemVisible(item);
    }
        
    /**
     * Acts only during the tutorial, hiding both arrows and disabling the page control; outside it
     * the arrows are left to onCurrentPageChanged.
     */
    protected void updateScrollArrowsForPage(int page)
    {
        if(TutorialParser.instance().isUserInTutorial()){
            leftScrollArrow.setVisibility(View.INVISIBLE);
            rightScrollArrow.setVisibility(View.INVISIBLE);
            pageControl.setEnabled(false);
        }
    }
    
    public void refreshForCategory(int category, int subcategory)
    {
        // Runs after the adapter is set, so during the tutorial it overrides any arrow visibility
        // the resulting page callbacks applied.
        refreshForCategoryHelper(category, subcategory);
        updateScrollArrowsForPage(currentPage);
    }
    
    /**
     * Appends to currentItemList without clearing it, so callers clear first. Category 97 selects
     * featured items and compares the subcategory against item.category; any other category must
     * match item.category, with the subcategory compared to item.subcategory. A subcategory of 0
     * matches all. For example, 97 with subcategory 3 lists featured items whose category is 3.
     */
    public void populateCurrentItemList(int category, int subcategory)
    {
        Collection<Item> itemIndex = GameContext.instance().items.values();
        
        for (Item item : itemIndex) {
            if (((category == 97 && item.featured && (item.category == subcategory || subcategory == 0)) ||
                    (item.category == category && (item.subcategory == subcategory || subcategory == 0))) &&
                    isItemVisible(item)) {
                // Item pass all the tests to be displayed
                currentItemList.add(item);
            }
        }
        
        // Sorting sets the display order, whatever order the item map iterates in.
        ItemBase.sortByDisplayOrder(currentItemList);
    }
    
    public void refreshForCategoryHelper(int category, int subcategory)
    {     
        
        // Compares the new subcategory with the old one before the assignment below overwrites it:
        // going from 1 to 2 slides up, from 2 to 1 slides down, and an equal value keeps 0,
        // meaning no animation.
        int changeAnimation = 0;
        
        if(subcategory > currentSubcategory){
            changeAnimation = R.anim.slide_up;
        }else if(subcategory < currentSubcategory){
            changeAnimation = R.anim.slide_down_in;
        }
        
        currentCategory = category;
        currentSubcategory = subcategory;
        
        // May yield no slot; setTitleImage then falls back to a name built from currentCategory.
        CategorySlot categorySlot = CategorySlot.loadById(category);
        
        setTitleImage(titleImageView, categorySlot);
        
        currentItemList.clear();
        
        //First creates a list of items with all the items that needs to be displayed on the screen
        populateCurrentItemList(category, subcategory);
        
        //Set the  page that we need to position the scrollview on
        if(requestScrollToCashItems){
            // Lands on the first item with rewardType 2: page = index / itemsPerRow. With the
            // default three per row and one row per page, index 7 lands on page 2. If no such item
            // exists, the page is 0.
            int page = 0;
            for (int i = 0; i < currentItemList.size(); i++) {
                Item item = (Item)currentItemList.get(i);
                if (item.rewardType == 2) {
                    page = i/ itemsPerRow();
                    break;
                }
            }
            
            currentPage = page;
            requestScrollToCashItems = false;
        }
        
        // Buttons are configured before the adapter is set, and they read currentSubcategory,
        // which is already updated above.
        setupCategories(category);
        //Refresh the scrollview with the new list of items
        
        if (scrollView != null){
            // Resetting the adapter makes the scroll view re-read the item count and rebuild its
            // cells at currentPage with the chosen animation.
            scrollView.setAdapter(this, currentPage, changeAnimation);
        }
    }
    
    /**
     * Disables and blanks all four numbered buttons, so slots that setupCategories does not fill
     * stay inert; the All button is not touched here.
     */
    protected void resetSubcategoryButtons()
    {
        for(S8ImageButton button : subcategoryButtons){
            if(button != null){
                button.setEnabled(false);
                button.setImageDrawable(null);
            }
        }
    }

    /**
     * Hook for hiding subcategories; by default every one gets a button.
     */
    protected boolean isSubcategoryVisible(int category, int subcategory) {
        return true;
    }
    
    /**
     * Scans the category slots for the one whose id matches and stops after it. Tabs are filled
     * only when that slot has at least two subcategories. Keys are sorted as strings, so "10"
     * comes before "2". Each visible subcategory takes the next button in order (a null slot is
     * still used up), and its id is stored as a string tag for categoryButtonPressed. A
     * selected-state image is used only in RPG-story or MARKET_TAB_SWITCH mode, and only for the
     * current subcategory when it has an imagePathSelected entry.
     */
    public void setupCategories(int category)
    {
        resetSubcategoryButtons();
        
        HashMap<String, CategorySlot> categoriesDictionary = GameContext.instance().categorySlots;

        Iterator<CategorySlot> it = categoriesDictionary.values().iterator();
        while (it.hasNext()) {
            CategorySlot categorySlot = it.next();
            
            if (categorySlot.id != category) {
                continue;
            }
            
            if (categorySlot.subcategories != null && categorySlot.subcategories.size() >= 2) {
                int currentButton = 0;
                
                List<String> keys = new ArrayList<String>(categorySlot.subcategories.keySet());

                Collections.sort(keys);

                Iterator<String> iter = keys.iterator();
                while (iter.hasNext()) {
                    StormHashMap subcategoryHash = (StormHashMap) categorySlot.subcategories.get(iter.next());

                    if (subcategoryHash != null) {
                        int subcategoryId = subcategoryHash.getInt("id");
                        
                        if (isSubcategoryVisible(category, subcategoryId)) {
                            S8ImageButton button = subcategoryButtons[currentButton++];
                            
                            if (button == null) continue;
                            button.setTag(String.valueOf(subcategoryId));
                            
                            button.setEnabled(true);
                            if(!AppBase.RPG_STORY() && !ConfigManager.instance().boolValue("MARKET_TAB_SWITCH")){
                            	button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryHash.getString("imagePath")));
                        	}else{
                                if (subcategoryId == currentSubcategory && subcategoryHash.get("imagePathSelected") != null) {
                                    button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryHash.getString("imagePathSelected")));
                                } else {
                                    button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(subcategoryHash.getString("imagePath")));
                                }
                            }
                        }
                    }
                }
            }
            break;
        }

        // In tab-switch mode the All tab shows its selected image exactly when subcategory 0 is
        // current.
        if ( ConfigManager.instance().boolValue("MARKET_TAB_SWITCH")){
            String allTabButtonImagePath = null;
            if (currentSubcategory == 0) {
                allTabButtonImagePath = "category_all_button_selected.png";
            } else {
                allTabButtonImagePath = "category_all_button.png";
            }
            
            if (subcategoryAllButton != null){
                subcategoryAllButton.setImageUrl(allTabButtonImagePath);
            }
            
        }
    }
    
    /**
     * Prefers the slot's headerImagePath. Without a slot, a nonzero currentCategory builds the
     * name: category 4 gives "header4.png". With no slot and category 0, the path passed on is
     * null.
     */
    public void setTitleImage( S8ImageView titleImageView, CategorySlot category )
    {        
        if(titleImageView != null){
            String categoryImagePath = null;
            
            if(category != null){
                categoryImagePath = category.headerImagePath;
            }else if(currentCategory != 0){
                categoryImagePath = "header" + currentCategory+".png";
            }
            
            titleImageView.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(categoryImagePath));
        }
    }
    
    //Overriding S8ScrollView.Adapter
    public int rowsPerPage()
    {
        // The default is one row of three items, so itemsPerPage is 3; filling order is
        // column-first.
        return 1;
    }
    
    public int itemsPerRow()
    {
        return 3;
    }
    
    public S8ScrollView.FillingOrder getScrollViewFillingOrder()
    {
        return S8ScrollView.FillingOrder.ColumnFirst;
    }
    
    /**
     * Derived from the two values above, so overriding either one changes the page size used by
     * goToPageForItemId.
     */
    public int itemsPerPage()
    {
        return rowsPerPage() * itemsPerRow();
    }
    
    /**
     * Empty hook; this method and goToPageForItemRewardType do nothing here and are left for
     * subclasses.
     */
    public void refreshItemView(View castedView)
    {
        
    }

    public void goToPageForItemRewardType(int itemRewardType)
    {

    }
    /**
     * Rebuilds the list and then finds the item's 1-based position. With 3 items per page, an item
     * at position 5 gives pageNum (5-1)/3 = 1 and a position of 5-3 = 2 within the page. The
     * arrow's left margin becomes 2 * 137 scaled by screen density. If the id is not found, only
     * the list is rebuilt.
     */
    public void goToPageForItemId(int itemId)
    {       
        currentItemList.clear();
        //First creates a list of items with all the items that needs to be displayed on the screen
        populateCurrentItemList(currentCategory, currentSubcategory);

        int i = 0;
        int pageIndex = i;
        boolean valid = false;
        
        for (Object obj : currentItemList) 
        {
            // Incremented before the comparison, so pageIndex is 1-based.
            i++;
            
            Item item = (Item)obj;
            
            if(item.id == itemId){
                pageIndex = i;
                valid = true;
                break;
            }            
        }
        
        if(valid == true){

            int pageNum = (pageIndex-1) / itemsPerPage();
            entryPage = pageNum;
            
            // Without a page control the page is stored through CallCenter under "MarketActivity";
            // otherwise it is applied immediately, which also counts as a programmatic change.
            if(pageControl == null){
                CallCenter.set("MarketActivity", "currentPage", pageNum);
            }else{
                onCurrentPageChanged(pageNum);
            }
            
            pageIndex -= pageNum * itemsPerPage();
            
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialArrow.getLayoutParams();
            int pos = (int) (pageIndex * 137 * getResources().getDisplayMetrics().density);
            params.setMargins(pos, params.topMargin, 0, 0);
            
            tutorialArrow.setVisibility(View.VISIBLE);
            tutorialArrow.setLayoutParams(params);
            
            if(tutorialArrow != null){
                TutorialParser.flashArrow(tutorialArrow, 11);
            }

            Log.d("TIMTAG","FlashArrow");
        }
    }
    
    public void goBack(View view)
    {
        // Navigates away unless the user is in the tutorial and the tutorial allows the market; in
        // that state the back action is ignored.
        playTapSound();

        if (!TutorialParser.instance().isUserInTutorial() || !TutorialParser.instance().marketAllowed()) {
            Intent intent = CallCenter.getActivityIntent(this, onBackPageName);
            transitToActivity(intent, onBackEnterAnimation, onBackExitAnimation, AppBase.menuFlipOverSound);
        }
    }
    
    /**
     * Hides the tutorial overlays and tells the tutorial that the market closed with nothing
     * chosen. It then jumps to onClosePageName, using GameActivity when that name is empty or the
     * launch throws ActivityNotFoundException. When the destination is the game screen, the home
     * board is current and the game's current item id is below 1000, the game is reset to mode 0
     * and the Home display state.
     */
    public void forceClose()
    {
        if(tutorialOverlay != null){
            tutorialOverlay.setVisibility(View.INVISIBLE);
        }
        if( tutorialTopLevelView != null){
            tutorialTopLevelView.setVisibility(View.INVISIBLE);
        }
        
        //Mark to the tutorial parser that the market has been closed
        if(TutorialParser.instance().isUserInTutorial()){
            TutorialParser.instance().marketClosedNoSelection();
        }
        
        if(onClosePageName != null && onClosePageName.length() != 0) {
            try{
                AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
            }catch(ActivityNotFoundException ex){
                //Fall back to the game screen if the close page can't be opened
                AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideInSound);
            }
        }else{
            AppBase.jumpToPage("GameActivity", 0, onCloseExitAnimation, AppBase.menuSlideInSound);
        }
        
        if(onClosePageName == null || onClosePageName.length() == 0 || onClosePageName.equals("GameActivity")) {

            GameContext gameContext = GameContext.instance();
            
            if(gameContext.isCurrentBoardHome()){
                if(CallCenter.getGameActivity().getCurrentItemId() < 1000){
                    GameActivity gvc = CallCenter.getGameActivity();
                    gvc.setMode(0);
                    gvc.setDisplayState(GameActivityBase.GameDisplayState.Home);
                }
            }
        }
        
    }    
  
    public void dismissed(View view)
    {
        // Same tutorial gate as goBack: while the tutorial allows the market, dismissal is
        // ignored.
        playTapSound();

        if (!TutorialParser.instance().isUserInTutorial() || !TutorialParser.instance().marketAllowed()) {
            forceClose();
        }
    }
       
    /**
     * Runs for item, cash and crate purchases alike. It always clears the processing indicator and
     * shows a dialog for the result. On success it refreshes whichever market or production screen
     * is current, resetting the market to page 0. It then refreshes the board's expansion views
     * and asks achievements to check with the server.
     */
    public static void receiveBuyItemResponse(StormHashMap callResult)
    {
        ViewUtil.setProcessing(false);
        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), callResult);
        
        if (callResult.getBoolean("success")) {
            Activity activity = AppBase.instance().currentActivity();
            if (activity instanceof MarketActivityBase) {
                MarketActivityBase mav = (MarketActivityBase)activity;
                mav.currentPage = 0;
                mav.refresh();
            } else if(activity instanceof ProductionActivityBase){
                ((ProductionActivityBase)activity).refresh();
            }
            
            Board.currentBoard().refreshOnBoardExpansionsView();
            GameContext.instance().userAchievements().checkForServerUpdate(true);
        }        
    }
    
    public static void buyItem( int itemId )
    {
        buyItem(itemId, 1);
    }
    
    /**
     * The processing indicator is turned on before the request and cleared only in
     * receiveBuyItemResponse; buyCash and buyCrate follow the same pattern.
     */
    public static void buyItem( int itemId, int quantity )
    {
        ViewUtil.setProcessing(true);
        StormApi.instance().buyItem( itemId, quantity, new StormApiRequestDelegate(){
            public void apiCalledWithResult(StormHashMap callResult)
            {
                receiveBuyItemResponse(callResult);
            }
        });
    }
    
    public static void buyCash( int favorCash )
    {
        ViewUtil.setProcessing(true);
        StormApi.instance().buyCash( favorCash, new StormApiRequestDelegate(){
            public void apiCalledWithResult(StormHashMap callResult)
            {
                receiveBuyItemResponse(callResult);
            }
        });
    }
    
    public static void buyCrate( int itemId )
    {
        ViewUtil.setProcessing(true);
        StormApi.instance().buyCrate( itemId, new StormApiRequestDelegate(){
            public void apiCalledWithResult(StormHashMap callResult)
            {
                receiveBuyItemResponse(callResult);
            }
        });
    }
        
    public void itemSelected(int itemId)
    {
        // Plain selection counts as not coming from the customize dialog, so colored items open
        // that dialog first.
        itemSelected(itemId, false);
    }
    
    public void updateViewsForSelectedItemId(int itemId)
    {
        
    }
    
    public void itemSelected(int itemId, boolean fromCustomizeDialog)
    {
        // Flag inherited from the superclass, set before any branch, including the dialog branch
        // that stays on this screen.
        internalActivityTransition = true;
        
        Item item = Item.loadById(itemId);
        
        // Items with a nonzero color open a customize dialog, loaded by class name with a
        // (Context, Item) constructor, then shown and refreshed by reflection. Any failure is only
        // logged. When the dialog later calls back with fromCustomizeDialog true, the else branch
        // runs.
        if (item.color != 0 && fromCustomizeDialog == false) {
            try {
                Class c = Class.forName("com.belratix.dolphin.view.CustomizeDialogView");
                Constructor cons = c.getConstructor(new Class[] { Context.class, Item.class });
                View customizeDialogView = (View) cons.newInstance(this, item);
                ViewUtil.showOverlay(customizeDialogView);
                
                Method refreshMethod = c.getMethod("refresh");
                refreshMethod.invoke(customizeDialogView, new Object[] { });
            } catch (Exception e) {
                Log.e("Storm8", "MarketActivityBase: Override itemSelected in subclass of MarketActivityBase or add CustomizeDialogView in build path.", e);
            }
        } else {
            // Stops when the user cannot afford the item; the check has already shown the matching
            // dialog.
            if (!checkIfUserCanBuyItem(item, 1, true)) {
                return;
            }
        
            updateViewsForSelectedItemId(itemId);

            if(TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().marketSelectedItem(itemId);
            }

            // The game screen is told the market closed, then forceClose navigates away.
            CallCenter.getGameActivity().marketViewDidClose();
            forceClose();
            fromActionMenu = true;
        }
    }
    
    /**
     * Checks group size, then cash, then favor, and shows only the first failure's dialog when
     * showDialog is true. Both costs scale with quantity: cost 200 times 3 is 600, which fails
     * against 500 cash. Returns true only when all three checks pass.
     */
    public static boolean checkIfUserCanBuyItem(Object itemObj, int quantity, boolean showDialog, Context context)
    {
        boolean canBuy = false;
        
        Item item = (Item)itemObj;
        UserInfo userInfo = GameContext.instance().userInfo;
        
        if (item.minGroupSize > userInfo.groupSize) {
            if (showDialog) {
                DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
            }
        } else if (quantity * item.cost > userInfo.cash) {
            if (showDialog) {
                DialogManager.instance().showInsufficientCashDialog(context, item.id);
            }
        } else if (item.favorCost * quantity > userInfo.favorAmount) {
            if (showDialog) {
                DialogManager.instance().showDialog(context, "dialogInsufficientFP");
            }
        } else {
            canBuy = true;
        }
        
        return canBuy;
    }
    
    public boolean checkIfUserCanBuyItem(Object itemObj, int quantity, boolean showDialog)
    {
        // Uses this activity's context for any dialog.
        return checkIfUserCanBuyItem(itemObj, quantity, showDialog, this.getContext());
    }

    public void itemSelected(View m)
    {        
        // The view's tag must hold the item id as an Integer.
        Integer obj = (Integer) m.getTag();
        itemSelected(obj.intValue());
    }

    /**
     * Favor is checked first. Otherwise, if something can be fertilized, the game enters fertilize
     * mode and an open market is dismissed; when there is nothing to fertilize, an info message is
     * shown instead.
     */
    public static void fertilizerSelected(int favorCost){
        if ( GameContext.instance().userInfo.favorAmount < favorCost ){
            DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
        }else if(BoardManager.instance().existsSomethingToFertilize()){
            CallCenter.getGameActivity().setFertilizeMode();
            if(AppBase.instance().currentActivity() instanceof MarketActivityBase){
                ((MarketActivityBase)AppBase.instance().currentActivity()).dismissed(null);
            }
        }else{
            CallCenter.getGameActivity().showInfoMessage("You do not have anything to fertilize.", 1, 3);
        }
    }
    
    public static void fertilizeAll() 
    {
        // The market is dismissed before the result is reported. Return code 1 plays a sound and
        // shows a success message, 2 shows the insufficient-favor dialog, 3 reports nothing to
        // fertilize, and any other value shows nothing.
        int returnValue = BoardManager.instance().fertilizeAll();
        GameActivity gvc = CallCenter.getGameActivity();
        
        if(AppBase.instance().currentActivity() instanceof MarketActivityBase){
            ((MarketActivityBase)AppBase.instance().currentActivity()).dismissed(null);
        }
        
        if(returnValue == 1){
            AppBase.instance().playSound("fertilize_all");
            gvc.showInfoMessage(gvc.getResources().getString(R.string.S_BASE_FERTILIZE_ALL_MESSAGE), 1, 3);
        }else if(returnValue == 2){
            DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
        }else if(returnValue == 3){
            gvc.showInfoMessage(gvc.getResources().getString(R.string.S_BASE_NOTHING_TO_FERTILIZE), 1, 3);
        }
    }
    
    /**
     * Delegates directly to the timed variant.
     */
    public void gatherAllAnimalsTrees()
    {
        timedGatherAllAnimalsTrees();
    }
    
    public void timedGatherAllAnimalsTrees()
    {
        // Same return codes as fertilizeAll, but here only code 3 dismisses the market before its
        // message is shown.
        int returnValue = BoardManager.instance().gatherAllAnimalsTrees();
        
        if(returnValue == 1){
            AppBase.instance().playSound("fertilize_all");
            CallCenter.getGameActivity().showInfoMessage(R.string.S_BASE_ALL_ANIMALS_GATHERED, 1, 3);
        }else if(returnValue == 2){
            DialogManager.instance().showDialog(this, "dialogInsufficientFP");
        }else if(returnValue == 3){
            dismissed(null);
            CallCenter.getGameActivity().showInfoMessage(this.getResources().getString(R.string.S_BASE_NO_ANIMALS_TO_GATHER), 1, 3);            
        }
    }
    
    /**
     * Empty hooks for subclasses.
     */
    public void gatherAllWateredBuildings()
    {
        
    }
    
    public void timedGatherAllWateredBuildings()
    {
        
    }
    
    public void transitionToCategory(int category, int subcategory)
    {
        // Ignored in single-item tutorial mode. Otherwise the sound plays on every press, but the
        // list reloads only for a different subcategory, starting at page 0 within
        // currentCategory.
        if (!TutorialParser.instance().isMarketInSingleItemMode()){
            AppBase.instance().playSound("market_category_change");

            if (subcategory != currentSubcategory){
                currentPage = 0;
                refreshForCategory(currentCategory, subcategory);
            }
            
        }
    }
    
    public void categoryButtonPressed(View cButton)
    {
        if(tutorialArrow != null){
            tutorialArrow.clearAnimation();
        }
    
        // The tag is the subcategory id that setupCategories stored as a string.
        int subcategory = Integer.parseInt(cButton.getTag().toString());
        transitionToCategory(currentCategory, subcategory);
    }

    public void goToFPStore(View view) {
        GameContext gcontext = GameContext.instance();
        // The gem store opens only when the user is at level 3 or above, not in the tutorial,
        // in-app purchase is enabled, and at least one of the two product lists is non-empty.
        if (gcontext.userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial()
                || !AppConfig.ENABLE_IAP
                || ((gcontext.androidPointPackages == null || gcontext.androidPointPackages.isEmpty()) && (gcontext.androidMarketProductInfos == null || gcontext.androidMarketProductInfos
                        .isEmpty()))) {
            return;
        }

        BuyGemsView buyGemsView = new BuyGemsView(AppBase.instance().currentActivity());
        buyGemsView.show();
    }

    public void goToCashStore(View view)
    {
        GameContext gcontext = GameContext.instance();
        AppConstants appConstants = gcontext.appConstants;

        // Same level and tutorial gate as the gem store, and a configured cashStoreCategory of 0
        // also blocks it.
        if((gcontext.userInfo.getLevel() < 3) || TutorialParser.instance().isUserInTutorial()){
            return;
        }else if(appConstants.cashStoreCategory == 0){
            return;
        }
        
        // Set before the refresh so refreshForCategoryHelper scrolls to the first cash item of the
        // cash-store category.
        requestScrollToCashItems = true;
        
        refreshForCategory(appConstants.cashStoreCategory, appConstants.cashStoreSubcategory);
    }
    
    void playTapSound()
    {
        AppBase.instance().playTapSound();
    }

    public void changePage(View sender){
        if(tutorialArrow != null){
            tutorialArrow.clearAnimation();
        }
        
        // A tag of 1 moves back a page and any other tag value moves forward; a view with no tag
        // does not scroll, but pageControlUsed is still set.
        if(sender instanceof ImageView){
        	Object obj = sender.getTag();
        	if(obj != null){
                int value = Integer.valueOf(obj.toString());
                if(value == 1){
                    scrollView.scrollToPrevPage(true);
                }else{
                    scrollView.scrollToNextPage(true);
                }
            }
        }
        pageControlUsed = true;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { 
        // Handles keys on release only; anything not consumed here goes to the superclass.
        if(event.getAction() == KeyEvent.ACTION_UP){
            int keyCode = event.getKeyCode();
            
            switch (keyCode) 
            { 
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    
                    break;
                
                // Pages through the left arrow, whose tag decides the direction; when the scroll
                // view or the left arrow is missing, control falls into the right-arrow case.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if(scrollView != null){
                        if (leftScrollArrow != null){
                            changePage(leftScrollArrow);
                            return true;
                        }
                    }
                    // falls through to the right arrow handling
                    
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if(scrollView != null){
                        if(rightScrollArrow != null){
                            changePage(rightScrollArrow);
                            return true;
                        }
                    }
                    break;
                    
                default:
                    try{
                        // The shoulder-button key codes are read by reflection, so a platform
                        // without these fields throws here; the empty catch swallows that and the
                        // event passes to the superclass.
                        Field L1_Field = KeyEvent.class.getField("KEYCODE_BUTTON_L1");
                        Field R1_Field = KeyEvent.class.getField("KEYCODE_BUTTON_R1");

                        // L1 finds the tab whose tag equals the current subcategory, then presses
                        // the nearest non-null button before it: with subcategory2Button current,
                        // subcategory1Button is pressed. Any exception while reading tags, such as
                        // a null tag, ends up in the catch below.
                        if(L1_Field != null && L1_Field.getInt(null) == keyCode){
                            View[] buttons = {subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};
                            int i;
                            for(i=0; i<buttons.length; i++){
                                View cButton = buttons[i];
                                if (cButton != null && currentSubcategory == Integer.parseInt(cButton.getTag().toString())){
                                    break;
                                }
                            }
                            if(i < buttons.length){
                                for(int j=i-1; j>=0; j--){
                                    View cButton = buttons[j];
                                    if(cButton != null){
                                        categoryButtonPressed(cButton);
                                        return true;
                                    }
                                }
                            }
                        }else if(R1_Field != null && R1_Field.getInt(null) == keyCode){
                            View[] buttons = {subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button};
                            int i;
                            for(i=0; i<buttons.length; i++){
                                View cButton = buttons[i];
                                if (cButton != null && currentSubcategory == Integer.parseInt(cButton.getTag().toString())){
                                    break;
                                }
                            }
                            if(i < buttons.length){
                                for(int j=i+1; j<buttons.length; j++){
                                    View cButton = buttons[j];
                                    if(cButton != null){
                                        categoryButtonPressed(cButton);
                                        return true;
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        
                    }
            }
        } 

        return super.dispatchKeyEvent(event); 
    }       
    
    /**
     * Rebuilds the visible cells so the unlocked item changes view class, then rereads the favor
     * balance from userInfo.
     */
    public void itemWasUnlocked(Item item)
    {
        //refresh content view
        scrollView.updateViews(true);
        favorCashLabel.setText(StringUtil.stringWithAmount(GameContext.instance().userInfo.favorAmount));
    }
}
