/*
 * Shows the daily login bonus: the bonus cash, an optional base bonus, the user's happiness as a
 * star rating and, when the four-day bonus is enabled, which of four days have been claimed. The
 * constructor inflates the layout, binds the views and wires the okay button to close the dialog.
 * It then passes the LoginInfo to init, which fills those views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8StrokedLabel;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.LoginInfo;

public class DailyBonusView extends DialogView {
	RatingStarView ratingBarImageView;
	TextView bonusLabel;
	TextView baseBonusLabel;
	ImageView day1ImageView;
	ImageView day2ImageView;
	ImageView day3ImageView;
	ImageView day4ImageView;

	
	public DailyBonusView(Context context, LoginInfo loginInfo) {
		super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.daily_bonus_view, this, true);

        ratingBarImageView = (RatingStarView)findViewById(ResourceHelper.getId("rating_bar_image_view"));
        bonusLabel = (S8StrokedLabel)findViewById(ResourceHelper.getId("bonus_label"));
        baseBonusLabel = (S8StrokedLabel)findViewById(ResourceHelper.getId("base_bonus_label"));

        // The day images are bound only when the four-day bonus is on; otherwise they stay null
        // and the loop in init never runs.
        if (AppBase.HAS_4DAY_DAILY_BONUS()) {
            day1ImageView = (ImageView)findViewById(R.id.day1_image_view);
            day2ImageView = (ImageView)findViewById(R.id.day2_image_view);
            day3ImageView = (ImageView)findViewById(R.id.day3_image_view);
            day4ImageView = (ImageView)findViewById(R.id.day4_image_view);
        }

        findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View button) {
            	dismiss();
            }
        });
        
        init(loginInfo);
	}
	
	public void init(LoginInfo loginInfo) {
        // The base bonus label is optional in the layout, so it is set only when it was found.
        if (baseBonusLabel != null)
            baseBonusLabel.setText(String.valueOf(loginInfo.baseBonusCash));
        bonusLabel.setText(String.valueOf(loginInfo.bonusCash));

        ImageView[] imageViews = {day1ImageView, day2ImageView, day3ImageView, day4ImageView};
        // Each day is compared with dailyBonusCount - 1, the index of the current day. Example: a
        // count of 3 marks days 1 and 2 as previous, day 3 as current and day 4 as next; a count
        // of 0 marks all four as next.
        for (int i = 0; AppBase.HAS_4DAY_DAILY_BONUS() && i < 4; i++) {
            if (i < loginInfo.dailyBonusCount - 1)
                imageViews[i].setImageResource(R.drawable.bonus_prev_day_backgr);
            else if (i == loginInfo.dailyBonusCount - 1)
                imageViews[i].setImageResource(R.drawable.bonus_curr_day_backgr);
            else if (i > loginInfo.dailyBonusCount - 1)
                imageViews[i].setImageResource(R.drawable.bonus_next_day_backgr);
        }

        if (ratingBarImageView != null) {
            // The star view receives happiness divided by 100 as its rating.
            ratingBarImageView.setRating(GameContext.instance().userInfo.happiness / 100);
        }

        RelativeLayout.LayoutParams foregroundParams = (RelativeLayout.LayoutParams)ratingBarImageView.getLayoutParams();
        float scale = getResources().getDisplayMetrics().density;
        ratingBarImageView.setLayoutParams(foregroundParams);

    }

}
