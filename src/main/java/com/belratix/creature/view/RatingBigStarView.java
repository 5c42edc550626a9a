package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

/**
 * A rating of up to five large stars, each full or empty, as the profile shows the board's
 * rating.
 */
public class RatingBigStarView extends LinearLayout {
    private static final String[] STARS = { "first_star", "second_star", "third_star", "fourth_star", "fifth_star" };

    private ImageView[] stars = new ImageView[STARS.length];

    public RatingBigStarView(Context context) {
        super(context);
        init();
    }

    public RatingBigStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.rating_big_star_view, this, true);
        for (int i = 0; i < STARS.length; i++) {
            stars[i] = (ImageView) findViewById(ResourceHelper.getId(STARS[i]));
        }
    }

    /**
     * rating is the stars times 100, as UserInfo.happiness holds them: 250 shows two full stars.
     */
    public void setRatingWithInt(int rating) {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(i < rating / 100 ? R.drawable.rating_big_star_full : R.drawable.rating_big_star_empty);
        }
    }
}
