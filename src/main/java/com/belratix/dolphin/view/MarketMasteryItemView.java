package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.UserItemMastery;

/**
 * Market tile of an item with mastery: the plain tile plus four leaves, lit up to the mastery
 * level the user has reached with the item.
 */
public class MarketMasteryItemView extends MarketItemView {
    protected ImageView[] levelImageViews = new ImageView[4];

    public MarketMasteryItemView(Context context) {
        super(context);
        for (int i = 0; i < levelImageViews.length; i++) {
            levelImageViews[i] = (ImageView) findViewById(ResourceHelper.getId("level" + (i + 1) + "_mastery_image_view"));
            levelImageViews[i].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        if (item != null) {
            // No record yet means no mastery.
            UserItemMastery mastery = GameContext.instance().userItemMastery().get(String.valueOf(item.id));
            ItemMasteryDialogViewBase.updateMasteryRatingIcons(mastery != null ? mastery.masteryLevel : 0,
                    levelImageViews[0], levelImageViews[1], levelImageViews[2], levelImageViews[3], "");
        }
    }
}
