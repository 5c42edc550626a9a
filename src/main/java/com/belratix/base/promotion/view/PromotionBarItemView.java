/*
 * One app tile in a promotion bar: setup loads the icon from a URL and shows the count badge only
 * for a positive count, hiding it for zero or negative values.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8ImageView;

public class PromotionBarItemView extends FrameLayout {
    protected S8ImageView gameAppImageView;
    protected S8AutoResizeButton notificationButton;

    public PromotionBarItemView(Context androidContext) {
        super(androidContext);
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_bar_item_view, this, true);

        gameAppImageView = (S8ImageView) this.findViewById(R.id.game_app_image_view);
        notificationButton = (S8AutoResizeButton) this.findViewById(R.id.notification_button);
    }

    public void setup(String url, int notificationBubble) {
        gameAppImageView.setImageUrl(url);

        // INVISIBLE rather than GONE keeps the badge's space, so the tile's layout does not shift;
        // the old text stays but is not drawn.
        if (notificationBubble > 0) {
            notificationButton.setText(String.valueOf(notificationBubble));
            notificationButton.setVisibility(View.VISIBLE);
        } else {
            notificationButton.setVisibility(View.INVISIBLE);
        }
    }
}
