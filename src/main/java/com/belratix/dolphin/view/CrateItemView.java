package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;

/**
 * Market tile of a crate (reward type 5): its name, picture and price. A tap buys it like any
 * crate (MarketItemView.itemButtonPressed).
 */
public class CrateItemView extends MarketItemView {
    public CrateItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.crate_item_view;
    }
}
