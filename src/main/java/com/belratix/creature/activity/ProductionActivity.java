/*
 * Shows a production grid for a factory cell and starts a contract for the item the player picks.
 * refresh pins the category and subcategory before the base refresh runs, then shows a flashing
 * tutorial arrow only while the user is in the tutorial. The layout overrides give pages of two
 * rows by two items, each 215 by 120, filled row first with no horizontal spacing. isItemVisible
 * accepts only crops tied to this factory's requirement chain, and updateViewsForSelectedItemId
 * runs the purchase check and the contract start.
 */
package com.belratix.creature.activity;

import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8ScrollView;
import com.belratix.creature.view.CreatureFactoryItemView;
import com.belratix.dolphin.activity.ProductionActivityBase;

public class ProductionActivity extends ProductionActivityBase {

    @Override
	public void refresh() {
		// These are set before super.refresh, so they are already in place when the base refresh
		// runs on each call.
		currentCategory = 12;
		currentSubcategory = 1;
		
		super.refresh();
		
		TutorialParser tutorialParser = TutorialParser.instance();
		
		if(tutorialParser.isUserInTutorial()) {
			if (tutorialArrow != null) {
				tutorialArrow.setVisibility(View.VISIBLE);
				TutorialParser.flashArrow(tutorialArrow, 100);
			}
		} else {
			if (tutorialArrow != null) {
				tutorialArrow.setVisibility(View.INVISIBLE);
			}
		}
	}
    
    @Override
    public float getHorizontalSpacing() {
    	return 0;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	tutorialSlot1Unlocked = (ImageView) findViewById(R.id.tutorial_slot1_unlocked);
    }
	
	@Override
	public float getItemWidth() {
		return 215;
	}
	
	@Override
	public float getItemHeight() {
		return 120;
	}
	
    @Override
    public int rowsPerPage() {
    	return 2;
    }
    
    @Override
    public int itemsPerRow() {
    	return 2;
    }
    
    @Override
    public S8ScrollView.FillingOrder getScrollViewFillingOrder() {
    	return S8ScrollView.FillingOrder.RowFirst;
    }

	@Override
	protected Class<? extends View> getDefaultItemViewClass() {
		return CreatureFactoryItemView.class;
	}
	
	@Override
	public void updateViewsForSelectedItemId(int itemId) {
		Item item = Item.loadById(itemId);
		
		// The purchase check is for a quantity of 1. Before the contract starts, the factory cell
		// is fetched again from the board by its point and item id, so the contract goes to the
		// board's current cell object.
		if (MarketActivity.checkIfUserCanBuyItem(item, 1, true, this.getContext())) {
			factoryCell = GameContext.instance().board.exactCellAtPoint(factoryCell().point(), factoryCell().itemId);
			BoardManager.instance().startContractCell(factoryCell(), item.id);
		}
	}

	@Override
	public boolean isItemVisible(Item item) {
		// Rejections come in order: any non-crop, then any item the tutorial does not allow while
		// the user is in it, then the case where the factory cell or its item is missing.
		if(!item.isCrop()) {
			return false;
		}
		
		TutorialParser tutorialParser = TutorialParser.instance();
		
		if(tutorialParser.isUserInTutorial()) {
			if(!tutorialParser.canProduceItem(item)) {
				return false;
			}
		}
		
		if (factoryCell == null) {
			return false;
		}
		
		Item factoryItem = factoryCell.getItem();
		if (factoryItem == null) {
		  return false;
		}
		
		int baseItemId = factoryItem.getUnrotatedItemId();
		
		// Walk up the factory's requirement chain looking for the item's requirement
		while (baseItemId != 0) {
			if (item.requirementItemId == baseItemId) {
				return true;
			}
			factoryItem = Item.loadById(baseItemId);
			// A missing item in the chain stops the walk and hides the item.
			if (factoryItem == null) {
			  return false;
			}
			baseItemId = factoryItem.requirementItemId;
		}
		
		return false;
	}

	@Override
	public void setOverlayImageForTutorial() {
		// The unlocked-slot overlay fetched in onCreate is hidden; the null check covers layouts
		// without it.
		if(tutorialSlot1Unlocked != null) {
			tutorialSlot1Unlocked.setVisibility(View.INVISIBLE);
		}
	}
}
