/*
 * Shows a timed sale with a discount tag image, a countdown timer and up to three buy slots
 * matched to store products by point amount. Each buy button carries a product id in its tag.
 * buyGems either sends the player to the FP store or starts a purchase with this view as the
 * StoreManager delegate. The delegate callbacks toggle the processing indicator, show the result
 * through DialogManager and refresh the market screen. dismiss stops the timer before closing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;

public class SaleDialogView extends DialogView implements StoreManager.Delegate {

	protected SaleNotice saleNotice;
	
	protected ImageView saleTagImage;
	
	protected S8AutoResizeTextView[] pointsTexts;
	protected S8AutoResizeTextView[] normalPriceTexts;
	protected S8AutoResizeTextView[] priceTexts;
	protected ImageButton[] buyButtons;	
	protected ImageButton buyButton;
	
	protected View buyStyleAView;
	protected View buyStyleBView;
	
	private TimerView timerView;
	
	public SaleDialogView(Context context, SaleNotice notice) {
		super(context);
		
		this.saleNotice  = notice;
		
		String packageName = context.getPackageName();
		Resources resources = getResources();
		
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
	    li.inflate(R.layout.sale_dialog_view, this, true);
		
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		saleTagImage = (ImageView)findViewById(R.id.sale_tag_image);
		
		// The drawable name is built from the discount, so a discount of 50 looks up
		// "dialog_sale_tag_50". Resources.getIdentifier returns 0 when no such drawable exists.
		int saleTagId = resources.getIdentifier("dialog_sale_tag_" + notice.discount , "drawable" , packageName);
		saleTagImage.setImageResource(saleTagId);
		
		timerView = (TimerView)findViewById(R.id.timer_view);
		// The timer keeps running until dismiss calls cleanup on it.
		timerView.setExpiredTime(notice.expiredTime);
		
		View buyStyleView = findViewById(R.id.buy_view);
		
		pointsTexts = new S8AutoResizeTextView[3];
		normalPriceTexts = new S8AutoResizeTextView[3];
		priceTexts = new S8AutoResizeTextView[3];
		buyButtons = new ImageButton[3];
		S8AutoResizeTextView pointsText;
		S8AutoResizeTextView normalPriceText;
		S8AutoResizeTextView priceText;
		View buyButton;
		
    	int i = 0;

    	
    	// displayPts is a comma-separated list such as "100,250,600". Integer.parseInt throws on
    	// entries with spaces or non-digits.
    	String[] displayPts = notice.displayPts.split(",");
    	ProductInfo productInfo;
    	int points;
    	GameContext gameContext = GameContext.instance();
    	ArrayList<ProductInfo> productInfos = gameContext.androidMarketProductInfos;

    	// Find product info matching point and populate the display
    	
    	String fpName = getResources().getString(R.string.S_FAVOR_POINTS);

    	int viewId;
    	// i counts only matched products, so slots fill in order with no gaps. For "100,250,600"
    	// with no product for 250, 100 goes to slot 1, 600 to slot 2, and slot 3 keeps its layout
    	// defaults. Values beyond the third match are ignored.
    	for (String pts : displayPts) {
    		if (i >= 3)
    			break;
    		
    		points = Integer.parseInt(pts);
			productInfo = null;
			// The first product whose points equal the value wins, and later products with the
			// same points are never used.
			for (ProductInfo pi : productInfos) {
				if (pi.points == points) {
					productInfo = pi;
					break;
				}
			}
			
			if (productInfo != null) {
				// Pre-increment makes viewId 1-based, matching ids such as points_text_1 and
				// buy_button_1.
				viewId = ++i;
	    		
        		pointsText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("points_text_" + viewId , "id" , packageName));
        		if (pointsText != null) {
        			pointsText.setText(pts + " " + fpName);
        		}
        		
        		normalPriceText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("normal_price_text_" + viewId , "id" , packageName));
        		if (normalPriceText != null) {
	        		String price = productInfo.getRegularPrice();
	        		normalPriceText.setText(price);
	        		
	        		// Text fitting for the regular and sale prices is skipped when
	        		// AppBase.MONSTER_STORY() is true.
	        		if (!AppBase.MONSTER_STORY()) {
	        		    ScreenMetrics.adjustTextSizeToFitString(normalPriceText, 66 * ScreenMetrics.density, price, 14);
	        		}
        		}
        		
        		priceText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("price_text_" + viewId , "id" , packageName));
        		if (priceText != null) {
	        		String price = productInfo.getSalePrice();
	        		priceText.setText(price);
	        		
	        		if (!AppBase.MONSTER_STORY()) {
	        		    ScreenMetrics.adjustTextSizeToFitString(priceText, 94 * ScreenMetrics.density, price, 18);
	        		}
        		}
        	
        		buyButton = buyStyleView.findViewById(resources.getIdentifier("buy_button_" + viewId , "id" , packageName));
        		if (buyButton != null) {
        			// The product id stored in the tag is what buyGems reads back on click.
        			buyButton.setTag(productInfo.id);

        			buyButton.setOnClickListener(new View.OnClickListener() {
        				public void onClick(View view) {
        					buyGems(view);
        				}
        			});
       			}
			}
		}
    	
    	// The single buy button gets an empty tag, which makes buyGems send the player to the FP
    	// store instead of buying a specific product.
    	this.buyButton = (ImageButton)buyStyleView.findViewById(R.id.buy_button);
    	if (this.buyButton != null) {
    		this.buyButton.setTag("");
        	
        	this.buyButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				buyGems(view);
    			}
    		});
    	}
	}
	
	public void buyGems(View view) {
		// The tag must be non-null. Slot buttons carry a product id and the single buy button
		// carries "".
		String productId = view.getTag().toString();
		
		// The store fallback is used both for an empty product id and when in-app purchase is
		// unsupported. The dialog is dismissed first, which also stops the timer.
		if (productId.length() == 0 || !StoreManager.instance().isIAPSupported()) {
			dismiss();
			CallCenter.instance().getGameActivity().goToFPStore();
		} else {
			// If buyItem returns false, the processing indicator is cleared here. Otherwise the
			// delegate callbacks below manage it.
			if (!StoreManager.instance().buyItem(productId, 1, this)) {
			    ViewUtil.setProcessing(false);
			}
		}
	}

	// IAP
	
	public void processTransaction() {
		ViewUtil.setProcessing(true);
	}
    
    public void processTransactionResponse(StormHashMap callResult) {
    	ViewUtil.setProcessing(false);
	
	    // The transaction result map is handed to DialogManager to show the outcome. Then the
	    // market screen is refreshed, but only when it is the current activity.
	    DialogManager.instance().showDialog(getContext(), callResult);
    
		if (AppBase.instance().currentActivity() instanceof MarketActivity) {		
			((MarketActivity)AppBase.instance().currentActivity()).refresh();
		}
	}

    public void transactionCanceled(boolean isUserCanceld) {
    	ViewUtil.setProcessing(false);
	
		// A cancellation by the user closes quietly. Any other cancellation shows a failure
		// message.
		if (!isUserCanceld) {
			MessageDialogView.getView(getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
		}
	}

	 @Override
		public void dismiss() {
			 // The timer is cleaned up before the base dismiss so it stops along with the dialog.
			 timerView.cleanup();
			 super.dismiss();
	 }
}
