/*
 * Positions and fills a floating details bubble over a board cell, showing the item's name, its
 * progress text and a time-left countdown. detailsShouldShow decides when the board is not foreign
 * and defers to the base class otherwise. updatePosition anchors the view above the cell's screen
 * point. refreshData rebuilds the labels and the countdown from secondsToMaturity, and hide
 * forgets the previous cell.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ItemDetailsViewBase;

public class CreatureItemDetailsView extends ItemDetailsViewBase {

	private S8AutoResizeTextView timeLeftLabel;
	private S8AutoResizeTextView collectLabel;
	private ImageView clockImage;
	private View collectView;
	
	private Cell previousCell;

    public CreatureItemDetailsView(Context context) {
        super(context);
    }
    
    public CreatureItemDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        initOutlets();
    }
    
    /**
     * hideTimer uses all four views without null checks, so the layout must contain each of them.
     */
    protected void initOutlets() {
    	timeLeftLabel = (S8AutoResizeTextView)findViewById(R.id.time_left_label);
    	collectLabel = (S8AutoResizeTextView)findViewById(R.id.collect_label);
    	clockImage = (ImageView)findViewById(R.id.clock_image);
    	collectView = findViewById(R.id.collect_view);
    }

    protected boolean detailsShouldShow() {
        boolean show = true;
        // On a board that is not foreign, animals show only while a started timer is unfinished,
        // and trees and decorations only while unfinished. Buildings show while unfinished or when
        // they have no positive maturity. Since && binds tighter than ||, each item kind forms its
        // own group.
        if (!GameContext.instance().isCurrentBoardForeign()) {
            Item item = this.cell.getItem();
            if (item.isAnimal() && (this.cell.getStartTime() > 0 && this.cell.percentCompleted() < 1)
            	|| ((item.isTree() || item.isDecoration()) && this.cell.percentCompleted() < 1)
            	|| (item.isBuilding() && (item.maturity <= 0 || this.cell.percentCompleted() < 1))) {
                show = true;
            }
            else
                show = false;
        }
        else {
            show = super.detailsShouldShow();
        }

        return show;
    }

    protected void updatePosition() {
    	// The cell point is shifted back on x and z by the detail offset, plus the item's own
    	// offset, and then projected to the screen. The view is centered on that point
    	// horizontally, with its bottom edge on it. For example, a 200 by 80 view at screen point
    	// (500, 300) gets left margin 400 and top margin 220.
    	float offsetDetail = cell.getItem().getOffsetDetail();
    	Vertex detailsOffset = Vertex.make(-offsetDetail, 0, -offsetDetail);
    	
    	CGPoint orthoPoint = DriveEngine.currentScene.screenCoordinatesForVertex(cell.point().add(detailsOffset).add(cell.getItem().getOffset()));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        layoutParams.leftMargin = (int)orthoPoint.x - layoutParams.width / 2;
        layoutParams.topMargin = (int)orthoPoint.y - layoutParams.height;   
        setLayoutParams(layoutParams);
    
    }

    protected void refreshData() {
        Item item = cell.getItem();
        String percent = "";
        // Cells being prepared, built or added show fixed text; other items with a running timer
        // show the short remaining-time string; anything else shows empty text.
        if (this.cell.isInPreparation() || this.cell.isUnderConstruction() || this.cell.isBeingAdded()) {
            percent = "Under Construction";
        }
        else if (item.isTree() || item.isDecoration() || (item.isBuilding() && item.maturity > 0) || (item.isAnimal() && this.cell.getStartTime() > 0))
            percent = StringUtil.shortTimeRemainingString(this.cell.secondsToMaturity());

        
        hideTimer(onlyDetails);
        if (onlyDetails) {
        	visitorNameLabel.setVisibility(View.VISIBLE);
        } else {
        	visitorNameLabel.setVisibility(View.INVISIBLE);
        }

        nameLabel.setText(item.name);
        visitorNameLabel.setText(item.name);
        
        percentLabel.setText(percent);
        
        // Splits the remaining time into days, hours, minutes and seconds, and shows only the
        // first nonzero unit and the one after it. For example, 93784 s is 1 d 2 h 3 m 4 s and
        // shows "1d 2h", while 3605 s shows "1h 0m".
        int seconds = (int) this.cell().secondsToMaturity();
        
        int days = seconds / (24 * 60 * 60);
        seconds = seconds % (24 * 60 * 60); 
        
        int hours = seconds / (60 * 60);
        seconds = seconds % (60 * 60);
        
        int minutes = seconds / 60;
        seconds = seconds % 60;
        
        String timeLeft = "";
        // Items with maturity 0 hide the timer and show the visitor name label, even when
        // onlyDetails was false above.
        if (this.cell().getItem().maturity == 0) {
        	hideTimer(true);
        	visitorNameLabel.setVisibility(View.VISIBLE);
        } else {
	        if (days > 0) { 
	        	timeLeft = days + "d " + hours + "h";
	        } else {
	        	if (hours > 0) {
	        		timeLeft = hours + "h " + minutes + "m";
	        	} else {
	        		if (minutes > 0) {
	        			timeLeft = minutes + "m " + seconds + "s";
	        		} else {
	        			timeLeft = seconds + "s";
	        		}
	        	}
	        }
	        timeLeftLabel.setText(timeLeft);
        }
    }
    
    @Override
    public void show() {
    	super.show();
    	// After the base show, the view is made visible only when the base class's canSeeMe is
    	// set.
    	if (canSeeMe) {
    		setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    public void hide() {
    	previousCell = null;
    	super.hide();
    }

    /**
     * Shows or hides the timer, the collect views and the name and percent labels together;
     * INVISIBLE keeps their layout space.
     */
    private void hideTimer(boolean hide) {
    	int visibility = hide ? View.INVISIBLE : View.VISIBLE;
        clockImage.setVisibility(visibility);
        timeLeftLabel.setVisibility(visibility);
        collectLabel.setVisibility(visibility);
        collectView.setVisibility(visibility);
        
		nameLabel.setVisibility(visibility);
		percentLabel.setVisibility(visibility);
    }
}
