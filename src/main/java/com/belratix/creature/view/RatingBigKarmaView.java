package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;

/**
 * A karma level (the social rating) at large: the level and a bar filled to its share of the top
 * level.
 */
public class RatingBigKarmaView extends RelativeLayout {
    private TextView karmaLevelLabel;
    private ImageView karmaBarBackgr;
    private ImageView karmaBarView;

    public RatingBigKarmaView(Context context) {
        super(context);
        init();
    }

    public RatingBigKarmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.rating_big_karma_view, this, true);
        karmaLevelLabel = (TextView) findViewById(ResourceHelper.getId("karma_level_label"));
        karmaBarBackgr = (ImageView) findViewById(ResourceHelper.getId("karma_bar_backgr"));
        karmaBarView = (ImageView) findViewById(ResourceHelper.getId("karma_bar_view"));
    }

    /**
     * rating is the karma level: level 3 of 5 shows "3" and fills three fifths of the bar's
     * background.
     */
    public void setRating(float rating) {
        karmaLevelLabel.setText(String.valueOf((int) rating));
        ViewGroup.LayoutParams params = karmaBarView.getLayoutParams();
        params.width = (int) (karmaBarBackgr.getDrawable().getIntrinsicWidth() * rating / KarmaHelper.getKarmaMaxLevel());
        karmaBarView.setLayoutParams(params);
    }
}
