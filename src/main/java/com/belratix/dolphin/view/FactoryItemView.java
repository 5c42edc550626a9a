/*
 * Market item tile for factory products. On top of the base setup, it fills the quantity, income,
 * experience and cost labels from the bound item, and checks the inherited labels for null before
 * using them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.model.UserItemMastery;

public class FactoryItemView extends MarketItemView {
	
	protected S8AutoResizeTextView quantityLabel;
	
	public FactoryItemView(Context context) {
		super(context);
		quantityLabel = (S8AutoResizeTextView) this.findViewById(R.id.quantity_label);
	}

	@Override
	protected int getLayout() {
		return R.layout.factory_item_view;
	}
	
	@Override
	public int getBackgroundImageId() {
		return R.drawable.thumbnail_backgr_cookfront;
	}
	
	@Override
	public void setup(Object item) {
		super.setup(item);
		if (this.item != null) {
			// Quantity and income are written only when the quantity is positive; otherwise both
			// keep their previous text.
			if(this.item.quantity > 0) {				
				quantityLabel.setText(
						this
							.getResources()
							.getString(
									R.string.S_BASE_LABEL_QUANTITY,
									StringUtil.stringWithAmount(this.item.quantity)
								)
					);
				if (incomeLabel != null) {
					// The income shown is the mastery multiplier times the base income, with the
					// multiplier cast to long first; for example, a multiplier of 2 and an income
					// of 150 show 300.
					incomeLabel.setText(this
							.getResources()
							.getString(R.string.S_BASE_LABEL_INCOME)
							+StringUtil.stringWithAmount((long)UserItemMastery.incomeMultiplier(this.item.id) * this.item.income));
					
				}
			}

			if (experienceLabel != null) {
				// Experience counts both grant and harvest XP. With a total of zero the label is
				// hidden but keeps its space in the layout.
				if(this.item.experience + this.item.harvestExperience > 0) {
					experienceLabel.setVisibility(View.VISIBLE);
					experienceLabel.setText(
							this.getResources().getString(
									R.string.S_BASE_LABEL_XP_UP, 
									StringUtil.stringWithAmount(
										this.item.experience + this.item.harvestExperience
										)
									)
							);
				} else {
					experienceLabel.setVisibility(View.INVISIBLE);
				}
			}
			// A positive favor cost means the item is bought with gems; otherwise the coin price
			// and coin image are shown.
			if (this.item.favorCost > 0) {
				if (costImage != null)
					costImage.setImageResource(R.drawable.factory_item_gems);
				if (costLabel != null)
					costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
			} else {
				if (costImage != null)
					costImage.setImageResource(R.drawable.factory_item_coins);
				if (costLabel != null)
					costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
			}
		}
	}

}
