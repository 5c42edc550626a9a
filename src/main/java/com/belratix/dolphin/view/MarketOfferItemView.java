package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;

/**
 * Market tile of an offer (category 98). A tap opens the offer wall.
 */
public class MarketOfferItemView extends MarketItemViewBase {
    public MarketOfferItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.market_offer_item_view;
    }

    @Override
    protected void itemButtonPressed(View sender) {
        playTapSound();
        CallCenter.getGameActivity().showOfferWall("market");
    }
}
