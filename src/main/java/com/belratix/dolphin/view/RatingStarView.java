package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

/**
 * A rating of up to five stars, each full or empty.
 */
public class RatingStarView extends LinearLayout {
    private static final String[] STARS = { "first_star", "second_star", "third_star", "fourth_star", "fifth_star" };

    private ImageView[] stars = new ImageView[STARS.length];

    public RatingStarView(Context context) {
        super(context);
        init();
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.rating_star_view, this, true);
        for (int i = 0; i < STARS.length; i++) {
            stars[i] = (ImageView) findViewById(ResourceHelper.getId(STARS[i]));
        }
    }

    /**
     * Fills one star per whole point: 2.5 shows two full stars, and 5 or more all five.
     */
    public void setRating(float rating) {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < (int) rating ? R.drawable.rating_star_full : R.drawable.rating_star_empty);
        }
    }
}
