/*
 * Shows one promotion as a dialog built from a PromotionAdDialog model. The constructor stores the
 * model, init inflates the layout, looks up the child views and wires their clicks, and refresh
 * then sizes and places each child from the model's coordinates. The main button runs the
 * promotion's touch action and dismisses, and so does the full-dialog button when the promotion is
 * screen-tappable; the close button only dismisses. init must run before refresh, since refresh
 * uses the fields that init fills.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;

public class PromotionAdDialogView extends DialogView {
    protected S8ImageButton closeButton;
    protected S8AutoResizeButton fullDialogButton;
    protected S8ImageView imageView;
    protected S8AutoResizeTextView labelView;

    protected S8ImageButton mainButton;
    protected View dynamicPositionView;

    // The model is a single promotion, with all of its properties
    protected PromotionAdDialog model;

    /**
     * The model is assigned before init and refresh because refresh reads it for every position,
     * size, color and URL.
     */
    public PromotionAdDialogView(Context androidContext, PromotionAdDialog model) {
        super(androidContext);

        this.model = model;
        init();
        this.refresh();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_ad_dialog_view, this, true);

        closeButton = (S8ImageButton) this.findViewById(R.id.close_button);
        fullDialogButton = (S8AutoResizeButton) this.findViewById(R.id.full_dialog_button);
        imageView = (S8ImageView) this.findViewById(R.id.image_view);
        labelView = (S8AutoResizeTextView) this.findViewById(R.id.label_view);
        mainButton = (S8ImageButton) this.findViewById(R.id.main_button);
        dynamicPositionView = this.findViewById(R.id.dynamic_position_view);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAdDialogView.this.closeButtonTapped(v);
            }
        });

        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAdDialogView.this.mainButtonClicked(v);
            }
        });

        // Routed to mainButtonClicked as well, so a tap anywhere on the dialog acts like the main
        // button while this button is visible.
        fullDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionAdDialogView.this.mainButtonClicked(v);
            }
        });
    }

    /**
     * Converts model units to pixels by multiplying by ScreenMetrics.density and truncating. At
     * density 1.5, (10, 20, 101, 50) gives margins of 15 and 30 and a size of 151 by 75, since
     * 151.5 drops its fraction.
     */
    public static RelativeLayout.LayoutParams layoutParams(int x, int y, int w, int h) {
        float scale = ScreenMetrics.density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (w * scale), (int) (h * scale));
        layoutParams.leftMargin = (int) (x * scale);
        layoutParams.topMargin = (int) (y * scale);

        return layoutParams;
    }

    @Override
    public void refresh() {
        // This one params object sizes the positioning view, the background image and the
        // full-dialog button, so all three cover the same area from the top-left corner.
        RelativeLayout.LayoutParams dialogLayoutParams = layoutParams(0, 0, model.width, model.height);

        dynamicPositionView.setLayoutParams(dialogLayoutParams);

        // A missing or empty URL dismisses the dialog, yet the rest of refresh still runs on the
        // child views.
        if (model.backgroundImageUrl != null && model.backgroundImageUrl.length() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(model.backgroundImageUrl);
            imageView.setLayoutParams(dialogLayoutParams);
        } else {
            // A promotion was sent down, but its backgroundImageUrl is missing.
        	Log.e("Storm8", "Error! Invalid backgroundImageUrl sent down for ad dialog");
            dismiss();
        }

        labelView.setText(model.text);
        // Color.argb takes alpha, red, green and blue in that order, each from 0 to 255.
        labelView.setTextColor(Color.argb(model.textA, model.textR, model.textG, model.textB));

        closeButton.setImageUrl(model.closeButtonImageUrl);
        closeButton.setLayoutParams(layoutParams(model.closeX, model.closeY, model.closeW, model.closeH));
        mainButton.setLayoutParams(layoutParams(model.buttonX, model.buttonY, model.buttonW, model.buttonH));
        labelView.setLayoutParams(layoutParams(model.textX, model.textY, model.textW, model.textH));

        // closeDelay is in seconds, so 1.5 becomes a 1500 ms start offset and the close button
        // fades in only after that wait. Zero or less shows it at once.
        if (model.closeDelay > 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_fade_in);
            animation.setStartOffset((long) (model.closeDelay * 1000));
            closeButton.startAnimation(animation);
        } else {
            closeButton.setAlpha(255);
        }

        fullDialogButton.setLayoutParams(dialogLayoutParams);
        // When the promotion is not screen-tappable the button is INVISIBLE, so it takes no taps
        // and only the main and close buttons act.
        fullDialogButton.setVisibility(model.isScreenTappable ? View.VISIBLE : View.INVISIBLE);
    }

    public void mainButtonClicked(View sender) {
        model.executeTouchAction();
        this.dismiss();
    }

    public void closeButtonTapped(View closeButton) {
        this.dismiss();
    }
}
