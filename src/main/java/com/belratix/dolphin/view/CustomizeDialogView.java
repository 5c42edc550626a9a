/*
 * Lets the user pick a color variant of an item and buy it from the market. The constructor
 * inflates the layout, binds nine color buttons, the labels and the image, wires every button and
 * stores the starting item. refresh lays out the variations and calls refreshItem, which shows the
 * current item's picture, experience and cost. Tapping a color swaps the shared item field for the
 * matching variant, and the buy button checks the user's limits before handing that item to the
 * hosting MarketActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class CustomizeDialogView extends DialogView {
    S8ImageButton colorButton1;
    S8ImageButton colorButton2;
    S8ImageButton colorButton3;
    S8ImageButton colorButton4;
    S8ImageButton colorButton5;
    S8ImageButton colorButton6;
    S8ImageButton colorButton7;
    S8ImageButton colorButton8;
    S8ImageButton colorButton9;
    S8ImageView itemImageView;

    ImageView costImageView;
    S8AutoResizeTextView itemLabel;
    S8AutoResizeTextView expLabel;
    S8AutoResizeTextView coinsLabel;

    /**
     * The item currently shown; it starts as the constructor argument and is replaced by
     * colorButtonTapped, so buying uses whichever variant was picked last.
     */
    Item item;

    public CustomizeDialogView(Context context, Item item) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("customize_dialog_view"), this, true);
        colorButton1 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_1"));
        colorButton2 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_2"));
        colorButton3 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_3"));
        colorButton4 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_4"));
        colorButton5 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_5"));
        colorButton6 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_6"));
        colorButton7 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_7"));
        colorButton8 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_8"));
        colorButton9 = (S8ImageButton)findViewById(ResourceHelper.getId("color_button_9"));
        itemImageView = (S8ImageView)findViewById(R.id.item_image_view);

        costImageView = (ImageView)findViewById(R.id.cost_image_view);
        itemLabel = (S8AutoResizeTextView)findViewById(R.id.item_label);
        expLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("exp_label"));
        coinsLabel = (S8AutoResizeTextView)findViewById(R.id.coins_label);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                dismiss();
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                dismiss();
            }
        });

        // One shared listener serves all nine color buttons; the tapped button's tag tells which
        // color it stands for.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View button) {
                colorButtonTapped(button);
            }
        };

        findViewById(ResourceHelper.getId("color_button_1")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_2")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_3")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_4")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_5")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_6")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_7")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_8")).setOnClickListener(listener);
        findViewById(ResourceHelper.getId("color_button_9")).setOnClickListener(listener);

        findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
                buyButtonTapped();
            }
        });

        // Only stores the item; nothing is drawn until refresh runs.
        init(item);
    }

    void init(Item item) {
        this.item = item;
    }

    @Override
    public void refresh() {
        // Ordered so that slot i pairs with variation i.
        S8ImageButton[] colorButtons = {colorButton1, colorButton2, colorButton3, colorButton4, colorButton5,
                                        colorButton6, colorButton7, colorButton8, colorButton9};

        List<Item> variations = this.item.getVariations();
        // Fills slots from the first variations in order. With three variations, buttons 1 to 3
        // get color images and tags, and buttons 4 to 9 become INVISIBLE but keep their space in
        // the layout. Variations past the ninth get no button.
        for (int i = 0; i < 9; i++) {
            if (i < variations.size()) {
                Item variation = variations.get(i);

                String imageUrl = String.format("color_button_%d.png", variation.color);
                imageUrl = ImageUtilExtensions.colorButtonImageUrlWithFileName(imageUrl);
                colorButtons[i].setImageUrl(imageUrl);
                // colorButtonTapped reads this tag back, so refresh must run before any color can
                // be picked.
                colorButtons[i].setTag(variation.color);
                colorButtons[i].setVisibility(VISIBLE);
            } else {
                colorButtons[i].setVisibility(INVISIBLE);
            }
        }

        itemLabel.setText(item.name);

        refreshItem();
    }

    void refreshItem() {
        itemImageView.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(item.imagePath));

        // Experience is formatted with StringUtil.stringWithAmount and inserted into the XP string
        // resource.
        expLabel.setText(this.getResources().getString(R.string.S_BASE_LABEL_XP, StringUtil.stringWithAmount(item.experience)));

        // A favor cost above zero takes precedence and shows the gem icon with the favor amount.
        // Otherwise the coin icon and the cash cost show.
        if (item.favorCost > 0) {
            coinsLabel.setText(StringUtil.stringWithAmount(item.favorCost));
            costImageView.setImageResource(R.drawable.gem_small);
        } else {
            coinsLabel.setText(StringUtil.stringWithAmount(item.cost));
            costImageView.setImageResource(R.drawable.coins_small);
        }
    }

    void colorButtonTapped(View button) {
        int color = (Integer)button.getTag();

        // Keys are copied into a TreeSet so the search runs in ascending id order, and the
        // lowest-id item with the same group and the tapped color wins. HashMap order alone is not
        // fixed. If nothing matches, item stays as it was and only the display refreshes.
        HashMap<Integer, Item> items = GameContext.instance().items;
        for (Integer key : new TreeSet<Integer>(items.keySet())) {
            Item unit = items.get(key);
            if (unit.group == item.group && unit.color == color) {
                item = unit;
                break;
            }
        }

        refreshItem();
    }

    void buyButtonTapped() {
        // The dialog closes before any check, whether or not the purchase goes ahead.
        dismiss();

        // Checks run in this order and only the first failure shows its dialog: too small a group,
        // then too little favor, then too little cash.
        if (item.minGroupSize > GameContext.instance().userInfo.groupSize) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
        } else if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else if (item.cost > GameContext.instance().userInfo.cash) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
        } else if (item.minLevel > GameContext.instance().userInfo.getLevel() && !item.isUnlocked()) {
            // do nothing
        } else {
            // Reached when every limit passes and the item is either unlocked or within the user's
            // level; a locked item above the user's level just closes with no message. The cast
            // requires the dialog's context to be a MarketActivity.
            MarketActivity activity = (MarketActivity)getContext();
            activity.itemSelected(item.id, true);
        }
    }
}
