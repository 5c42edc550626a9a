/*
 * Shows one cash package in the cash store dialog and lets the player buy it with favor points.
 * Construction inflates the row layout and caches its labels and buy button. setItem then stores
 * the package and fills the labels through refresh. A tap on the button runs buttonClicked, which
 * checks affordability through PurchaseManager, buys one unit and redraws the market tab when that
 * mode is active.
 */
package com.belratix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.PurchaseManager;

public class AndroidCashStoreItemView extends RelativeLayout
{
    protected S8AutoResizeTextView pointsLabel;
    protected S8AutoResizeTextView priceLabel;
    protected S8AutoResizeTextView buyButtonLabel;
    protected ImageButton buyButton;
    protected Item item;
    
    public AndroidCashStoreItemView(Context context) {
        super(context);
        init();
    }
    
    public AndroidCashStoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here. Inflating with attach set to true makes this RelativeLayout the
     * parent of the row, so the findViewById lookups below only find their views after that
     * inflation.
     */
    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.android_cash_store_item_view, this, true);

        pointsLabel = (S8AutoResizeTextView) findViewById(R.id.points_label);
        priceLabel = (S8AutoResizeTextView) findViewById(R.id.price_label);
        buyButtonLabel = (S8AutoResizeTextView) findViewById(R.id.buy_button_label);
        buyButton = (ImageButton) findViewById(R.id.buy_button);
        
        ViewUtil.addTouchFeedback(buyButton);
        buyButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                buttonClicked();                
            }
        });
    }
    
    public void setItem(Item item)
    {
        this.item = item;
        refresh();
    }

    /**
     * Does nothing while no item is set, leaving the labels as they were. The points label shows
     * favorCost times the player's redemption basis for the current level. For example, cost 5
     * with basis 100 gives 500, formatted by StringUtil.stringWithAmount and followed by a space
     * and the localized cash word. The price label shows the raw favorCost.
     */
    public void refresh()
    {
        if (item != null)
        {
            int cashRedeemed = GameContext.instance().userInfo.cashRedemptionBasisAtCurrentLevel();
            StringBuffer points = new StringBuffer(StringUtil.stringWithAmount(item.favorCost * cashRedeemed));
            points.append(" ");
            points.append(getResources().getString(ResourceHelper.getString("S_CASH")));
            pointsLabel.setText(points.toString());
            buyButtonLabel.setText(getResources().getString(R.string.S_XIB_BUTTON_BUY));
            priceLabel.setText(String.valueOf(item.favorCost));
        }
    }
    
    public void playTapSound()
    {
        //Play Tap Sound
        AppBase.instance().playTapSound();       
        
    }
    
    /**
     * Reads item with no null check, so setItem must have run before the button can be tapped. The
     * tap sound plays even when the check refuses the purchase. Only an affordable purchase buys a
     * quantity of one with the named success sound and, in market tab mode, refreshes that tab.
     */
    protected void buttonClicked()
    {
        playTapSound();
        PurchaseManager purchaseManager = PurchaseManager.instance();
        if (purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_CASH, item.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, item.id))
        {
            MarketActivity.buyItemWithSuccessSound(item.id, 1, "coins_dropping");
            if (CallCenter.getGameActivity().isMarketTabMode())
            {
                CallCenter.getGameActivity().refreshMarketTabMode();
            }
        }  
    }
}
