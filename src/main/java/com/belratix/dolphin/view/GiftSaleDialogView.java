/*
 * A timed sale dialog for one gift item that also offers up to three point packs for purchase. The
 * constructor loads the item, fits its name into the label, starts the timer, and fills numbered
 * buy slots by matching the notice's comma-separated point amounts against the store's product
 * list. Pressing a buy button sends that slot's product id to StoreManager with this view as
 * delegate. The delegate callbacks then toggle the shared processing indicator and report the
 * outcome, and dismissing stops the timer first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class GiftSaleDialogView extends DialogView implements StoreManager.Delegate {
	protected S8ImageView itemImageView;
	protected S8AutoResizeTextView itemLabel;
	protected S8AutoResizeTextView noticeLabel;
	protected TimerView timerView;
	
	protected S8AutoResizeTextView[] pointsTexts;
	protected S8AutoResizeTextView[] normalPriceTexts;
	protected S8AutoResizeTextView[] priceTexts;
	protected ImageButton[] buyButtons;
	
	protected GiftSaleNotice giftSaleNotice;

	public GiftSaleDialogView(final Context context, GiftSaleNotice giftSaleNotice) {
		super(context);
		Resources resources = this.getResources();
		String packageName = context.getPackageName();
		this.giftSaleNotice = giftSaleNotice;
		
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(R.layout.gift_sale_dialog_view, this, true);
		
		this.itemImageView = (S8ImageView) this.findViewById(R.id.itemImageView);
		this.itemLabel = (S8AutoResizeTextView) this.findViewById(R.id.itemLabel);
		this.noticeLabel = (S8AutoResizeTextView) this.findViewById(R.id.noticeLabel);
		
		this.timerView = (TimerView) this.findViewById(R.id.timerView);
		this.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GiftSaleDialogView.this.dismiss();
			}
		});

		Item item = Item.loadById(this.giftSaleNotice.itemId);
		this.itemLabel.setText(item.name);
        final float SCALE = getResources().getDisplayMetrics().density;
        Paint p = new Paint();
        float tvW = 120.0f;
        // shrink the text size until the item name fits the label width
        int f = 13;
        // Starting at 13, the size drops by one until the density-scaled width is at most 120 or
        // the size reaches 4. For example, at density 2 a name measuring 70 at size 13 gives 140,
        // so it tries 12, 11 and so on.
        while (true) {
        	p.setTextSize(f);
        	if (p.measureText(item.name)*SCALE <= tvW || f <= 4) {
        		break;
        	}
        	f--;
        }
        this.itemLabel.setTextSize(f);
        this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

        // With no notice text the label is hidden but keeps its space.
        if (this.giftSaleNotice.notice != null) {
    		this.noticeLabel.setVisibility(View.VISIBLE);
    		this.noticeLabel.setText(this.giftSaleNotice.notice);
    	} else {
    		this.noticeLabel.setVisibility(View.INVISIBLE);
    	}
		
		this.timerView.setExpiredTime(this.giftSaleNotice.expiredTime);
		
		//build the buy gems section
		View buyStyleView = this.findViewById(R.id.buy_view);
        
		pointsTexts = new S8AutoResizeTextView[3];
		normalPriceTexts = new S8AutoResizeTextView[3];
		priceTexts = new S8AutoResizeTextView[3];
		buyButtons = new ImageButton[3];
		
		int i = 0;
		// Each entry must be a plain integer, because parseInt throws on anything else.
		String[] pts = this.giftSaleNotice.displayPts.split(",");
        ArrayList<ProductInfo> androidMarketProductInfos = GameContext.instance().androidMarketProductInfos;
        String fpName = getResources().getString(R.string.S_FAVOR_POINTS);
		for (String p2 : pts) {
			// The layout has three slots, so matching stops once three are filled.
			if (i >= 3) break;
			int points = Integer.parseInt(p2);
			
			ProductInfo productInfo = null;
			for (ProductInfo pi : androidMarketProductInfos) {
				if (pi.points == points) {
					productInfo = pi;
					break;
				}
			}

			// Amounts without a matching product are skipped without using a slot. For
			// "100,250,500" with products only for 100 and 500, slots 1 and 2 get 100 and 500, and
			// slot 3 keeps its layout defaults.
			if (productInfo == null) continue;
			i++;
	    	int idx = i;
    	    
	    	// Slot views are found by building ids such as points_text_1 at runtime. A view
	    	// missing from the layout is simply left out.
	    	S8AutoResizeTextView pointsText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("points_text_" + idx, "id", packageName));
	    	if (pointsText != null) {
	    		pointsText.setText(p2 + " " + fpName);
	    	}
	    	
	    	S8AutoResizeTextView normalPriceText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("normal_price_text_" + idx, "id", packageName));
	    	if (normalPriceText != null) {
	    		normalPriceText.setText("$" + productInfo.normalPrice);
	    	}
	    	
	    	S8AutoResizeTextView priceText = (S8AutoResizeTextView)buyStyleView.findViewById(resources.getIdentifier("price_text_" + idx, "id", packageName));
	    	if (priceText != null) {
	    		priceText.setText("$" + productInfo.price);
	    	}
	    	
	    	ImageButton buyButton = (ImageButton)buyStyleView.findViewById(resources.getIdentifier("buy_button_" + idx, "id", packageName));
	    	if (buyButton != null) {
	    		// The product id travels in the button tag, so buyGems can tell which slot was
	    		// pressed from the view alone.
	    		buyButton.setTag(productInfo.id);
	    		
	    		buyButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GiftSaleDialogView.this.buyGems(v);
					}
				});
	    	}
	    }
	}

	public void buyGems(View v) {
		String productId = v.getTag().toString();
		if (productId.length() != 0 && StoreManager.instance().isIAPSupported()) {
			// A false return means no transaction started, so the processing indicator is cleared
			// here rather than in a callback.
			if (!StoreManager.instance().buyItem(productId, 1, this)) {
				ViewUtil.setProcessing(false);
			}
		} else {
			this.dismiss();
			
			BuyGemsView view = new BuyGemsView(AppBase.instance().currentActivity());
			view.show();
		}
	}
	
	@Override
	public void processTransaction() {
		ViewUtil.setProcessing(true);
	}
	
	@Override 
	public void processTransactionResponse(StormHashMap response) {
		ViewUtil.setProcessing(false);
		DialogManager.instance().showDialog(this.getContext(), response);
		
		// A market screen in front is refreshed so its contents reflect the completed transaction.
		if (AppBase.instance().currentActivity() instanceof MarketActivity) {
			((MarketActivity)AppBase.instance().currentActivity()).refresh();
		}
	}

	@Override
	public void transactionCanceled(boolean isUserCanceled) {
		ViewUtil.setProcessing(false);
	    // Only cancellations not made by the user show a failure message.
	    if (!isUserCanceled) {
	    	MessageDialogView.getView(this.getContext(), "header_failure.png", "Purchase failed. Please try again.", null, null, null).show();
	    }
	}

	@Override
	public void dismiss() {
		this.timerView.cleanup();
		
		super.dismiss();
	}	
}
