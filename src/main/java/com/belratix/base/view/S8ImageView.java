package com.belratix.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image can be given by file name or url (setImageUrl): a bundled drawable
 * of that name, else a download.
 */
public class S8ImageView extends ImageView {
    private final ImageUrlLoader loader = new ImageUrlLoader(this);
    private boolean usePrivateDrawable;

    public S8ImageView(Context context) {
        super(context);
    }

    public S8ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        loader.setImageUrl(url);
    }

    /**
     * With true the view works on its own copy of its background, so changing the background's
     * alpha leaves other views showing the same resource alone. ImageView already copies its image
     * before changing its alpha or colour filter.
     */
    public void setUsePrivateDrawable(boolean usePrivateDrawable) {
        this.usePrivateDrawable = usePrivateDrawable;
        if (usePrivateDrawable && getBackground() != null) {
            getBackground().mutate();
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(usePrivateDrawable && background != null ? background.mutate() : background);
    }
}
