/*
 * Shows a karma rating in a dialog with one OK button that dismisses it. The constructor inflates
 * its own layout into this view first, so the ok_button and karma_view lookups that follow depend
 * on that inflation.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;

public class SocialRatingDialogView extends DialogView {
    protected S8AutoResizeButton okButton;
    protected RatingBigKarmaView karmaView;
    
    public SocialRatingDialogView(Context context) {
        super(context);        
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // attachToRoot true adds the inflated views as children of this dialog view.
        inflater.inflate(getLayout(), this, true);
        
        okButton = (S8AutoResizeButton)findViewById(R.id.ok_button);
        karmaView = (RatingBigKarmaView)findViewById(R.id.karma_view);
        
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                SocialRatingDialogView.this.dismiss();
            }
        });
    }

    protected int getLayout() {
        return R.layout.social_rating_dialog_view;
    }

    void initWithKarma(float karma) {
        karmaView.setRating(karma);
    }

    /**
     * The int karma widens to float for the rating view.
     */
    public static SocialRatingDialogView viewWithRating(Context context, int karma) {
        SocialRatingDialogView instance = new SocialRatingDialogView(context);
        instance.initWithKarma(karma);
        return instance;
    }

   
}
