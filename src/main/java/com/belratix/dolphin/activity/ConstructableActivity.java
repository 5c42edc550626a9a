/*
 * Shows the parts needed to finish the construction on one board cell, and lets the user buy them
 * with favor, ask group members for them, or build once every part is in storage. The caller sets
 * cell and the onClose routing fields. refresh() derives everything from the cell's item and
 * storage counts, and every purchase path calls it again so the counts, buttons and buy-all cost
 * stay current. Purchases are recorded as change events and applied to storage, favor balance and
 * quest progress; the static buyAllParts is also reachable without this screen being open.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConstructableItemView;

import java.util.ArrayList;

public class ConstructableActivity extends S8Activity {

    /**
     * The cell being built; when it is null nothing is filled in, and every part slot keeps its
     * layout state.
     */
    public Cell cell;
    public ConstructableItemView[] partViews;
    public ImageButton closeButton;
    public View buildButton;
    public S8AutoResizeTextView descriptionLabel;
    public S8AutoResizeButton buyAllButton;
    /**
     * Page, enter and exit animations used when closing; a null page name falls back to
     * GameActivity, and these values are also passed on to the part request screen.
     */
    public String onClosePageName;
    public int onCloseEnterAnimation;
    public int onCloseExitAnimation;

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.constructable_activity);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConstructableActivity.this.forceClose(v);
            }
        });

        descriptionLabel = (S8AutoResizeTextView) findViewById(R.id.description_label);

        // The layout has exactly six part slots; refresh shows one per required part and hides the
        // rest.
        partViews = new ConstructableItemView[6];
        partViews[0] = (ConstructableItemView) findViewById(R.id.part_view_1);
        partViews[1] = (ConstructableItemView) findViewById(R.id.part_view_2);
        partViews[2] = (ConstructableItemView) findViewById(R.id.part_view_3);
        partViews[3] = (ConstructableItemView) findViewById(R.id.part_view_4);
        partViews[4] = (ConstructableItemView) findViewById(R.id.part_view_5);
        partViews[5] = (ConstructableItemView) findViewById(R.id.part_view_6);

        buyAllButton = (S8AutoResizeButton) findViewById(R.id.buy_all_button);
        buyAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConstructableActivity.this.confirmBuyAllParts(v);
            }
        });

        buildButton = findViewById(R.id.build_button);
        if (buildButton instanceof S8ImageButton) {
            ((S8ImageButton) buildButton).setUsePrivateDrawable(true);
        } else if (buildButton instanceof Button) {
            ((S8AutoResizeButton) buildButton).getBackground().mutate();
        }
        buildButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConstructableActivity.this.build(v);
            }
        });

        refresh();
    }

    /**
     * A cell under construction is building its own item. Otherwise the target is the upgraded
     * version of the item already there. Without a cell, or with an empty one, the result is null.
     */
    protected Item constructingItem() {
        Item item = null;
        if (cell != null) {
            if (cell.isUnderConstruction()) {
                item = cell.getItem();
            } else {
                if (cell.getItem() != null) {
                    item = cell.getItem().upgradedItem();
                }
            }
        }
        return item;
    }

    public void refresh() {
        Item item = constructingItem();
        if (item != null) {
            if (descriptionLabel != null) {
                descriptionLabel.setText(getResources().getString(
                        R.string.S_CONSTRUCTABLE_DESCRIPTION, item.name));
            }

            // Becomes false as soon as any part is short, which disables build and shows the
            // buy-all button with the summed cost.
            boolean buttonsEnabled = true;
            int partCost = 0;

            StormHashMap parts = item.parts();
            ArrayList<String> partKeys = new ArrayList<String>(parts.keySet());

            // Only the first six part keys are shown; slots past the number of parts are hidden.
            for (int i = 0; i < 6; i++) {
                if (i >= partKeys.size()) {
                    partViews[i].setVisibility(View.GONE);
                } else {
                    String key = partKeys.get(i);
                    Item partItem = Item.loadById(Integer.valueOf(key));

                    partViews[i].partLabel.setText(partItem.name);

                    partViews[i].partImageView
                            .setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(partItem.imagePath));

                    int partTotal = item.parts().getDictionary(key).getInt("quantity");
                    int partCount = BoardManager.instance().numberOfItemsInStorage(Integer.valueOf(key));

                    // The shown count is capped at the required total, so extra parts in storage
                    // still read as complete.
                    if (partCount >= partTotal) {
                        partCount = partTotal;

                        partViews[i].buyOneButton.setVisibility(View.GONE);
                        partViews[i].askFriendsButton.setVisibility(View.GONE);
                        partViews[i].completedImageView.setVisibility(View.VISIBLE);

                    } else {
                        // Only the shortfall is charged: a part needing 5 with 2 in storage and a
                        // favor cost of 4 adds 12 to the buy-all cost.
                        partCost += (partTotal - partCount) * partItem.favorCost;
                        buttonsEnabled = false;

                        partViews[i].askFriendsButton.setVisibility(View.VISIBLE);
                        partViews[i].askFriendsButton.setTag(partItem);
                        partViews[i].askFriendsButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ConstructableActivity.this.requestPart(v);
                            }
                        });

                        partViews[i].buyOneButton.setVisibility(View.VISIBLE);
                        partViews[i].buyOneButton.setText(String.valueOf(partItem.favorCost));
                        partViews[i].buyOneButton.setTag(partItem);
                        partViews[i].buyOneButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ConstructableActivity.this.buyParts(v);
                            }
                        });

                        partViews[i].completedImageView.setVisibility(View.GONE);
                    }

                    partViews[i].quantityLabel.setText(this.getResources().getString(
                            R.string.S_BASE_LABEL_COST, partCount, partTotal));
                    partViews[i].setVisibility(View.VISIBLE);
                }
            }

            if (!buttonsEnabled) {
                buildButton.getBackground().setAlpha(128);
                buildButton.setEnabled(false);

                // The total cost is stored as the button's text, and confirmBuyAllParts parses it
                // back from there.
                buyAllButton.setText(String.valueOf(partCost));
                buyAllButton.setVisibility(View.VISIBLE);
            } else {
                buildButton.getBackground().setAlpha(255);
                buildButton.setEnabled(true);

                buyAllButton.setVisibility(View.GONE);
            }
        }
    }

    public void confirmBuyAllParts(View sender) {
        // Takes the price from the text refresh wrote. A null argument cannot be an int, so the
        // call below picks the View overload, which works from the current constructing item.
        int favorCost = Integer.valueOf((String) buyAllButton.getText());
        if (favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(this, "dialogInsufficientFP");
        } else {
            buyAllParts(null);
        }
    }

    /**
     * Prices all missing parts from BoardManager, for example 3 of a 4-favor part plus 1 of a
     * 10-favor part costs 22, and buys them only if the balance covers the whole sum. One change
     * event records the purchase before storage, favor and quest progress are updated per part. An
     * open ConstructableActivity is refreshed; a short balance shows the insufficient-favor dialog
     * on whichever activity is current.
     */
    public static void buyAllParts(int constructableId) {
        StormHashMap missingParts = BoardManager.instance().missingParts(
                constructableId);

        int favorCost = 0;
        for (String partIdStr : missingParts.keySet()) {
            Item partItem = Item.loadById(Integer.valueOf(partIdStr));
            int partTotal = (missingParts.getDictionary(partIdStr)).getInt("quantity");
            favorCost += partItem.favorCost * partTotal;
        }

        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
        if (GameContext.instance().userInfo.favorAmount >= favorCost) {
            ChangeEvent.BuyAllConstructableParts event = new ChangeEvent.BuyAllConstructableParts();
            event.time = GameContext.instance().now();
            event.itemId = constructableId;
            GameContext.instance().addChangeEvent(event);

            for (String partIdStr : missingParts.keySet()) {
                Item partItem = Item.loadById(Integer.valueOf(partIdStr));
                int partTotal = missingParts.getDictionary(partIdStr).getInt("quantity");
                BoardManager.instance().storeItem(partItem.id, partTotal);
                int partCost = partItem.favorCost * partTotal;
                GameContext.instance().userInfo.favorAmount -= partCost;
                QuestManager.instance().gainItem(partItem, partTotal);
                QuestManager.instance().spendCash((int) (partItem.cost * partTotal), partItem);
            }

            if (currentActivity instanceof ConstructableActivity) {
                ((ConstructableActivity) currentActivity).refresh();
            }
        } else {
            DialogManager.instance().showDialog(currentActivity, "dialogInsufficientFP");
        }
    }

    public void buyAllParts(View sender) {
        Item item = constructingItem();
        buyAllParts(item.id);
    }

    public void buyParts(View sender) {
        // The part item was put in the tag by refresh, so each buy button buys one unit of its own
        // part.
        Item partItem = (Item) sender.getTag();

        if (partItem != null) {
            if (GameContext.instance().userInfo.favorAmount < partItem.favorCost) {
                DialogManager.instance().showDialog(this, "dialogInsufficientFP");
            } else {
                ChangeEvent.BuyPart event = new ChangeEvent.BuyPart();
                event.time = GameContext.instance().now();
                event.itemId = partItem.id;
                event.quantity = 1;
                // The event names both the part and the constructable it is for; it is added
                // before the local balance and storage change.
                event.constructableId = constructingItem().id;

                GameContext.instance().addChangeEvent(event);

                QuestManager.instance().gainItem(partItem, 1);
                QuestManager.instance().spendCash((int) (partItem.cost), partItem);
                BoardManager.instance().storeItem(partItem);
                GameContext.instance().userInfo.favorAmount -= partItem.favorCost;
                refresh();
            }
        }
    }

    public void requestPart(View sender) {
        ArrayList<StormHashMap> groupMembers = GameContext.instance().groupMembers;
        // Without group members there is no one to ask, so the user is sent to the invite section
        // of the social screen instead.
        if (groupMembers == null || groupMembers.isEmpty()) {
            CallCenter.set("SocialActivity", "currentSection", "inviteFriend");
            AppBase.jumpToPage("SocialActivity", R.anim.flip_show, R.anim.flip_hide,
                    AppBase.menuSlideInSound);
        } else {
            Item partItem = (Item) sender.getTag();
            int itemIdToRequest = partItem.id;
            // The request screen is told where to go back to and how this screen was meant to
            // close, so closing there follows the same route; an item id of 0 opens nothing.
            if (itemIdToRequest != 0) {
                CallCenter.set("PartRequestActivity", "itemId", itemIdToRequest);
                CallCenter.set("PartRequestActivity", "onBackPageName", "ConstructableActivity");
                CallCenter.set("PartRequestActivity", "onClosePageName", onClosePageName);
                CallCenter.set("PartRequestActivity", "onCloseEnterAnimation",
                        onCloseEnterAnimation);
                CallCenter.set("PartRequestActivity", "onCloseExitAnimation", onCloseExitAnimation);

                AppBase.jumpToPage("PartRequestActivity", R.anim.flip_show, R.anim.flip_hide,
                        AppBase.menuSlideOutSound);
            }
        }
    }

    public void forceClose(View sender) {
        AppBase.jumpToPage(onClosePageName != null ? onClosePageName : "GameActivity",
                onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
    }

    public void build(View sender) {
        // Nothing happens unless BoardManager accepts the build. On success the selection is
        // cleared on the game controller, the cursor and the confirm model, so none of them keeps
        // pointing at the built cell. The cell's view is rebuilt after the screen has been closed.
        if (BoardManager.instance().buildConstructable(cell)) {
            GameController.instance().setSelectedCell(null);
            Cursor.instance().setAttachedCell(null);
            ConfirmModel.instance().setAttachedCell(null);
            AppBase.instance().playSound("level_up");
            forceClose(sender);
            cell.clearAssociatedView();
            cell.refreshView();
        }
    }

}
