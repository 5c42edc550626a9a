/*
 * Inflates its layout into itself and shows the karma level given to setRating as a plain number
 * in one label; both constructors run the same init, so a view built in code or from XML has its
 * label before any setRating call.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

/**
 * The player's karma level (the social rating) in the game screen's header.
 */
public class RatingKarmaView extends LinearLayout {
    private TextView karmaLevelLabel;

    public RatingKarmaView(Context context) {
        super(context);
        init();
    }

    public RatingKarmaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The label is found by name through ResourceHelper, so the layout needs a karma_level_label
     * view or setRating meets a null label.
     */
    private void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.rating_karma_view, this, true);
        karmaLevelLabel = (TextView) findViewById(ResourceHelper.getId("karma_level_label"));
    }

    /**
     * rating is the karma level (KarmaHelper.getKarmaLevel).
     */
    public void setRating(int rating) {
        karmaLevelLabel.setText(String.valueOf(rating));
    }
}
