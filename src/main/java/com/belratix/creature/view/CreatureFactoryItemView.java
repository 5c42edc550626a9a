/*
 * Fills a factory item row with its maturity time and food yield, and sends taps on both the plant
 * button and the whole row to itemButtonPressed. setup runs the base setup first, so the values
 * set here are applied last.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.view.FactoryItemView;

import java.util.List;

public class CreatureFactoryItemView extends FactoryItemView {
	protected S8AutoResizeButton plantButton;

	public CreatureFactoryItemView(Context context) {
		super(context);
	}
	
	protected int getLayout() {
		return R.layout.creature_factory_item_view;
	}

	public void setup(Object param) {
		super.setup(param);

		// plantButton is looked up on every setup and used without a null check, so the layout
		// must contain plant_button.
		plantButton = (S8AutoResizeButton)findViewById(R.id.plant_button);
		
		if (item != null && item.maturity > 0) {
			// Up to the first two maturity strings are joined with a space: strings A and B give
			// "A B", and a single string gives "A " with a trailing space.
			List<String> maturityStrings = StringUtil.maturityStrings(item.maturity);			
			
			StringBuffer harvestTimeBuffer = new StringBuffer();
			if(maturityStrings.size() >= 1) {
				harvestTimeBuffer.append(maturityStrings.get(0));
			}
			
			harvestTimeBuffer.append(" ");
			
			if(maturityStrings.size() >= 2) {
				harvestTimeBuffer.append(maturityStrings.get(1));
			}
			
			harvestTime.setText(harvestTimeBuffer.toString());
		}

		// With no food value, the income label keeps its earlier text, but the icon below is still
		// set to food.
		if (item != null && item.food > 0) {
			incomeLabel.setText("+" + item.food);
		}
		
		incomeImage.setImageResource(R.drawable.food_small);
		
		if (costImage != null)
		{
		    costImage.setVisibility(View.VISIBLE);
            costImage.setImageResource(R.drawable.coins_xsmall);
		}

		plantButton.setOnClickListener(new OnClickListener() {
            public void onClick(View sender) {
                itemButtonPressed(sender);
            }
        });
		
		setOnClickListener(new OnClickListener() {
            public void onClick(View sender) {
                itemButtonPressed(sender);
            }
        });
	}
}
