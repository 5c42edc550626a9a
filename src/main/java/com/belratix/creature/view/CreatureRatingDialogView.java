package com.belratix.creature.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.view.RatingStarView;

import java.util.List;

/**
 * The stars of the board's rating parameters, with OK.
 */
public class CreatureRatingDialogView extends DialogView {
    protected RatingStarView zooSizeRatingView;
    protected RatingStarView animalRatingView;
    protected RatingStarView attractionRatingView;

    public CreatureRatingDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.zoo_rating_dialog_view, this, true);
        zooSizeRatingView = (RatingStarView) findViewById(R.id.zoo_size_rating_view);
        animalRatingView = (RatingStarView) findViewById(R.id.animal_rating_view);
        attractionRatingView = (RatingStarView) findViewById(R.id.attraction_rating_view);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * ratings are the stars of the parameters that CreatureBoard.specificRatingParameters rates,
     * in its order: habitats, roosts, happiness and expansions. The dialog shows the habitats as
     * its animal row, the happiness as its attraction row and the expansions as its size row. A
     * rating that is missing (null before the board was rated) shows no stars.
     */
    public void initWithRatings(List<Float> ratings) {
        setRating(animalRatingView, ratings, 0);
        setRating(attractionRatingView, ratings, 2);
        setRating(zooSizeRatingView, ratings, 3);
    }

    private static void setRating(RatingStarView view, List<Float> ratings, int index) {
        view.setRating(ratings != null && index < ratings.size() ? ratings.get(index) : 0);
    }
}
