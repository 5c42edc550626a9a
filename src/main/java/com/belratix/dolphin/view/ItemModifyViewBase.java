/*
 * Shows a floating panel above a selected cell's item, with rotate and store buttons and name,
 * visitor-name and percent labels. Callers pass a cell to update, which stores it with the details
 * flag and runs refresh. Refresh enables or dims each button from the cell's state, picks which
 * labels show, stamps the update time and moves the panel over the cell's projected screen point.
 * A null or phantom cell makes refresh hide the panel, and hide clears the cell. The show and hide
 * methods keep canSeeMe in step with the view's visibility.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ItemModifyViewBase extends FrameLayout
{
	/**
	 * The cell being edited, or null once hide has run; the button handlers do nothing while it is
	 * null.
	 */
	protected Cell cell;
	
	/**
	 * The three label fields are never assigned in this class, so refresh null-checks each one
	 * before changing its visibility.
	 */
	protected S8AutoResizeTextView nameLabel;
	protected S8AutoResizeTextView visitorNameLabel;
	protected S8AutoResizeTextView percentLabel;
	
	protected ImageView storeButton;
	protected ImageView rotateButton;
	
	/**
	 * True while the panel is visible; show and hide test it so visibility changes only on a
	 * transition.
	 */
	protected boolean canSeeMe;
	/**
	 * When true, refresh shows only the visitor name label and hides the name and percent labels.
	 */
	protected boolean onlyDetails;
	
	protected static int WIDTH  = 146;
	protected static int HEIGHT = 45;
	
	
	// member variables //////////////////////////////////////////////////////////////
	
	protected int lastUpdated;
	
	/**
	 * Inflates the shared layout into this frame and wires the rotate and store buttons when the
	 * layout has them; each click reruns its own permission check.
	 */
	public ItemModifyViewBase(Context context)
	{
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.item_modify_view, this, true);
		
		rotateButton = (ImageView) findViewById(R.id.rotate_button);
		if(rotateButton != null)
		{
			rotateButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					rotateCell();
				}
			});
		}
		
		storeButton = (ImageView) findViewById(R.id.storage_button);
		if(storeButton != null)
		{
			storeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					storeCell();
				}
			});
		}
	}
	
	/**
	 * Returns the panel held by the game activity rather than a field of this class.
	 */
	public static ItemModifyView instance()
	{
		return CallCenter.getGameActivity().getItemModifyView();
	}
	
	
  // actions ///////////////////////////////////////////////////////////////////////

	public boolean canRotateCell()
	{
		// Expects a non-null cell; rotateCell and refresh both check for null before calling this.
		return cell.isRotatable();
	}
	
	public void rotateCell()
	{
		if(cell != null && canRotateCell())
		{
			CallCenter.getGameActivity().rotateCell(cell);
		}
	}
	
	public boolean canStoreCell()
	{
		// Storing needs a storable item on a cell that is not in preparation, under construction
		// or being built; a cell with no item cannot be stored.
		Item cellItem = cell.getItem();
		return cellItem != null && cellItem.isStorable() 
		&& !cell.isInPreparation() && !cell.isUnderConstruction() && !cell.isBeingBuilt();
	}
	
	public void storeCell()
	{
		if(cell != null && canStoreCell())
		{
			CallCenter.getGameActivity().storeCell(cell);
		}
	}
	
 // position ///////////////////////////////////////////////////////////////////////
	
	protected int getLayoutWidth()
	{
		// Panel width in dp; updatePosition multiplies it by the display density to get pixels.
		return 146;
	}
	
	protected int getLayoutHeight()
	{
		return 45;
	}
	
	
	protected void updatePosition()
	{
	  // A cell without an item gets no new position, so the panel keeps its previous layout.
	  if(cell.getItem() == null) return;
	  DisplayMetrics metrics = getResources().getDisplayMetrics();
	  float density = metrics.density;
		// The third component is -1.5 times the current scene zoom, so this offset changes with
		// zoom, while the second is the item's detail offset.
		Vertex offset = Vertex.make(0, cell.getItem().getOffsetDetail(), -(1.5f)*DriveEngine.currentScene.zoomFactor());
    // Projects the cell point plus this offset plus the item's own offset into screen pixels.
    CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(cell.getPoint().add(offset).add(cell.getItem().getOffset()));
    // Centres the panel horizontally and puts its bottom edge on the point: at density 2, x moves
    // left by 146 px and y up by 90 px.
    screenPoint.x -= getLayoutWidth()*density/2;
		screenPoint.y -= getLayoutHeight()*density;
    
    // The position is carried by the left and top margins, which take effect only inside a
    // RelativeLayout parent.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.setMargins((int)screenPoint.x, (int)screenPoint.y, 0, 0);
    setLayoutParams(params);
	}
	
  // content //////////////////////////////////////////////////////////////////////
	
	public void update(Cell theCell)
	{
		// Defaults to the full view, with the name and percent labels shown.
		update(theCell, false);
	}
	
	/** updates the view with the new content from the passed in cell
	 */
	public void update(Cell cell, boolean onlyDetails)
	{
		// A null cell is accepted; refresh then hides the panel.
		this.cell = cell;
		this.onlyDetails = onlyDetails;
		refresh();
	}
	
	protected boolean detailsShouldShow()
	{
		// Phantom cells get no details; a null cell passes here, but show still requires a cell.
		return cell == null || !cell.phantom;
	}
	
	
  // drawing ///////////////////////////////////////////////////////////

	public void refresh()
	{
		if(cell != null)
		{
			// Enabled buttons get alpha 255 and disabled ones 127; ImageButton instances fade only
			// their background, other image views fade the whole view.
			if(canRotateCell())
			{
				rotateButton.setEnabled(true);
				if(rotateButton instanceof ImageButton) rotateButton.getBackground().setAlpha(255);
				else rotateButton.setAlpha(255);
			}
			else
			{
				rotateButton.setEnabled(false);
				if(rotateButton instanceof ImageButton) rotateButton.getBackground().setAlpha(127);
				else rotateButton.setAlpha(127);
			}
			
			if(canStoreCell())
			{
				storeButton.setEnabled(true);
				if(storeButton instanceof ImageButton) storeButton.getBackground().setAlpha(255);
				else storeButton.setAlpha(255);
			}
			else
			{
				storeButton.setEnabled(false);
				if(storeButton instanceof ImageButton) storeButton.getBackground().setAlpha(127);
				else storeButton.setAlpha(127);
			}
			
			if(detailsShouldShow())
			{
				if(onlyDetails)
				{
					if(visitorNameLabel != null) visitorNameLabel.setVisibility(VISIBLE);
					if(nameLabel != null) nameLabel.setVisibility(INVISIBLE);
					if(percentLabel != null) percentLabel.setVisibility(INVISIBLE);
				}
				else
				{
					if(visitorNameLabel != null) visitorNameLabel.setVisibility(INVISIBLE);
					if(nameLabel != null) nameLabel.setVisibility(VISIBLE);
					if(percentLabel != null) percentLabel.setVisibility(VISIBLE);
				}
				
				// Whole seconds since the epoch, which timeSinceLastUpdate subtracts from the
				// current time.
				lastUpdated = (int)(System.currentTimeMillis()/1000);
				updatePosition();
			}
			else
			{
				hide();
			}
		}
		else
		{
			hide();
		}
	}
	
	public int timeSinceLastUpdate()
	{
		// Elapsed whole seconds; before the first refresh, lastUpdated is 0, so this returns the
		// full epoch seconds.
		return (int)(System.currentTimeMillis()/1000 - lastUpdated);
	}
	
	
  // visibility //////////////////////////////////////////////////////////////////
	
	public void show()
	{
	  //only show if we have something to actually show
		if(!canSeeMe && detailsShouldShow() && cell != null)
		{
		  setVisibility(VISIBLE);
			canSeeMe = true;
		}
	}
	
	public boolean showing()
	{
	  return canSeeMe;
	}
	
	public void hide()
	{
		// Clears the cell even when the panel is already hidden, so later button clicks are
		// ignored.
		cell = null;
		if(canSeeMe)
		{
		  setVisibility(GONE);
			canSeeMe = false;
		}
	}

}
