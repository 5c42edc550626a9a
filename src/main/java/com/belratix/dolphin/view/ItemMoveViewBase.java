/*
 * Shows the controls for moving an item: rotate, cancel and confirm buttons placed above the moved
 * cell. Callers share one lazily built instance. Update stores a non-null cell, and refresh then
 * sets each button's state from the cell, the cursor's placement validity and the tutorial, stamps
 * the time and repositions the panel. Show attaches the panel to the game activity's content view,
 * and hide detaches it and clears the cell, with canSeeMe recording which state holds. Cancel and
 * confirm pass the outcome to the game activity, then hide.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ItemMoveViewBase extends FrameLayout {
	/**
	 * Built on the first call to instance with the game activity's context, and returned by every
	 * later call.
	 */
	private static ItemMoveView instance;
	public Cell cell;
	
	protected S8AutoResizeButton rotateButton;
  protected S8AutoResizeButton cancelButton;
  protected S8AutoResizeButton confirmButton;
	
	protected double lastUpdated;
	
	private boolean canSeeMe;
	/**
	 * Scratch vertices that updatePosition reuses on every call instead of making new ones.
	 */
	private Vertex cachedVertex = Vertex.make();
	private Vertex cachedResult = Vertex.make();
	
	public static ItemMoveView instance()
	{
		if(instance == null)
		{
			instance = new ItemMoveView(CallCenter.getGameActivity().getContext());
		}
		return instance;
	}
	
	public ItemMoveViewBase(Context context)
	{
		super(context);
		// The layout and buttons exist only when this config flag is set; otherwise every button
		// field stays null and refresh skips the button logic.
		if(ConfigManager.instance().boolValue("NEW_ITEM_MOVE_MODE"))
		{
			LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
	    inflater.inflate(ResourceHelper.getLayout("item_move_view"), this, true);
			
	    rotateButton = (S8AutoResizeButton) findViewById(R.id.rotate_button);
	    rotateButton.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			rotateCell();
    		}
    	});
	    ViewUtil.addTouchFeedback(rotateButton);
	    
	    cancelButton = (S8AutoResizeButton) findViewById(R.id.cancel_button);
      cancelButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          cancelAction();
        }
      });
      ViewUtil.addTouchFeedback(cancelButton);
      
      confirmButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("confirm_button"));
      confirmButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          confirmAction();
        }
      });
      ViewUtil.addTouchFeedback(confirmButton);
		}
	}
	
	protected int getLayoutWidth()
	{
	  // Panel size in dp, converted to pixels with the display density in updatePosition.
	  return 189;
	}
	
	protected int getLayoutHeight()
	{
	  return 120;
	}
	
	/** Places the view above the cell's item on screen
	 */
	protected void updatePosition()
	{
		// Unlike the modify panel, only the item's detail offset is added here, with no
		// zoom-dependent term.
		cachedVertex.set(0, cell.getItem().getOffsetDetail(), 0);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.density;
		// Both sums reuse cachedResult, which is then projected to the screen.
		cell.getPoint().add(cachedVertex, cachedResult);
		cachedResult.add(cell.getItem().getOffset(), cachedResult);
    CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(cachedResult);
    // Centres the panel on the point with its bottom edge there; at density 1.5, x shifts by
    // 141.75 px and y by 180 px before truncation to int.
    screenPoint.x -= getLayoutWidth()*density/2;
    screenPoint.y -= getLayoutHeight()*density;
    
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.setMargins((int)screenPoint.x, (int)screenPoint.y, 0, 0);
    this.setLayoutParams(params);
	}

	/** updates the view with the new content from the passed in cell
	 */
	public void update(Cell theCell)
	{
		// A null argument keeps the current cell, so update(null) only refreshes.
		if(theCell != null)
		{
			cell = theCell;
		}
		refresh();
	}
	
	/** Will update the visual elements,
	 * use update(cell) instead to update the entire view
	 */
	public void refresh()
	{
		// Cancel is re-enabled at the start of every refresh, which undoes a tutorial lock from
		// the previous pass.
		if(cancelButton != null) { cancelButton.setEnabled(true); }
		if(cancelButton != null && cancelButton.getBackground() != null) { cancelButton.getBackground().setAlpha(255);}
		if(cell != null)
		{
			// With no inflated layout the button block is skipped, but the time stamp and position
			// still update.
			if(rotateButton != null)
			{
			if(!cell.phantom && cell.isRotatable())
			{
			  rotateButton.setEnabled(true);
        rotateButton.getBackground().setAlpha(255);
			}
			else
			{
				rotateButton.setEnabled(false);
				rotateButton.getBackground().setAlpha(128);
			}
			
			// Confirm is enabled only when a cursor exists and reports its current point as valid.
			if(Cursor.instance() != null && Cursor.instance().cursorValidAtCurrentPoint())
			{
				confirmButton.setEnabled(true);
				confirmButton.getBackground().setAlpha(255);
			}
			else
			{
				confirmButton.setEnabled(false);
				confirmButton.getBackground().setAlpha(128);
			}
			
			// During the tutorial, once confirm is possible, rotate and cancel are disabled so
			// that confirm is the only action left.
			if(TutorialParser.instance().isUserInTutorial() && confirmButton.isEnabled())
			{
				rotateButton.setEnabled(false);
				rotateButton.getBackground().setAlpha(128);
				cancelButton.setEnabled(false);
				cancelButton.getBackground().setAlpha(128);
			}
			}
			
			// Fractional seconds, so timeSinceLastUpdate keeps sub-second precision.
			lastUpdated = System.currentTimeMillis()/1000.0;
			updatePosition();
		}
		else
		{
			hide();
		}
	}
	
	public double timeSinceLastUpdate()
	{
		return System.currentTimeMillis()/1000.0 - lastUpdated;
	}
	
	public boolean detailsShouldShow()
	{
		// Always true here, so show depends only on canSeeMe and the cell.
		return true;
	}
	
	public void show()
	{
		if(! canSeeMe && detailsShouldShow() && cell != null) 
		{
			// Adding the panel and bringing it to the front puts it above the other children; the
			// canSeeMe check keeps it from being added twice.
			CallCenter.getGameActivity().getContentView().addView(this);
			CallCenter.getGameActivity().getContentView().bringChildToFront(this);
			canSeeMe = true;
		}
	}
	
	public boolean showing()
	{
	  return canSeeMe;
	}

	public void hide()
	{
	  cell = null;
	  if(canSeeMe)
	  {
	    CallCenter.getGameActivity().getContentView().removeView(this);
	    canSeeMe = false;
	  }
	}
	
	/* Interactions
	 */
	public void cancelAction()
	{
	  CallCenter.getGameActivity().cancelMove();
	  hide();
	}
	
	public void confirmAction()
	{
	  // The cell is passed before hide sets it to null; swapping these two calls would confirm
	  // with a null cell.
	  CallCenter.getGameActivity().confirmMove(this.cell);
	  hide();
	}
	
	public void rotateCell()
  {
    if(cell.isRotatable())
    {
      CallCenter.getGameActivity().rotateCell(cell, false);
    }
  }
}
