/*
 * Lets the player choose a contract for a factory, using the MarketActivity layout with
 * FactoryItemView tiles of fixed size. It lists the contract items for a category and subcategory
 * in display order. When one is picked, it cancels any other contract running on the factory cell,
 * queues a start-contract action for that cell and jumps to the closing page. setFactoryCell
 * tracks which factory the screen serves and resets paging when the kind of factory changes.
 * goToCashStore stores market settings in CallCenter before switching pages.
 */
package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FactoryItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class ProductionActivityBase extends MarketActivity {

  public int getLayout() { return R.layout.production_activity; }
  
  protected Cell factoryCell;
  
  public Cell factoryCell() { return this.factoryCell;}
  
  /**
   * Setting the same cell again changes nothing. The page resets to 0 when moving to or from no
   * cell, when either cell has no item, or when the items' category or subcategory differ. Two
   * factories that are both category 3, subcategory 1 keep the current page.
   */
  public void setFactoryCell(Cell cell){ 
    if (this.factoryCell != cell) {
      if (this.factoryCell != null && cell != null) {
        
        Item oldFactoryItem = this.factoryCell.getItem();
        Item newFactoryItem = cell.getItem();
        
        if (oldFactoryItem == null || newFactoryItem == null || 
            (oldFactoryItem.category != newFactoryItem.category) || 
            (oldFactoryItem.subcategory != newFactoryItem.subcategory)) {
          this.currentPage = 0;
        }
        
      }
      else {
        this.currentPage = 0;
      }      
      
      this.factoryCell = cell;
    }
  }

  /**
   * These fixed layout metrics override the market's defaults so that factory tiles are 133 wide
   * with 2 left padding and 4 spacing.
   */
  @Override
  public float getItemWidth () {
    return 133;
  }

  @Override
  public float getContentPaddingLeft () {
    return 2;
  }
  
  @Override 
  public float getHorizontalSpacing () {
    return 4;
  }
  
  @Override
  protected Class<? extends View> getDefaultItemViewClass () {
    return FactoryItemView.class;
  }
  
  /**
   * Buttons are reset first, so with fewer than two contract categories none are enabled. Each
   * entry must be an Integer; it becomes the button tag and part of the image name, so category 2
   * with subcategory 5 gives "category2-5_button.png". Entries beyond numberOfSubcategoryButtons
   * are ignored.
   */
  public void setupCategories(int category) {
    resetSubcategoryButtons();
    
    ArrayList<Object> contractCategories = GameContext.instance().contractCategories;
    
    if (contractCategories == null || contractCategories.size() < 2) {
      return;
    }
    
    int i = 0;
    
    for (Object item : contractCategories) {
      if (i >= numberOfSubcategoryButtons) {
        break;
      }
      
      int subcategory = (Integer)item;
      String imagePath = String.format("category%d-%d_button.png", category, subcategory);
      
      S8ImageButton button = subcategoryButtons[i++];
      button.setTag(subcategory);
      button.setEnabled(true);
      button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(imagePath));
    }
  }
  
  /**
   * If the player can't afford the item, nothing happens. Otherwise any other contract on the
   * factory is cancelled and the new one is queued. The views are updated and the page closes, and
   * the tutorial, if active, is told of the choice last.
   */
  public void itemSelected(final int itemId, boolean auto) {
    Item item = Item.loadById(itemId);
    
    if (!checkIfUserCanBuyItem(item, 1, true)) {
      return; // User doesn't have enough resources.
    }
    
    if (factoryCell != null) {
      Item factoryItem = factoryCell.getItem();
      
      // Choosing the contract the factory already runs does not restart it. In the tutorial the
      // market closes with no selection; otherwise an error is shown and the running contract
      // stays.
      if (factoryItem.isFactory() && factoryCell.secondaryItemId == item.id) {

        if (TutorialParser.instance().isUserInTutorial()) {
          TutorialParser.instance().marketClosedNoSelection();
          forceClose();
          return;
        }
        
        String errorString = getResources().getString(R.string.S_BASE_CANCEL_CONTRACT_IDENTICAL_ERROR);
        MessageDialogView.getView(this, "header_failure.png", errorString, null, null, null).show();
        return;
      }
      else if (factoryItem.isFactory()) {
        // A different running contract is cancelled before the new one is queued below.
        BoardManager.instance().cancelContract(factoryCell);
      }
    }
    
    if (factoryCell != null) {
      // Action type 5 starts a contract on the factory cell.
      ActionWrapper startContractWrapper = new ActionWrapper(5, factoryCell.getPoint(), item.id);
      ActionQueue.instance().enqueueWrapper(startContractWrapper);
      
      if (TutorialParser.instance().isUserInTutorial()) {
        // The start sound plays here only during the tutorial.
        ActionTransitions.playActionSound(startContractWrapper);
      }
    }
    
    updateViewsForSelectedItemId(item.id);
    
    RootAppBase.jumpToPage(onClosePageName, 0, onCloseExitAnimation, AppBase.menuSlideInSound);
    // Set after the page jump is requested, so it marks this selection as having come from the
    // action menu.
    fromActionMenu = true;
    
    if (TutorialParser.instance().isUserInTutorial()) {
      TutorialParser.instance().marketSelectedItem(itemId);
    }
  }
  
  /**
   * Adds to currentItemList without clearing it first. Items with the 4 bit set in flags, virtual
   * items, non-contracts and other categories are skipped. A subcategory of 0 matches every
   * subcategory, so category 3 with subcategory 0 keeps every contract in category 3.
   */
  public void populateCurrentItemList(int category, int subcategory) {
    Collection<Item> items = GameContext.instance().items.values();
    
    for (final Item item : items) {
      if ( (item.flags & 4) != 0 ) {
        continue;
      }      
      
      if (item.isVirtual() || !item.isContract()) {
        continue;
      }
      
      if (item.category != category) {
        continue;
      }
      
      if (item.subcategory != subcategory && subcategory != 0) {
        continue;
      }
      
      if (this.isItemVisible(item)) {
        currentItemList.add(item);
      }
    }
    
    // Sorts by ascending displayOrder, and non-Item entries compare as equal. Collections.sort is
    // stable, so ties keep the order in which items were added.
    Collections.sort(currentItemList, new Comparator<Object>() {
      public int compare (final Object obj1, final Object obj2) {
        if (!(obj1 instanceof Item) || !(obj2 instanceof Item)) {
          return 0;
        }      
        
        final Item item1 = (Item) obj1;
        final Item item2 = (Item) obj2;
        
        int displayOrder1 = item1.displayOrder;
        int displayOrder2 = item2.displayOrder;
        
        if (displayOrder1 == displayOrder2) {
          return 0;
        }      
        
        return (displayOrder1 < displayOrder2) ? -1 : 1;
      }
    });  
  }
  
  public void updateViewsForSelectedItemId (int itemId) {
    // Override in subclasses
  }
  
  public void goToCashStore(View view) {
    AppConstants appConstants = GameContext.instance().appConstants;
    int level = GameContext.instance().userInfo.getLevel();
    
    // Each guard returns silently: below level 3, during the tutorial, or when no cash store
    // category is set.
    if (level < 3) {
      return; // User is not at a high enough level.
    }
    
    if (TutorialParser.instance().isUserInTutorial()) {
      return; // No cash store access during the tutorial.
    }

    if (appConstants.cashStoreCategory == 0) {
      return; // No cash store category configured.
    }
    
    // These values are stored before the jump so MarketActivity opens on the cash category,
    // scrolled to cash items, and its back action returns to ProductionActivity with flip
    // animations.
    CallCenter.set("MarketActivity", "currentCategory", appConstants.cashStoreCategory);
    CallCenter.set("MarketActivity", "currentSubcategory", appConstants.cashStoreSubcategory);
    CallCenter.set("MarketActivity", "requestScrollToCashItems", true);
    
    CallCenter.set("MarketActivity", "onBackEnterAnimation", R.anim.flip_show);
    CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.flip_hide);
    CallCenter.set("MarketActivity", "onBackPageName", "ProductionActivity");
    AppBase.jumpToPage("MarketActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
  }
}
