/*
 * Floating panel drawn over one board cell, showing the item's name and a status line such as
 * ready, withered, under construction or time left. update stores the cell and visitor mode and
 * calls refresh. refresh fills the labels and moves the panel to the cell's screen point when
 * detailsShouldShow allows, and otherwise hides it. show and hide track visibility in canSeeMe so
 * that repeated calls change nothing. Subclasses can swap the layout and the size used to centre
 * the panel.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

public class ItemDetailsViewBase extends FrameLayout
{

	protected S8AutoResizeTextView nameLabel;
	protected S8AutoResizeTextView visitorNameLabel;
	
	protected S8AutoResizeTextView percentLabel;	
	/**
	 * Epoch seconds of the last refresh that filled the panel; read by timeSinceLastUpdate.
	 */
	protected int lastUpdated;
	
    protected Cell cell;
	protected boolean onlyDetails;
	/**
	 * Visibility as set by show and hide; it starts false, so hide does nothing until show has run
	 * once.
	 */
	protected boolean canSeeMe;

    public ItemDetailsViewBase(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
        init();
    }
    
    public ItemDetailsViewBase(Context context) 
    {
        super(context);
        init();
    }
    
    protected void init() {
        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
    	li.inflate(getLayout(), this, true);
    	
    	this.nameLabel = (S8AutoResizeTextView) findViewById(R.id.name_label);
    	this.visitorNameLabel = (S8AutoResizeTextView)findViewById(R.id.visitor_name_label);
    	this.percentLabel = (S8AutoResizeTextView) findViewById(R.id.percentage_label);
    }
    
    protected int getLayout()
	{
    	return R.layout.item_details_view;
    }
    
    public static ItemDetailsView instance()
    {
    	return CallCenter.getGameActivity().getItemDetailsView();
    }
    
    /**
     * Width in dp; updatePosition scales it by screen density to centre the panel.
     */
    protected int getLayoutWidth()
    {
    	return 146;
    }
    
    protected int getLayoutHeight()
    {
    	return 51;
    }
    
    public void setCell(Cell cell)
	{
		this.cell = cell;
	}
	
	public Cell cell()
	{
		return cell;
	}
    
    protected void updatePosition() 
	{
		// Lifts the anchor by the item's detail offset; this and the item's offset are added to
		// the cell point before projecting to the screen.
		Vertex properops = Vertex.make(0, this.cell.getItem().getOffsetDetail(), 0);
		float scale = getResources().getDisplayMetrics().density;
		CGPoint screenPoint = DriveEngine.currentScene.screenCoordinatesForVertex(this.cell.getPoint().add(properops).add(this.cell.getItem().getOffset()));
		
		// Moves the point back by half the panel size in pixels so the panel is centred on it; at
		// density 2 that is 146 px left and 51 px up.
		screenPoint.x -= getLayoutWidth() * scale / 2.0f;
		screenPoint.y -= getLayoutHeight() * scale / 2.0f;
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewParams.setMargins((int) screenPoint.x, (int) screenPoint.y, 0, 0);			
		setLayoutParams(viewParams);
	}
 
	public void update(Cell cell)
	{
		update(cell, false);		
	}
	
	public void update(Cell cell, boolean visitorDisplayMode)
	{
  		setCell(cell);
		this.onlyDetails = visitorDisplayMode;

		refresh();
	}
	
	/**
	 * Null cell gives false. On a foreign board the panel shows when the cell can't be watered or
	 * the visitor has no water left. On the own board it is hidden for harvestable cells, for a
	 * secondary item that is not preprocessed, finished or dead, and while a confirm is attached
	 * to a cell. Items 2 and 3 are hidden on both.
	 */
	protected boolean detailsShouldShow() 
	{
		boolean show = false;
		
		Cell properCell = cell();
		if (properCell != null) {
			if (GameContext.instance().isCurrentBoardForeign()) {
				show = !properCell.canWater() || GameContext.instance().foreignProfileInfo.water <= 0;
				if (properCell.itemId == 2 || properCell.itemId == 3)
					show = false;
			}
			else {				
				if (properCell.itemId == 2 || properCell.itemId == 3 || properCell.canHarvest() || (properCell.secondaryItemId != 0 && (!properCell.isPreprocessingCompleted() || properCell.percentCompleted() >= 1.0f || properCell.isDead())))
					show = false;
				else if (ConfirmModel.instance().getAttachedCell() != null) 					
					show = false;
				else
					show = true;

			}
		}		
		return show;
	}

	protected void refreshData()
	{		
		String pmessage = "";
		Cell properCell = cell();
		// Order sets priority: a finished cell reads ready even if dead. The construction text
		// needs flag bit 8 and under 30 seconds since start. With none of these and no maturity,
		// the text stays empty.
		if (properCell.percentCompleted() >= 1.0f) {
			pmessage = getResources().getString(R.string.S_BASE_ITEM_READY_TO_HARVEST);
		}
		else if (properCell.isDead()) {
			pmessage = getResources().getString(R.string.S_BASE_ITEM_WITHERED);
		}
		else if (properCell.getItem().showsConstruction() && (properCell.flags & 8) != 0 && properCell.secondsSinceStart() < 30) {
			pmessage = getResources().getString(R.string.S_BASE_ITEM_UNDER_CONSTRUCTION);
		}
		else if (properCell.getItem().maturity > 0) {
			pmessage = StringUtil.shortTimeRemainingString(this.cell.secondsToMaturity());
		}
		
		// Visitor mode shows only the visitor name label; the other mode shows the name and the
		// status text.
		if (onlyDetails) {
			
			this.visitorNameLabel.setVisibility(View.VISIBLE);
			this.nameLabel.setVisibility(View.INVISIBLE);
			this.percentLabel.setVisibility(View.INVISIBLE);
		}
		else 
		{
			this.visitorNameLabel.setVisibility(View.INVISIBLE);
			this.nameLabel.setVisibility(View.VISIBLE);
			this.percentLabel.setVisibility(View.VISIBLE);
		}
		
		
		// Both name labels get the text in either mode, so only visibility differs between modes.
		this.nameLabel.setText(this.cell.getItem().name);
		this.visitorNameLabel.setText(this.cell.getItem().name);
		this.percentLabel.setText(pmessage);
	}
	
	public boolean canRefresh()
	{
		return this.cell != null;
	}
	
	public void refresh()
	{
		if (canRefresh()) {
			if (detailsShouldShow()) {
				refreshData();
				this.lastUpdated = (int)(System.currentTimeMillis() / 1000l);
				updatePosition();
			}
			else {				
				hide();
			}
		}
		else {
			hide();
		}
	}

	public int timeSinceLastUpdate()
	{
		// Seconds since the last filled refresh; before any refresh lastUpdated is 0, so this
		// returns the current epoch seconds.
		return (int) (System.currentTimeMillis() / 1000l - this.lastUpdated);
	}
	
	public void show()
	{
		// Checks the same rules as refresh, so show does nothing without a cell or when the panel
		// should stay hidden.
		if (!canSeeMe) {
			if (!detailsShouldShow()) return;
			if (!canRefresh()) return;
			
			setVisibility(View.VISIBLE);
			canSeeMe = true;
		}
	}
	
	public boolean showing()
	{
		return canSeeMe;	
	}
	
	public void hide()
	{
		if (canSeeMe) {
			setVisibility(View.GONE);
			canSeeMe = false;
		}
	}
}
