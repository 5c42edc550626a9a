/*
 * Shows a dialog offering one limited-time item. init inflates the layout, caches its views and
 * wires close and buy. The notice constructor then fills in the timer's expiry, the price panel,
 * the details, the thumbnail and the name from the notice and the item it names. Both constructors
 * call init first, so the view fields exist before anything writes to them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class LimitedTimeItemDialogView extends DialogView {
	/**
	 * Set only by the two-argument constructor. The buy listener reads it when clicked, not when
	 * the listener is created.
	 */
	protected LimitedTimeItemNotice notice;

	
	/**
	 * Price panels; exactly one of them is made visible when the item loads.
	 */
	protected View coinView;
	protected View gemView;
	
	protected S8AutoResizeTextView coinCostLabel;
	protected S8AutoResizeTextView gemCostLabel;
	protected S8AutoResizeTextView coinDetailLabel;
	protected S8AutoResizeTextView gemDetailLabel;
	protected S8ImageView itemImageView;
	protected S8AutoResizeTextView itemNameLabel;
	protected TimerView timerView;
	
	protected S8AutoResizeButton buyButton;
	protected S8AutoResizeButton closeButton;
	
	public LimitedTimeItemDialogView(Context context) {
		super(context);
		
		init();
	}

	public LimitedTimeItemDialogView(Context context, LimitedTimeItemNotice notice) {
		super(context);
		init();
		
		this.notice = notice;
		this.timerView.setExpiredTime(notice.expiredTime);
		
		// If no item loads for notice.itemId, the timer is still set, but the price panels, image
		// and name keep the layout's defaults.
		Item item = Item.loadById(notice.itemId);
		if (item != null) {
			this.gemView.setVisibility(View.INVISIBLE);
			this.coinView.setVisibility(View.INVISIBLE);
			
			// A positive favorCost selects the gem panel, so favorCost 5 shows "5". A favorCost of
			// 0 falls back to the coin panel with item.cost.
			if (item.favorCost > 0) {
				this.gemView.setVisibility(View.VISIBLE);
				this.gemCostLabel.setText(String.valueOf(item.favorCost));
				this.gemDetailLabel.setText(notice.details);
			} else {
				this.coinView.setVisibility(View.VISIBLE);
				this.coinCostLabel.setText(String.valueOf(item.cost));
				this.coinDetailLabel.setText(notice.details);
			}
			this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			this.itemNameLabel.setText(item.name);
		}
	}
	
	/**
	 * Shows the layout; close dismisses, buy opens the market at the item's category.
	 */
	protected void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.limited_time_item_dialog_view, this, true);
		coinView = findViewById(R.id.coin_view);
		gemView = findViewById(R.id.gem_view);
		coinCostLabel = (S8AutoResizeTextView) findViewById(R.id.coin_cost_label);
		gemCostLabel = (S8AutoResizeTextView) findViewById(R.id.gem_cost_label);
		coinDetailLabel = (S8AutoResizeTextView) findViewById(R.id.coin_detail_label);
		gemDetailLabel = (S8AutoResizeTextView) findViewById(R.id.gem_detail_label);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		itemNameLabel = (S8AutoResizeTextView) findViewById(R.id.item_name_label);
		timerView = (TimerView) findViewById(R.id.timer_view);
		buyButton = (S8AutoResizeButton) findViewById(R.id.buy_button);
		closeButton = (S8AutoResizeButton) findViewById(R.id.close_button);

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
				// The item is looked up again at click time by notice.itemId. When none is found,
				// the dialog still closes but the market is not opened.
				Item item = Item.loadById(notice.itemId);
				if (item != null) {
					CallCenter.set("MarketActivity", "currentCategory", item.category);
					CallCenter.set("MarketActivity", "currentSubcategory", item.subcategory);
					AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, 0);
				}
			}
		});
	}
}
