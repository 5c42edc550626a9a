/*
 * Renders one item tile in the market and turns touches on it into purchases, reward actions or
 * placement on the game board. setup binds an Item, sizes its name and calls refreshState, which
 * recomputes every badge, cost, lock and sale indicator from GameContext, BoardManager and
 * TutorialParser. Touches on the tile's button go through onTouchEvent to touchDown, onDrag and
 * touchUp, which share clickPossible and lastTouch. A drag on a draggable item attaches a phantom
 * Cell to the Cursor, and the following touchUp turns that cell into a placement action. A plain
 * tap either enters placing mode or, for non-draggable rewards, calls handleRewardPressed.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class MarketTabItemView extends RelativeLayout implements Setupable, ItemUnlockedProtocol, Refreshable {
    /**
     * Raw screen point of the last touch that counted; it is reset only after a move of more than
     * 15 pixels, so small jitter never accumulates into a drag. Null outside a gesture.
     */
    protected CGPoint lastTouch = null;
    public ImageButton itemButton;
    public S8AutoResizeTextView itemNameLabel;
    public View itemInventoryView;
    public S8AutoResizeTextView itemInventoryLabel;
    public S8AutoResizeTextView costLabel;
    public ImageView costImage;
    public ImageView newImageView;
    public S8ImageView itemImage;
    public ImageView saleImageView;
    public ImageButton leftInfoButton;
    public ImageButton infoButton;
    public ImageButton constructableInfoButton;
    public S8AutoResizeTextView neighborLabel;
    public View unlockView;
    public S8AutoResizeTextView unlockCostLabel;
    public Item item;
    /**
     * Copy of BoardManager's storage count, written by setNumberInStorage; any nonzero value lets
     * checkItemUsable skip the cost checks.
     */
    public int numberInStorage;
    /**
     * Only ever set to false here, once a drag has attached a cell to the cursor.
     */
    public boolean allowScrolling;
    /**
     * True between a tutorial-allowed touchDown and the first drag or touchUp that consumes it;
     * touchUp reads false as "a drag already attached a cell".
     */
    public boolean clickPossible;

    /**
     * Width in density-independent units used as the name label's fitting limit in setup.
     */
    public final static float ITEM_WIDTH = 80.0f;
    public final static float ITEM_HEIGHT = 90.0f;

    
    public MarketTabItemView(Context context) {
        super(context);

        // The layout comes from the overridable getLayout, so the findViewById lookups below
        // depend on that layout defining these ids.
        LayoutInflater ih = S8LayoutInflater.getInflater(getContext());
        ih.inflate(getLayout(), this, true);

        this.itemButton = (ImageButton) findViewById(R.id.item_button);
        this.itemNameLabel = (S8AutoResizeTextView) findViewById(R.id.item_name_label);
        this.itemInventoryView = findViewById(R.id.item_inventory_view);
        this.itemInventoryLabel = (S8AutoResizeTextView) findViewById(R.id.item_inventory_label);
        this.costLabel = (S8AutoResizeTextView) findViewById(R.id.cost_label);
        this.costImage = (ImageView) findViewById(R.id.cost_image);
        this.newImageView = (ImageView) findViewById(R.id.new_image_view);
        this.saleImageView = (ImageView) findViewById(R.id.sale_image_view);
        this.itemImage = (S8ImageView) findViewById(R.id.item_image);
        // These three views are found by resource name rather than by generated id;
        // constructableInfoButton may be absent, which is why it is null-checked here and in
        // refreshState.
        this.leftInfoButton = (ImageButton) findViewById(ResourceHelper.getId("left_info_button"));
        this.infoButton = (ImageButton) findViewById(R.id.info_button);
        this.constructableInfoButton = (ImageButton) findViewById(ResourceHelper.getId("constructable_Info_button"));
        this.neighborLabel = (S8AutoResizeTextView) findViewById(R.id.neighbor_label);
        this.unlockView = findViewById(R.id.unlock_view);
        this.unlockCostLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("unlock_cost_label"));
        
        // Returning false forwards the event to this view's own touch handling but still lets the
        // ImageButton process it normally.
        this.itemButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                MarketTabItemView.this.onTouchEvent(event);
                return false;
            }
        });
        this.leftInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MarketTabItemView.this.showInfo();
            }
        });
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MarketTabItemView.this.showCrateInfo();
            }
        });
        if (constructableInfoButton != null) {
            this.constructableInfoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MarketTabItemView.this.showConstructableInfo();
                }
            });
        }
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("market_tab_item_view");
    }

    /**
     * Does nothing unless given an Item; the refreshState call at its end requires item to be set
     * first.
     */
    @Override
    public void setup(Object item) {
        if (item instanceof Item) {
            this.item = (Item)item;            

            //Set the item text
            itemNameLabel.setTextSize(10);
            itemNameLabel.setPadding(0, 0, 0, 0);
            // The label shows the plural name, but the fitting loop below measures the singular
            // name.
            itemNameLabel.setText(this.item.namePlural);

            {
            // Load the item image
            String url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath);
            itemImage.setImageUrl(url);

            // Converts dp to pixels; for example a density of 2.0 gives a limit of 80 × 2 = 160
            // pixels.
            final float dpScale = getResources().getDisplayMetrics().density;
            Paint textPaint = new Paint();
                        
            float textMaxWidth = ITEM_WIDTH * dpScale;
            int textSize = 10;

            // Shrink the text size until the name fits the label width
            itemNameLabel.setPadding(0, (int) (-1.0f*getResources().getDisplayMetrics().density), 0, 0); // hack to reduce padding
            // Tries sizes from 10 downward one step at a time, stopping at the first size whose
            // measured width times density fits, or at size 4 whatever the width, so the loop
            // always ends.
            while(true) {
                textPaint.setTextSize(textSize);
                float requiredWidth = textPaint.measureText(this.item.name) * dpScale;
                if (requiredWidth <= textMaxWidth || textSize <= 4) {
                    break;
                }
                textSize -= 1;
            }
            itemNameLabel.setTextSize(textSize);
            
            // If the item is a crate, show the details button
            if (this.item.rewardType == 5 && GameContext.instance().userInfo.showCrateInfoButton && (this.item.minLevel <= GameContext.instance().userInfo.getLevel())) {
                // The crate info button needs three things: a reward type of 5, the user's
                // showCrateInfoButton flag, and a level at least the item's minLevel.
                infoButton.setVisibility(VISIBLE);
            } else {
                infoButton.setVisibility(INVISIBLE);
            }

            // Disable if tutorial is running            
            adaptButtonEnabledState();

            // Reconfigure for state
            refreshState();
            }
        }
    }

    public void refresh() {
        refreshState();
    }

    /**
     * Every indicator is reset to a default before being set again, so repeated calls from refresh
     * or itemWasUnlocked give the same result for the same game state.
     */
    public void refreshState() {
        // This may show the inventory badge, but the next line hides it again; it reappears with
        // the "x" prefix only in the storage branch further down.
        setNumberInStorage(BoardManager.instance().numberOfItemsInStorage(item.getUnrotatedItemId()));

        itemInventoryView.setVisibility(View.INVISIBLE);
        newImageView.setVisibility(View.INVISIBLE);
        
        itemImage.setAlpha(255);
        itemButton.setAlpha(255);
        // Outside the tutorial the button is always enabled here; the locked branch below may
        // disable it again.
        itemButton.setEnabled(!TutorialParser.instance().isUserInTutorial() || TutorialParser.instance().categoryAllowed(item.id));

        costImage.setVisibility(View.VISIBLE);
        costLabel.setVisibility(View.VISIBLE);
        neighborLabel.setVisibility(View.INVISIBLE);
        unlockView.setVisibility(View.INVISIBLE);
        if (item.minGroupSize > GameContext.instance().userInfo.groupSize) {
            // Shows one less than the required group size; for example minGroupSize 4 shows "3
            // neighbors".
            neighborLabel.setText((item.minGroupSize - 1) + " neighbors");
            neighborLabel.setVisibility(View.VISIBLE);
            costImage.setVisibility(View.INVISIBLE);
            costLabel.setVisibility(View.INVISIBLE);
        } else {
            // A positive favorCost takes precedence: the gem icon and the favor cost are shown,
            // and the coin cost is ignored.
            if (item.favorCost > 0) {
                costImage.setImageResource(R.drawable.gem_xsmall);
                costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
            } else {
                costImage.setImageResource(R.drawable.coins_xsmall);
                costLabel.setText(StringUtil.stringWithAmount(item.cost));
            }
        }
        
        // The left info button is shown only when help text is non-empty, and showInfo displays
        // that text.
        if (item.helpText != null  && item.helpText.length() > 0)
            leftInfoButton.setVisibility(View.VISIBLE);
        else 
            leftInfoButton.setVisibility(View.INVISIBLE);
        
        if (AppBase.FASHION_STORY()) {
            this.itemNameLabel.setTextColor(Color.argb(255,20,20,20));
            this.costLabel.setTextColor(Color.argb(255,20,20,20));
        }
            
        
        // Determine tint and enabled status
        if (item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked()) {
            // Locked items get the lock icon and "Level N" in place of the price, and the alpha
            // levels differ by app flavor.
            costImage.setImageResource(R.drawable.thumbnail_lock_small);
            costLabel.setText("Level " + item.minLevel);
            if (AppBase.FASHION_STORY()) {
                itemImage.setAlpha(191);
                itemButton.setAlpha(216);
            }
            else if (AppBase.NIGHTCLUB_STORY()) {
                itemImage.setAlpha(127);
                itemButton.setAlpha(51);
            }
            else {
                itemImage.setAlpha(191);
                itemButton.setAlpha(153);
            }
            
            costLabel.setVisibility(View.VISIBLE);
            costImage.setVisibility(View.VISIBLE);
            neighborLabel.setVisibility(View.INVISIBLE);
            
            // If the item can be unlocked with favor points, the button stays enabled so a tap can
            // open UnlockDialogView; otherwise it is disabled.
            if (item.unlockFp() > 0) {
                unlockView.setVisibility(View.VISIBLE);
                unlockCostLabel.setText(String.valueOf(item.unlockFp()));
                leftInfoButton.setVisibility(View.INVISIBLE);
            } else {
                itemButton.setEnabled(false);
                if (AppBase.FASHION_STORY()) {
                    this.itemNameLabel.setTextColor(Color.argb(255,255,255,255));
                    this.costLabel.setTextColor(Color.argb(255,255,255,255));
                }

            }
        } else if (numberInStorage > 0) {
            // Storage and featured markers apply only when the item is not level-locked, and a
            // stored count takes precedence over the new badge.
            itemInventoryLabel.setText("x" + numberInStorage);
            itemInventoryView.setVisibility(View.VISIBLE);
        } else if (item.featured) {
            newImageView.setVisibility(View.VISIBLE);
        }

        // Determine if item should have special sale background and exclamation
        // point
        if (saleImageView != null) {
            // The item counts as on sale if its id appears anywhere in GameContext.saleItems; the
            // first match swaps in the sale background and stops the loop.
            boolean onSale = false;
            ArrayList<Integer> saleItems = GameContext.instance().saleItems;
            for (Integer saleItemId : saleItems) {
                if (saleItemId == item.id) {
                    itemButton.setImageResource(R.drawable.thumbnail_backgr_sale);
                    saleImageView.setVisibility(View.VISIBLE);
                    onSale = true;
                    break;
                }
            }

            // Restores the plain background, because this view may have shown the sale background
            // in an earlier refresh.
            if (!onSale) {
                itemButton.setImageResource(R.drawable.thumbnail_backgr);
                saleImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The constructable hint is hidden whenever copies are in storage, even if the item is
        // constructable.
        if (constructableInfoButton != null) {
            if (numberInStorage > 0) {
                constructableInfoButton.setVisibility(View.INVISIBLE);
            } else if (item.isConstructable()) {
                constructableInfoButton.setVisibility(View.VISIBLE);
            } else {
                constructableInfoButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows a message dialog whose description is the item's help text.
     */
    public void showInfo() {
        StormHashMap infoDict = new StormHashMap();
        infoDict.put("headerImage", "header_success.png");
        infoDict.put("description", this.item.helpText);
        MessageDialogView dialog = MessageDialogView.getView(getContext(), infoDict);
        dialog.show();
    }

    /**
     * Opens CrateInfoView keyed by this item's id.
     */
    public void showCrateInfo() {
        StormHashMap infoDictionary = new StormHashMap();
        infoDictionary.put("crateId", this.item.id);
        CrateInfoView view = CrateInfoView.createView(getContext(), infoDictionary);
        view.show();
    }

    /**
     * The constructable message string is formatted with the item's singular name.
     */
    public void showConstructableInfo() {
        MessageDialogView dialog = MessageDialogView.getViewWithSuccessMessage(getContext(), String.format(getResources().getString(R.string.S_CONSTRUCTABLE_INFO_MESSAGE), item.name));
        dialog.show();
    }

    public void setNumberInStorage(int numberInStorage) {
        this.numberInStorage = numberInStorage;

        // Only a positive count updates the label; zero or negative leaves the badge as it was.
        if (this.numberInStorage > 0) {
            itemInventoryLabel.setText(String.valueOf(this.numberInStorage));
            itemInventoryView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    public void playTapSound() {
        AppBase.instance().playTapSound();
    }

    /**
     * Returns true when the item can be taken from storage or afforded. On the first failing check
     * it shows a dialog, unless another overlay is already up. The checks run in order: neighbors,
     * cash, then favor points.
     */
    protected boolean checkItemUsable() {
        boolean showingOverlay = ViewUtil.showingOverlay();
        // Any nonzero stored count skips all cost checks.
        boolean fromInventory = numberInStorage != 0;

        if (!fromInventory) {
            if (item.minGroupSize > GameContext.instance().userInfo.groupSize) {
                if (!showingOverlay) {
                    DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
                }
                
            } else if (item.cost > GameContext.instance().userInfo.cash) {
                if (!showingOverlay) {
                    DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
                }
            } else if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
                if (!showingOverlay) {
                    DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
                }
            } else {
                // Every requirement is met, so the item counts as usable even though none is in
                // storage.
                fromInventory = true;
            }
        }

        return fromInventory;
    }

    /**
     * Checks requirements in a different order from checkItemUsable: neighbors, favor, then cash.
     * A cash shortfall uses the dedicated insufficient-cash dialog, which receives the item id.
     */
    public void handleRewardPressed() { 

        if (item.minGroupSize > GameContext.instance().userInfo.groupSize) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
        } else if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else if (item.cost > GameContext.instance().userInfo.cash) {
            DialogManager.instance().showInsufficientCashDialog(getContext(), item.id);
        } else if (item.minLevel > GameContext.instance().userInfo.getLevel()) {
            // A level shortfall here only logs; no dialog is shown and the market tab is not
            // refreshed.
            Log.d("Storm8", "Should be unreachable");
        } else {
            // Reward types 3, 4 and 5 call the matching MarketActivity action. Other types buy the
            // item directly only when its width is 0, and otherwise do nothing before the refresh.
            if (this.item.rewardType == 3) {
                MarketActivity.fertilizerSelected(item.favorCost);
             } else if (this.item.rewardType == 4) {
                 MarketActivity.fertilizeAll();
             } else if (this.item.rewardType == 5) {
                 MarketActivity.buyCrate(item.id);                
             } else if (item.width == 0) {
                 this.buyItem(item.id);
             }
            
            // Runs after every branch that passed the requirement checks, including those that
            // performed no action.
            CallCenter.getGameActivity().refreshMarketTabMode();
        }
    }

    /**
     * Callback for buyItem. It clears the processing state set there, shows whatever dialog the
     * response describes, and refreshes the market view only on success.
     */
    public void receiveBuyItemResponse(StormHashMap response){ 
        ViewUtil.setProcessing(false);  
        DialogManager.instance().showDialog(this.getContext(), response);
        if (response.getBoolean("success") == true) { 
            CallCenter.getGameActivity().refreshMarketTabView();
        }
    }
    
	/**
	 * Marks the UI as processing until receiveBuyItemResponse runs; the item is reloaded by id,
	 * not taken from this view's field.
	 */
	public void buyItem(int theItemId) {
		ViewUtil.setProcessing(true);
		Item item = Item.loadById(theItemId);
		// When the cost exceeds the cash left after locally cached changes, those changes are
		// flushed first. For example, with 100 cash and a cached delta of 30, an item costing 80
		// exceeds 70 and triggers the flush.
		if (item.cost > GameContext.instance().userInfo.cash - BoardManager.instance().cachedCashDelta()) {
			BoardManager.instance().flushCachedQuantityChanges();
		}
		
		StormApi.instance().buyItem(theItemId, new StormApiRequestDelegate() {
			@Override
			public void apiCalledWithResult(StormHashMap result) {
				receiveBuyItemResponse(result);
			}
		});
	}    
	
    /**
     * Only restricts the button during the tutorial; outside it the enabled state is left to
     * refreshState.
     */
    public void adaptButtonEnabledState() {
        if (TutorialParser.instance().isUserInTutorial()) {
            itemButton.setEnabled(TutorialParser.instance().categoryAllowed(item.id));
        } 
    }

    
    /**
     * Only reward type 0 can be dragged onto the board; every other type is handled by
     * handleRewardPressed on tap.
     */
    public boolean isDraggable() {
        return this.item.rewardType == 0;
    }
    
    /**
     * If the tutorial disallows this item, clickPossible stays false, which sends the later
     * touchUp into the drag-drop path.
     */
    public void touchDown() {
        if (TutorialParser.instance().categoryAllowed(item.id)) {
            clickPossible=true;

            // These flags tell the game activity which kind of placement is starting before any
            // drag occurs.
            if (isDraggable()) {
                if (item.isGroundTile()) {
                    CallCenter.getGameActivity().setPlacingGroundTile(true);
                } 
                
                if (item.isWallDecoration() || item.isWallTile()) {
                    CallCenter.getGameActivity().setPlacingWallItems(true);
                }
            }
        }
    }
      
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and up events are forwarded to RawInputHandler only for draggable items, so
        // non-draggable rewards never start board input.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDown();
            if (isDraggable()) {
                RawInputHandler.instance().touchesBegan(event.getRawX(), event.getRawY());
            }
            // Stores the start point that the move threshold measures against.
            lastTouch = new CGPoint(event.getRawX(),event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUp(event);
            if (isDraggable()) {
                RawInputHandler.instance().touchesEnded(event.getRawX(), event.getRawY());                
            }
            lastTouch = null;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (lastTouch != null) {
                // Moves of 15 pixels or less are ignored. From (0,0), a move to (9,12) is exactly
                // 15 and is ignored, while (9,13), about 15.8, counts as a drag.
                if (distanceBetweenTouches(lastTouch, new CGPoint(event.getRawX(),event.getRawY())) > 15.0f) {
                    onDrag(event);
                    // Moves reach the raw input handler only after onDrag has attached a cell to
                    // the cursor.
                    if (isDraggable() && (Cursor.instance().getAttachedCell() != null)) {
                        RawInputHandler.instance().touchesMoved(event.getRawX(), event.getRawY());                        
                    }
                    lastTouch = new CGPoint(event.getRawX(),event.getRawY());
                }
            }
        }
        // Always consumes the event, so every gesture on the tile is handled here.
        return true;
    }

    /**
     * Attaches a phantom copy of the item to the cursor once a real drag begins. It is skipped
     * entirely during the tutorial.
     */
    public void onDrag(MotionEvent event) {
        if (TutorialParser.instance().isUserInTutorial()) {
            return;
        }

        // Stops the scrolling timer by its registered selector name, so a drag that starts on the
        // tile does not also scroll the scene.
        GameController.instance().removeGameLoopTimerSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)");

        if (isDraggable()) {
            // clickPossible is true only for the first qualifying drag after touchDown, so a cell
            // is attached at most once per gesture.
            if (!clickPossible) {
                return;
            }
            
            if (checkItemUsable()) {
                // Level-locked items that are not unlocked pass checkItemUsable but are never
                // attached.
                if (item.minLevel <= GameContext.instance().userInfo.getLevel() || item.isUnlocked()) {
                    this.allowScrolling=false;
                    CallCenter.getGameActivity().minimizeMarketTabs();
    
                    Vertex p = null;
                    try {
                        // An IllegalArgumentException leaves p null, for points outside the grid's
                        // isometric area.
                        p = DriveEngine.currentScene.worldPointFromScreenPoint(new CGPoint(event.getRawX(), event.getRawY()));
                    } catch (IllegalArgumentException e) {
                        // Don't allow items to be attached outside the isometric area of the grid
                    }
                    
                    // Returning here skips the reset of clickPossible, so later moves in the same
                    // gesture try the attachment again.
                    if (p == null) {
                        return;
                    }
                    
                    CallCenter.getGameActivity().setCurrentItemId(item.id);
                    // The cell is marked as a phantom, and the cursor is allowed to carry it
                    // outside the grid before it is dropped.
                    Cell temp = new Cell(p, item.id); 
                    temp.phantom = true; 
                    Cursor.instance().setAllowedOutside(true); 
                    Cursor.instance().setAttachedCell(temp); 
    
                    // ConfirmModel receives the same cell that the cursor holds.
                    ConfirmModel.instance().setSuggestedMode(6); 
                    ConfirmModel.instance().setAttachedCell(temp);    
                }
            }
            // Any qualifying drag consumes the tap, even one where the item turned out unusable or
            // locked.
            clickPossible=false;
        }
    }

    /**
     * Ends a gesture in one of three ways: dropping a dragged cell, starting placement after a
     * tap, or handling a reward tap.
     */
    public void touchUp(MotionEvent event) {
        GameController.instance().removeGameLoopTimerSelector("GameInputHandler.scrollingSpriteFrom(float,float,boolean)");     

        // When the tutorial disallows this item, nothing further happens.
        if (TutorialParser.instance().isUserInTutorial() && !TutorialParser.instance().categoryAllowed(item.id)) {
            return;
        }

        // Non-draggable items come here only when clickPossible is already false, and then go
        // through the tap path below.
        if (isDraggable() || !clickPossible) {
            final Cell attachedCell = Cursor.instance().getAttachedCell();
            
            // A drag attached a cell, so this completes the drop at the cell's current point.
            if (!clickPossible && attachedCell != null) {
                GameInputHandler.instance().removePendingDragEvents(); 
                Vertex curPos = attachedCell.getPoint();
                ConfirmModel.instance().removeSuggestion();
        
                if (TutorialParser.instance().isUserInTutorial()) {
                    TutorialParser.instance().tapThatDidNotConfirm(curPos);
                }
         
                int actionType = 7;
                // The item id may be replaced by alignChairWithTable, and the new id is used for
                // the action and the cell.
                int newItem = BoardManager.instance().alignChairWithTable(curPos, item.id);  
                ActionWrapper action = ActionWrapper.wrapperWithAction(actionType, curPos, newItem); 
            
                // Wall decorations carry the orientation shown by their drive view into the
                // action.
                if (item.isWallDecoration()) {
                    Cell fromCell = Cursor.instance().getAttachedCell();
                    if (fromCell.associatedView() instanceof GroundAndWallDriveStar) {
                        action.itemRotation = ((GroundAndWallDriveStar)fromCell.associatedView()).getItemOrientation();
                    }
                }
                
                // The ids on the activity and the cursor cell change only when ActionTransitions
                // accepts the action.
                if (ActionTransitions.isValidAction(action)) {
                    CallCenter.getGameActivity().setCurrentItemId(newItem); 
                    
                    Cursor.instance().getAttachedCell().setItemId(newItem);
                }
            } else {            
                // Tap path: nothing happens if checkItemUsable fails, and its dialog is shown
                // instead.
                boolean fromInventory = false;
                clickPossible=false;
    
                fromInventory = checkItemUsable();
                
                if (fromInventory) { 
                    // A level-locked item that can be unlocked with favor points opens the unlock
                    // dialog, which calls itemWasUnlocked on this view.
                    if (item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked() && item.unlockFp() > 0) {
                        (new UnlockDialogView(this.getContext(), item, this)).show();
                    } else {
                        // Enters mode 6 with this item selected, minimizes the market, and prompts
                        // the user to tap an empty space.
                        GameActivity gvc = CallCenter.getGameActivity();
                        gvc.mode = 6;
                        
                        gvc.setCurrentItemId(item.id);
                        gvc.minimizeMarketTabs();
                        gvc.showInfoMessage("Tap on an empty space to place this item", 0, 3);
                        if (TutorialParser.instance().isUserInTutorial()) {
                            TutorialParser.instance().marketSelectedItem(item.id);
                        }
                    }
                } 
            }
        } else {
            // Clears the ground-tile flag that touchDown would set for ground tiles, before the
            // reward is handled.
            if (item.isGroundTile()) {
                CallCenter.getGameActivity().setPlacingGroundTile(false);
            }
            handleRewardPressed();
            clickPossible=false;
        }
    }

    /**
     * Plain Euclidean distance; for example, points (0,0) and (3,4) give 5.
     */
    protected float distanceBetweenTouches(CGPoint t1, CGPoint t2) {
        return (float)Math.sqrt(((t2.x - t1.x) * (t2.x - t1.x)) + ((t2.y - t1.y) * (t2.y - t1.y)));
    }

    // ItemUnlockedProtocol
    public void itemWasUnlocked(Item item) {
        // Called after an unlock so that the lock, cost and enabled state are recomputed.
        refreshState();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Enters placing mode for any item without a tap on a tile. It sets the same state as the tap
     * path in touchUp, and additionally sets the ground-tile and wall flags from the item.
     */
    public static void placeItemInWorld(Item item) {
    	 GameActivity gvc = CallCenter.getGameActivity();
         gvc.mode = 6;
         gvc.currentItemId = item.id;
         // The flags are set from the item rather than left as they were, so a leftover flag from
         // an earlier placement is overwritten.
         gvc.setPlacingGroundTile(item.isGroundTile());
         gvc.setPlacingWallItems(item.isWallDecoration() || item.isWallTile());
         gvc.minimizeMarketTabs();
         gvc.showInfoMessage(CallCenter.getGameActivity().getResources().getString(R.string.S_BASE_TAP_ON_EMPTY_TO_PLACE_LONG), 0, 3);
         TutorialParser.instance().marketSelectedItem(item.id);            
    }
    
}
