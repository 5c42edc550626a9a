/*
 * Shows one cash-store item as an amount label, a price label and a buy button, and spends the
 * user's favor points on the item when the button is tapped. setItem stores the item and fills the
 * labels, so it must be called before refresh or a tap. A tap checks the favor balance, then
 * either buys through MarketActivity or shows the insufficient-points dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class CashStoreItemView extends RelativeLayout {
    protected S8AutoResizeTextView pointsLabel;
    protected S8AutoResizeTextView priceLabel;
    protected Item item;

    public CashStoreItemView(Context context) {
        super(context);
        init();
    }

    public CashStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so the view works whether it is built in code or inflated from
     * XML, as CashStoreView does.
     */
    protected void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.cash_store_item_view, this, true);
        pointsLabel = (S8AutoResizeTextView) findViewById(R.id.points_label);
        priceLabel = (S8AutoResizeTextView) findViewById(R.id.price_label);
        findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                buttonClicked();
            }
        });
    }

    public void setItem(Item item) {
        this.item = item;
        refresh();
    }

    public void refresh() {
        String pointsText;
        // With a redemption schedule loaded, the label shows the cash value: for favorCost 5 and a
        // basis of 20 it formats 100 and appends the S_CASH string. Without a schedule it shows
        // the item name.
        if (GameContext.instance().cashRedemptionSchedule != null) {
            pointsText = StringUtil.stringWithAmount(item.favorCost * GameContext.instance().userInfo.cashRedemptionBasisAtCurrentLevel());
            pointsText += " " + getResources().getString(ResourceHelper.getString("S_CASH"));
        } else {
            pointsText = item.name;
        }

        pointsLabel.setText(pointsText);
        // The price label always shows the raw favor cost.
        priceLabel.setText(String.valueOf(item.favorCost));
    }

    public void playTapSound(){
        AppBase.instance().playTapSound();
    }

    protected void buttonClicked() {
        playTapSound();

        // The test is strictly greater, so a balance equal to the cost is enough to buy.
        if (item.favorCost > GameContext.instance().userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else {
            MarketActivity.buyItem(item.id);

            // After a purchase, the game activity's market tab is redrawn when it is in tab mode.
            if (CallCenter.getGameActivity().isMarketTabMode())
                CallCenter.getGameActivity().refreshMarketTabMode();
        }
    }
}
