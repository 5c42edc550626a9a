/*
 * Busy overlay that plays a frame animation and swallows touches so the views beneath it get none.
 * The constructor inflates processing_view and, if an animation image view is present, posts the
 * start of its background AnimationDrawable to the UI thread.
 */
package com.belratix.base.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class ProcessingView extends FrameLayout {
    private ImageView animationImageView;
    
    public ProcessingView(Context context) {
        super(context);
        
        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        inflater.inflate(ResourceHelper.getLayout("processing_view"), this, true);
        animationImageView = (ImageView)findViewById(ResourceHelper.getId("animation_image_view"));
        
        if (animationImageView != null) {
            // The view's background is cast to AnimationDrawable, so the layout must give it that
            // kind of background or the posted runnable throws.
            RootAppBase.runOnUiThread(new Runnable() {
                public void run() {
                    AnimationDrawable animation = (AnimationDrawable) animationImageView.getBackground();
                    if (animation != null) {
                        animation.start();
                    }
                }
            });
        }
    }
    
    /**
     * Reporting every event as consumed keeps the whole gesture here, so nothing underneath reacts
     * while the overlay is shown.
     */
    public boolean onTouchEvent (MotionEvent event) {
        //Eat Touch events
        return true;
    }

}
