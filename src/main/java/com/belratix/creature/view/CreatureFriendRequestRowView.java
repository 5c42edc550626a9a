/*
 * Shows a friend-request row with the sender's population and a happiness icon, on top of the base
 * row. init binds the extra views, and setup reads population and happiness from the request map.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FriendRequestRowViewBase;

public class CreatureFriendRequestRowView extends FriendRequestRowViewBase {

	protected S8AutoResizeTextView populationLabel;
	protected ImageView happinessImageView;
	
	public CreatureFriendRequestRowView(Context context) {
		super(context);
	}
	
	protected void init() {
		super.init();
		populationLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("population_label"));
		happinessImageView = (ImageView)findViewById(ResourceHelper.getId("happiness_image_view"));
		// karmaLabel is a base field, bound here to this layout's karma_label view.
		karmaLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("karma_label"));
		
	}
	
	public void setup(StormHashMap param)
	{
		super.setup(param);
		int population = param.getInt("population");
		int happiness = param.getInt("happiness");		
		if(populationLabel!=null)
		{						
			populationLabel.setText(StringUtil.stringWithAmount(population));
		}
		if(happinessImageView!=null)
		{						
			// Happiness is taken as a share of population; for example, happiness 30 with
			// population 120 gives 0.25. With zero or negative population, the app's neutral
			// constant is used, so there is no division by zero. The icon name for the ratio is
			// then resolved to a drawable id.
			float ratio;
			if (population > 0)
			{				
				ratio = (float)(happiness)/population;
			}
			else
			{
				ratio = GameContext.instance().appConstants.happinessNeutral;
			}

			String name = UserInfo.happinessIconForRatio(ratio);
			happinessImageView.setImageResource(ImageUtilExtensions.getResourceIdByName(name));
		}
	}

}
