package com.belratix.dolphin.utilities;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.util.ResourceHelper;

/**
 * The chain-quest progress bar of the quest views that lay it out themselves (the same bar
 * IncrementalProgressBar draws): a bubble per part of the chain, filled up to the current part,
 * and the bar image stretched from the first bubble to the current one.
 */
public class QuestHelper
{
    public static void setBarProgress(int total, int current, ImageView progressImageView, ViewGroup bubblesView)
    {
        float scale = bubblesView.getResources().getDisplayMetrics().density;
        // The bubbles spread over 248 dp: with 5 parts they sit 62 dp apart.
        float spacing = 248 * scale / (total - 1);

        bubblesView.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView bubble = new ImageView(bubblesView.getContext());
            bubble.setImageResource(ResourceHelper.getDrawable(i < current ? "progress_bubble_fill" : "progress_bubble_empty"));
            bubblesView.addView(bubble, bubbleParams(i * spacing));

            // The glow marks the part under way, so none shows once the chain is complete.
            if (i == current) {
                ImageView glow = new ImageView(bubblesView.getContext());
                glow.setImageResource(ResourceHelper.getDrawable("progress_bubble_glow"));
                bubblesView.addView(glow, bubbleParams(i * spacing));
            }
        }

        int position = current < total ? current : current - 1;
        ViewGroup.LayoutParams params = progressImageView.getLayoutParams();
        params.width = (int)(position * spacing);
        progressImageView.setLayoutParams(params);
    }

    private static RelativeLayout.LayoutParams bubbleParams(float x)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each bubble is shifted 8 px left of its slot, as in IncrementalProgressBar.
        params.setMargins((int)x - 8, 0, 0, 0);
        return params;
    }
}
