/*
 * Shows one item as a tile with its plural name, its thumbnail and how many the user has stored.
 * Both constructors call initView, which inflates getLayout and binds the child views. setup
 * stores the item and calls refreshState. refreshState looks up the stored count and passes it to
 * setNumberInStorage, which updates the count label, badge visibility and image opacity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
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

public class EnsembleItemView extends RelativeLayout implements Setupable {
    protected S8AutoResizeTextView itemNameLabel;
    protected S8AutoResizeTextView itemInventoryLabel;
    public S8ImageView itemImage;
    protected S8ImageButton itemButton;
    protected View itemInventoryView;

    protected Item item;

    /**
     * The last count given to setNumberInStorage; it is 0 when no item is set or none is stored.
     */
    protected int numberInStorage;

    public EnsembleItemView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initView();
    }

    public EnsembleItemView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void setup(Object obj) {
        if (obj instanceof Item) {
            item = (Item)obj;
            itemNameLabel.setText(item.namePlural);
            itemImage.setVisibility(VISIBLE);
            itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
        }
        else {
            // A non-Item clears the item but leaves the name and image from any earlier setup;
            // refreshState then shows a count of 0.
            item = null;
        }
        refreshState();
    }

    public void playTapSound(View view) {
        AppBase.instance().playTapSound();
    }

    public void refreshState() {
       // Stored items are keyed by the string form of the unrotated item id; a missing entry
       // counts as 0.
       UserItem ui = item == null ? null : GameContext.instance().storedItems().get(Integer.toString(item.getUnrotatedItemId()));
        if (ui != null)
            setNumberInStorage(ui.count);
        else
            setNumberInStorage(0);
    }

    protected void setNumberInStorage(int newNumberInStorage) {
        numberInStorage = newNumberInStorage;
        itemInventoryLabel.setText("x" + numberInStorage);
        // With a count of 0, the badge and label are hidden and the image is drawn at alpha 63 of
        // 255, about a quarter opacity. Any other count shows both and draws the image at full
        // opacity.
        if (numberInStorage == 0) {
            itemInventoryView.setVisibility(INVISIBLE);
            itemInventoryLabel.setVisibility(INVISIBLE);
            itemImage.setAlpha(63);
        } else {
        	itemInventoryView.setVisibility(VISIBLE);
            itemInventoryLabel.setVisibility(VISIBLE);
            itemImage.setAlpha(255);
        }
    }

    protected void initView() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // getLayout runs from the constructor before a subclass's own fields are initialized, so
        // an override must not depend on them.
        inflater.inflate(getLayout(), this, true);
        itemButton = (S8ImageButton)findViewById(R.id.item_button);
        itemNameLabel = (S8AutoResizeTextView)findViewById(R.id.item_name_label);
        itemImage = (S8ImageView)findViewById(R.id.item_image);
        itemInventoryView = findViewById(R.id.item_inventory_view);
        itemInventoryLabel = (S8AutoResizeTextView)findViewById(R.id.item_inventory_label);
        setBackgroundColor(0);
    }

    public int getLayout() {
    	return ResourceHelper.getLayout("ensemble_item_view");
    }
}
