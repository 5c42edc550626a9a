/*
 * A fixed-size cell shows one stored item. setup takes a UserItem, loads its Item by id, and fills
 * the name, quantity, gift tag, thumbnail, build marker and optional energy label. The name's text
 * size is lowered one step at a time until its measured width fits. A tap forwards the loaded
 * item's id to StorageActivity.itemSelected when that activity is current, so taps do nothing
 * until setup has loaded an item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class StorageItemView extends RelativeLayout implements Setupable {
    
    protected S8ImageButton itemButton;
    protected S8ImageView itemImageView;
    protected S8AutoResizeTextView itemNameLabel;
    protected View giftTagView;
    protected S8AutoResizeTextView giftTagLabel;
    protected S8AutoResizeTextView quantityLabel;
    protected S8AutoResizeTextView energyLabel;
    protected ImageView buildImageView;
    
    protected Item item;

    /**
     * Cell size in dp. The constructor multiplies by display density and truncates, so density 2.0
     * gives a 280 by 240 pixel cell.
     */
    public static final float ITEM_WIDTH = 140.0f;
    public static final float ITEM_HEIGHT = 120.0f;
    
    /**
     * The constructor calls this, so an override runs before the subclass's own fields are
     * initialised and must not depend on them.
     */
    public int getLayout() {
        return ResourceHelper.getLayout("storage_item_view");
    }
    
    public StorageItemView(Context context) {
        super(context);
        
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(getLayout(), this, true);
        
        float scale = getResources().getDisplayMetrics().density;
        
        RelativeLayout.LayoutParams thislp = new RelativeLayout.LayoutParams(
                (int)(ITEM_WIDTH * scale), 
                (int)(ITEM_HEIGHT * scale));
        this.setLayoutParams(thislp);

        itemButton = (S8ImageButton) this.findViewById(R.id.item_button);
        itemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View sender) {
                itemButtonClicked(sender);
            }
        });
        
        itemImageView = (S8ImageView) this.findViewById(ResourceHelper.getId("item_image_view"));
        itemNameLabel = (S8AutoResizeTextView) this.findViewById(ResourceHelper.getId("item_name_label"));
        giftTagView = this.findViewById(ResourceHelper.getId("gift_tag_view"));
        giftTagLabel = (S8AutoResizeTextView) this.findViewById(ResourceHelper.getId("gift_tag_label"));
        quantityLabel = (S8AutoResizeTextView) this.findViewById(ResourceHelper.getId("quantity_label"));
        buildImageView = (ImageView) this.findViewById(ResourceHelper.getId("build_image_view"));

        // the energy label only exists in some layouts
        int itemViewLabelID;
        try {
            // Reads the static id field from the generated R.id class, so getInt takes null. When
            // the field is missing, the exception is caught and energyLabel stays null. It is also
            // null when the layout has no such view.
            itemViewLabelID = R.id.class.getField("energy_label").getInt(null);
            energyLabel = (S8AutoResizeTextView) this.findViewById(itemViewLabelID);
        } catch (Exception e) {
            energyLabel = null;
        }
    }
    

    /**
     * Any object that is not a UserItem leaves the view unchanged. If no Item matches the id, item
     * becomes null, so taps stop working, but the labels keep any earlier content.
     */
    public void setup(Object object) {
        if (object instanceof UserItem) {
            UserItem userItem = (UserItem)object;
            item = Item.loadById(userItem.itemId);
            if (item != null) {
                itemNameLabel.setText(item.name);
                if (giftTagLabel != null)
                    giftTagLabel.setText(userItem.giftName);
                quantityLabel.setText(getResources().getString(R.string.S_BASE_LABEL_QUANTITY, userItem.count));
                // The gift tag shows only for a non-null, non-empty gift name.
                giftTagView.setVisibility(userItem.giftName != null && userItem.giftName.length() != 0 ? 
                        View.VISIBLE : View.INVISIBLE);
                
                itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
                if (itemImageView != null)
                    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
                
                if (buildImageView != null) {
                    // The marker is reset first, so a second setup call with a non-constructable
                    // item clears a marker left by an earlier call.
                    buildImageView.setVisibility(View.INVISIBLE);
                    if (item.isConstructablePart()) {
                        buildImageView.setVisibility(View.VISIBLE);
                    }
                }
                
                if (energyLabel != null) {
                    // The energy label shows only for energy-refill items with non-zero energy.
                    // Every other item hides it.
                    if (item.isEnergyRefill() && item.energy != 0) {
                        int energyForLabel = item.energy;
                        energyLabel.setVisibility(View.VISIBLE);
                        energyLabel.setText(getResources().getString(R.string.S_BASE_LABEL_PLUS_ENERGY, energyForLabel));
                    } else {
                        energyLabel.setVisibility(View.INVISIBLE);
                    }
                }
                
                float scale = getResources().getDisplayMetrics().density;
                
                int defaultTextSize = 14;
                int minTextSize = 4;
                
                float maxTextWidth = 120.0f;
                
                Paint p = new Paint();
                int currentTextSize;

                // shrink the name until it fits the label width
                for (currentTextSize = defaultTextSize; currentTextSize > minTextSize; currentTextSize--) {
                    p.setTextSize(currentTextSize);
                    // Paint measures in pixels at the trial size, and the result is scaled by
                    // density before the comparison. For example, at density 1.5 a name measuring
                    // 90 at size 14 gives 135, which is over 120. If it measures 77 at size 12,
                    // that gives 115.5, so 12 is used.
                    float textWidth = scale * p.measureText(item.name);
                    
                    if (textWidth <= maxTextWidth)
                        break;
                }
                
                // The size set here is the first one that fits. If none fits, the loop ends with
                // the size at 4 without checking it.
                itemNameLabel.setTextSize(currentTextSize);
            }
        }
    }

    /**
     * Does nothing before an item has loaded or when another activity is current.
     */
    protected void itemButtonClicked(View sender) {
        if (item != null && AppBase.instance().currentActivity() instanceof StorageActivity)
            ((StorageActivity)AppBase.instance().currentActivity()).itemSelected(item.id);
    }
}
