/*
 * Shows a short floating column of signed amounts, each with an icon, near a point on screen, and
 * plays a one-shot animation on it. Callers fill rows through setupAnimatedLabel, from amount and
 * drawable pairs plus a world or screen point, or through the setCoins-style methods. They then
 * call animateLabel, which sizes the block from the number of filled rows, places it by margins
 * around the stored centre and animates it. The label and icon lists line up by index, and
 * position is both the count of filled rows and the next index to fill. The view stays hidden
 * except while an animation runs.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public class AnimatedLabelView extends FrameLayout
{
	private int position;
	private int centerX;
	private int centerY;
	private List<TextView> itemLabels;
	private List<ImageView> itemIcons;

	/**
	 * These sizes are in density-independent units; animateLabel multiplies them by the display
	 * density.
	 */
	private final int ROW_WIDTH   = 125;
	private final int ROW_HEIGHT  = 28;
	private final int TOP_SPACING = 80;
	private final int ROW_SPACING = 7;
	private final int Y_DELTA 	  = 50; // the label is lifted when the visible bottom lies within Y_DELTA/2 below its top
	
	public AnimatedLabelView(Context context)
	{
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.animated_label_view, this, true);
		
		centerX = 0;
		centerY = 0;

		itemLabels = new ArrayList<TextView>();
		itemIcons = new ArrayList<ImageView>();
		
		itemLabels.add((TextView)findViewById(R.id.item_label1));
		itemLabels.add((TextView)findViewById(R.id.item_label2));
		itemLabels.add((TextView)findViewById(R.id.item_label3));
		itemLabels.add((TextView)findViewById(R.id.item_label4));
		itemLabels.add((TextView)findViewById(R.id.item_label5));
		
		itemIcons.add((ImageView)findViewById(R.id.item_icon1));
		itemIcons.add((ImageView)findViewById(R.id.item_icon2));
		itemIcons.add((ImageView)findViewById(R.id.item_icon3));
		itemIcons.add((ImageView)findViewById(R.id.item_icon4));
		itemIcons.add((ImageView)findViewById(R.id.item_icon5));
		
		// Starts hidden; only animateLabel makes it visible.
		this.setVisibility(GONE);
	}
	
	public void setupAnimatedLabel(List<Long> data, Vertex point) {
		// Modifies the caller's vertex: it is snapped to the grid and moved back a quarter unit on
		// x and z before being projected to screen coordinates.
		point.snapToGrid();
		point.x -= 0.25f;
		point.z -= 0.25f;
		
		CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(point);
		setupAnimatedLabel(data, screenPoint);
	}
    
	public void setupAnimatedLabel(List<Long> data, CGPoint screenPoint)
	{
		// Clears rows left from an earlier use, so this call starts filling at row 0.
		initialize();

		int dataSize = data.size();
		// Reads data as pairs of amount and drawable id; a trailing unpaired element is skipped.
		// Zero amounts add no row, and a pair that throws is logged and skipped. For example, [50,
		// coins, 0, exp, -3, gem] fills two rows, +50 and -3.
		for(int i=0; i<dataSize-1; i+=2)
		{
			try
			{
				long delta = data.get(i);
				if (delta!=0)
				{
					// The sign is always shown and digits are grouped, e.g. 1200 gives +1,200.
					String text = String.format("%+,d", delta);
					int resource = (int) (long) data.get(i+1);
					if (text != null && resource >= 0)
						setLabelAndIcon(text, resource);
				}
			}
			catch (Exception e)
			{
				Log.d("Storm8", "Data format exception", e);
			}
		}
		
		setCenter((int)screenPoint.x, (int)screenPoint.y);
	}
	
	public void initialize()
	{
		for (int i=0; i<itemLabels.size(); i++)
			itemLabels.get(i).setVisibility(View.GONE);
		for (int i=0; i<itemIcons.size(); i++)
			itemIcons.get(i).setVisibility(View.GONE);

		position = 0;
	}
	
	private void setLabelAndIcon(String text, int resource)
	{
		// Rows beyond the five in the layout are dropped without notice.
		if(position < itemLabels.size())
		{
			itemLabels.get(position).setText(text);
			itemIcons.get(position).setImageResource(resource);

			itemLabels.get(position).setVisibility(View.VISIBLE);
			itemIcons.get(position).setVisibility(View.VISIBLE);

			position++;
		}
	}
	
	public void setCoins(String text)
	{
		setLabelAndIcon(text, R.drawable.coins_small);
	}
	
	public void setGems(String text)
	{
		setLabelAndIcon(text, R.drawable.gem_small);
	}
	
	public void setExperience(String text)
	{
		setLabelAndIcon(text, R.drawable.exp_small);
	}
	
	public void setKarma(String text)
	{
		setLabelAndIcon(text, R.drawable.karma_small);
	}

	public void setWater(String text)
	{
		setLabelAndIcon(text, R.drawable.water_small);
	}

	public void setEnergy(String text)
	{
		setLabelAndIcon(text, R.drawable.energy_small);
	}
	
	public void animateLabel()
	{
		float scale = getResources().getDisplayMetrics().density;
		// Block height in dp, e.g. three rows give 3*28 + 2*7 = 98.
		int height = position*ROW_HEIGHT + (position-1)*ROW_SPACING;
		
		// Needs the view attached to a parent, because the parent's visible rectangle decides
		// whether and where the label appears.
		ViewGroup parent = (ViewGroup) getParent();
		Rect visibleRegion = new Rect();
		parent.getLocalVisibleRect(visibleRegion);
		int otherWindowOffset = 0;
		// Top of the block in pixels, half its scaled height above the centre, e.g. centre y 600
		// at density 2 gives 600 - 98 = 502.
		int startingY = centerY - (int) (height*scale/2.f);
		
		// only show the label when it starts within the visible region
		if (visibleRegion.bottom >= startingY)
		{
			// check if the label rectangle is within the view
			if (startingY <= visibleRegion.bottom && visibleRegion.bottom < startingY + (int) (height*scale/2.f) + (int) (Y_DELTA*scale/2.f))
				otherWindowOffset = (startingY - visibleRegion.bottom) + (int) (height*scale);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The left margin centres the row width on centerX. The top margin lifts the block
			// TOP_SPACING above its start and further by any offset. For example, at density 2
			// with startingY 502 and visible bottom 550, the offset is 502 - 550 + 196 = 148 and
			// the top margin is 502 - 160 - 148 = 194.
			params.setMargins(centerX - (int) (ROW_WIDTH*scale/2.f), startingY - (int) (TOP_SPACING*scale) - otherWindowOffset, 0, 0);
			
			setLayoutParams(params);
			
			bringToFront();
			this.setVisibility(View.VISIBLE);
			
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animated_label);
			animation.setZAdjustment(Animation.ZORDER_TOP);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Hidden again when the animation ends, so the label needs a new animateLabel
					// call to reappear.
					setVisibility(View.GONE);
				}
			});
			startAnimation(animation);
		}
	}
	
	public void setCenter(int x, int y)
	{
		this.centerX = x;
		this.centerY = y;
	}
	
	/**
	 * Holds one pending label's amount and drawable pairs and its screen centre, in the same shape
	 * as the arguments of setupAnimatedLabel(List, CGPoint).
	 */
	public static class AnimatedLabelViewInfo
	{
		public List<Long> data = null;
		public CGPoint center;
		
		public AnimatedLabelViewInfo(List<Long> data, CGPoint center)
		{
			this.data = data;
			this.center = center;
		}
	}
}
