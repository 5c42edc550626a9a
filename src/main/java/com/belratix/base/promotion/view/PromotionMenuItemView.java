/*
 * One ad row in the promotion sub-menu. setup binds the ad's title, icon and description. It
 * labels the action button with the play text for a launchable ad and the install text otherwise,
 * and shows the count badge only for a launchable ad with a positive bubble. Pressing the button
 * runs the ad's touch action and then tells actionDelegate.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

/**
 * The row view in the sub-menu that represents a single promotion.
 *
 */
public class PromotionMenuItemView extends FrameLayout {
    protected S8ImageView gameAppImageView;
    protected S8AutoResizeTextView gameAppNameLabel;
    protected S8AutoResizeButton notificationButton;
    protected S8AutoResizeButton rowViewButton;
    protected S8AutoResizeTextView descriptionLabel;

    private PromotionAdMenuItem ad;
    /**
     * Must be set before the button can be pressed, since actionButtonPressed calls it without a
     * check.
     */
    public PromotionMenuItemViewActionDelegate actionDelegate;

    protected S8AutoResizeButton actionButton;


    public interface PromotionMenuItemViewActionDelegate {
        public void actionButtonPressed(View sender);
    }

    public PromotionMenuItemView(Context androidContext) {
        super(androidContext);
        init();
    }

    public void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_menu_item_view, this, true);

        gameAppImageView = (S8ImageView) this.findViewById(R.id.game_app_image_view);
        gameAppNameLabel = (S8AutoResizeTextView) this.findViewById(R.id.game_app_name_label);
        actionButton = (S8AutoResizeButton) this.findViewById(R.id.action_button);
        // rowViewButton is the same view as actionButton, not a separate one.
        rowViewButton = actionButton;
        notificationButton = (S8AutoResizeButton) this.findViewById(R.id.notification_button);
        descriptionLabel = (S8AutoResizeTextView) this.findViewById(R.id.description_label);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionMenuItemView.this.actionButtonPressed();
            }
        });
    }

    public void setup(PromotionAdMenuItem ad) {
        this.ad = ad;
        gameAppNameLabel.setText(ad.title);
        gameAppImageView.setImageUrl(ad.iconImageUrl);

        // The button and badge are reset first, so a view set up again for another ad does not
        // keep the previous ad's badge.
        actionButton.setVisibility(View.VISIBLE);
        notificationButton.setVisibility(View.INVISIBLE);
        descriptionLabel.setText(ad.description);

        if (ad.launchable()) {
            actionButton.setText(ad.playButtonText);
            // Show notification count
            if (ad.notificationBubble > 0) {
                notificationButton.setVisibility(View.VISIBLE);
                notificationButton.setText(String.valueOf(ad.notificationBubble));
            }
        } else {
            actionButton.setText(ad.installButtonText);
        }
    }

    /**
     * The touch action runs before the delegate is told; in PromotionMenuView the delegate closes
     * the menu.
     */
    public void actionButtonPressed() {
        ad.executeTouchAction();
        actionDelegate.actionButtonPressed(this);
    }
}
