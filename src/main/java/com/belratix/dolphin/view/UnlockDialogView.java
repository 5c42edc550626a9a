/*
 * A dialog offers to unlock items ahead of their level. The constructor sums unlockFp over items
 * whose minLevel is above the user's level and finds the lowest such level, then shows both. The
 * main button compares that sum with the user's favorAmount. If there is enough, it tries each
 * locked item that costs FP, reports each success to the delegate and closes. Otherwise it shows
 * the insufficient-FP dialog. The single-item constructor and viewWithItem wrap one item with its
 * name and thumbnail.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Arrays;
import java.util.List;

public class UnlockDialogView extends DialogView {

    protected S8AutoResizeTextView headerLabel;
    protected S8AutoResizeTextView levelLabel;
    protected S8AutoResizeTextView costLabel;
    
    protected ImageButton closeButton;
    protected View mainButton;
    /**
     * Called once for each item whose tryUnlock succeeds, so it must be non-null if any unlock can
     * succeed.
     */
    public ItemUnlockedProtocol itemUnlockedDelegate;

    private List<Item> items;
    protected S8ImageView itemImageView;
   
    private int unlockFpSum; // FP cost to unlock all locked items

    public UnlockDialogView(Context context, List<Item> _items, String _title, String _itemImageUrl, ItemUnlockedProtocol _itemUnlockedDelegate) {

        super(context);

        // The views must exist before the labels below are filled.
        initializeView();
        
        items = _items;
        itemUnlockedDelegate = _itemUnlockedDelegate;

        headerLabel.setText(_title);
        itemImageView.setImageUrl(_itemImageUrl);
        
        // MAX_VALUE stays when no item is locked, and the label then shows that value. Example: at
        // user level 5, with items at levels 7 (cost 10), 9 (cost 20) and 3 (cost 50), the sum is
        // 30 and the level shown is 7.
        int unlockLevel = Integer.MAX_VALUE;
        unlockFpSum = 0;
        
        int userLevel = GameContext.instance().userInfo.getLevel();
        
        for (Item i : items) {
            int minLevel = i.minLevel;
            if (minLevel > userLevel) { // item is still locked
                unlockFpSum += i.unlockFp();
                if (minLevel < unlockLevel) { // track lowest unlock level of all locked items
                    unlockLevel = minLevel;
                }
            }
        }
        
        levelLabel.setText("will become available when you reach level " + unlockLevel + ".");
        
        // In this app flavour the cost line shows only the number and a question mark.
        if (AppBase.FASHION_STORY()) {
            costLabel.setText(unlockFpSum+"?");
        } else {
            costLabel.setText("Do you want to unlock it now for " + unlockFpSum + "?");
        }
    }

    /**
     * Arrays.asList gives a fixed-size one-element list, which is enough because items is only
     * read.
     */
    public UnlockDialogView(Context context, Item _item, ItemUnlockedProtocol _itemUnlockedDelegate) {
        this(context, Arrays.asList(_item), _item.name, ImageUtilExtensions.itemThumbnailImageUrlWithFileName(_item.imagePath), 
                _itemUnlockedDelegate);
    }

    public static UnlockDialogView viewWithItem(Context context, Item _item, ItemUnlockedProtocol _itemUnlockedDelegate) {
        return new UnlockDialogView(context, _item, _itemUnlockedDelegate);
    }

    private void initializeView() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(getLayout(), this, true);
        
        headerLabel = (S8AutoResizeTextView)findViewById(R.id.header_label);
        levelLabel = (S8AutoResizeTextView)findViewById(R.id.level_label);
        costLabel = (S8AutoResizeTextView)findViewById(R.id.cost_label);
        itemImageView = (S8ImageView)findViewById(R.id.item_image_view);
        itemImageView.setUsePrivateDrawable(true);
        mainButton = findViewById(R.id.main_button);
        closeButton = (ImageButton)findViewById(R.id.close_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                unlockItem(v);
            }
        });
    }
    
    protected int getLayout() {
        return R.layout.unlock_dialog_view;
    }
    
    public void unlockItem(View sender) {
        
        // With an empty list the tap does nothing and the dialog stays open.
        if (items.size() > 0) {
            
            UserInfo userInfo = GameContext.instance().userInfo;
            // Uses the sum computed at construction, and an equal amount is enough. For example, a
            // sum of 30 with 30 favor goes ahead.
            if (unlockFpSum <= userInfo.favorAmount) {
                
                // The level is read again, so items the user has reached since the dialog opened
                // are skipped.
                int userLevel = userInfo.getLevel();
                
                for (Item i : items) {
                    if (userLevel < i.minLevel && i.unlockFp() > 0) { // only try to unlock unavailable items that really cost FP
                        
                        if (i.tryUnlock()) {
                            // notify the delegate
                            itemUnlockedDelegate.itemWasUnlocked(i);
                        }
                    }
                }                
                
                // The dialog closes after the loop whether or not each tryUnlock succeeded.
                this.dismiss();

            } else {
                // The dialog stays open behind the insufficient-FP message.
                DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
            }
        }        
    }
}
