/*
 * Draws a row of step bubbles spread across a fixed 248 dp width, with a stretched image that
 * marks progress up to the current step. init inflates the layout once and caches the bubble
 * container and the progress image. Each setBarProgress call then rebuilds every bubble from
 * scratch, filling those before current, adding a glow image over the bubble at index current, and
 * resizing the progress image.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;

public class IncrementalProgressBar extends RelativeLayout
{
	/**
	 * Container for the bubble images; it is emptied and refilled on every setBarProgress call.
	 */
	protected RelativeLayout bubblesView;
	protected ImageView progressBar;
	
	public IncrementalProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	protected void init(Context context) 
	{
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	inflater.inflate(ResourceHelper.getLayout("incremental_progress_bar"), this, true);
    	
    	bubblesView =  (RelativeLayout)findViewById(R.id.dynamic_bubbles);
		progressBar = (ImageView)findViewById(ResourceHelper.getId("progress_image_view"));
		
	}
	
	public void setBarProgress(int total, int current)
	{
		setBarProgress(total, current, false);
	}
	
	public void setBarProgress(int total, int current, boolean levelUp)
	{
		float scale = AppBase.instance().getResources().getDisplayMetrics().density;
		
		int progressEmpty = ResourceHelper.getDrawable("progress_bubble_empty");
		int progressFill = ResourceHelper.getDrawable("progress_bubble_fill");
		int progressGlow = ResourceHelper.getDrawable("progress_bubble_glow");
		
		float barLength = 248 * scale;
		
		//adjust our desired position so it looks spread in correctly, and creates appropriate image length
		float adjustedPosition = barLength / (total - 1);
		
		//clear out our bubble view, so we can add them dynamically
		while (bubblesView.getChildCount() > 0) {
		    View v = bubblesView.getChildAt(0);
		    bubblesView.removeView(v);
		}
		
		for (int i = 0; i < total; i++)
		{
			ImageView iv = new ImageView(CallCenter.getGameActivity());
			
			if (i < current)
				iv.setImageResource(progressFill);
			else
				iv.setImageResource(progressEmpty);
				
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Each bubble's left margin is its slot times the gap, shifted 8 px left; e.g. i = 3
			// with a 124 px gap gives 364.
			lp.setMargins((int)((i * adjustedPosition) - 8), 0, 0, 0);
			
			iv.setLayoutParams(lp);
			bubblesView.addView(iv);
			
			if (i == current)
			{
				ImageView glow = new ImageView(CallCenter.getGameActivity());
				glow.setImageResource(progressGlow);
				// Reuses the bubble's params object, so the glow is drawn at the same spot on top
				// of the bubble at index current.
				lp.setMargins((int)((i * adjustedPosition) - 8), 0, 0, 0);
				glow.setLayoutParams(lp);
				bubblesView.addView(glow);
			}
		}
		
		// Once current reaches total, the last index is used so the bar stops at the last bubble;
		// e.g. total 5, current 5 gives position 4 and width 4 * 124 = 496 px.
		int position = current < total ? current : current - 1;
		RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		param.width = (int)(position * adjustedPosition);
		progressBar.setLayoutParams(param);
	}
	
}
