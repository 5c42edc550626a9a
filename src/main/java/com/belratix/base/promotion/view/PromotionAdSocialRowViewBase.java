/*
 * Fills one row of a social cross-promotion list. The row model arrives through setupWithObject.
 * refresh then copies layout params and the background drawable from the template views returned
 * by modelRow, sets the button text, description and icon URL, and shows the separator only when
 * RootAppBase.FARM_STORY() is true. The base modelRow returns null, so refresh changes nothing
 * unless a subclass supplies one. The refresh in the constructor also does nothing, because no row
 * is set yet. Pressing the action button runs the row's touch action.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

/**
 *  Base implementation of a row view in the full screen cross promotion view, it needs to have a
 *  model that takes a "SocialModelRowProtocol" defining the
 *  background image view
 *  Avatar image view
 *  and "visit" button
 *  for each different type of promotion row.
 *
 */
public class PromotionAdSocialRowViewBase extends FrameLayout {
    public S8ImageView iconImageView;
    public S8AutoResizeTextView description;
    public S8AutoResizeButton actionButton;
    public ImageView backgroundImageView;
    public ImageView separatorImageView;

    private PromotionAdSocialRow promotionRow;

    /**
     * Template views whose layout params place this row's background, icon and action button; only
     * the background's drawable is copied as well.
     */
    public interface SocialModelRowProtocol
    {
        public ImageView backgroundImage();
        public S8ImageView avatarImageView();
        public View visitButton();
    }

    public PromotionAdSocialRowViewBase(Context androidContext) {
        super(androidContext);
        init(androidContext);
        this.refresh();
    }

    protected void init(Context context) {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_ad_social_row_view, this, true);

        iconImageView = (S8ImageView) this.findViewById(R.id.icon_image_view);
        description = (S8AutoResizeTextView) this.findViewById(R.id.description);
        actionButton = (S8AutoResizeButton) this.findViewById(R.id.action_button);
        backgroundImageView = (ImageView) this.findViewById(R.id.background_image_view);
        separatorImageView = (ImageView) this.findViewById(R.id.separator_image_view);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAdSocialRowViewBase.this.actionButtonPressed();
            }
        });
    }

    public void setupWithObject(PromotionAdSocialRow viewRow) {
            this.promotionRow = viewRow;
            this.refresh();
    }

    // Returns one of the SocialModelRowProtocols; subclasses supply it, the base has none
    public SocialModelRowProtocol modelRow() {return null;}

    /**
     * Only backgroundImage is null-checked; visitButton and avatarImageView must return views,
     * since their layout params are read directly.
     */
    public void refresh() {
        if (promotionRow != null) {
            SocialModelRowProtocol modelRow = modelRow();
            if (modelRow != null) {
                ImageView bgrnd = modelRow.backgroundImage();
                if (bgrnd != null) {
                    backgroundImageView.setLayoutParams(bgrnd.getLayoutParams());
                    backgroundImageView.setImageDrawable(bgrnd.getDrawable());
                }

                actionButton.setLayoutParams(modelRow.visitButton().getLayoutParams());

                iconImageView.setLayoutParams(modelRow.avatarImageView().getLayoutParams());

                actionButton.setText(promotionRow.actionButtonText());
                // The description view is left as it is when the row has no description, so any
                // earlier text stays.
                if (this.description != null && promotionRow.description != null) {
                    this.description.setText(promotionRow.description);
                }

                this.iconImageView.setImageUrl(promotionRow.iconImageUrl);
                if (this.separatorImageView != null) {
                    // INVISIBLE hides the separator but keeps its space in the layout.
                    this.separatorImageView.setVisibility(RootAppBase.FARM_STORY() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Relies on setupWithObject having stored a row first.
     */
    public void actionButtonPressed() {
        this.promotionRow.executeTouchAction();
    }
}
