/*
 * Dialog that offers to finish a building's construction at once for favor points, showing its
 * thumbnail, cost and a countdown. The constructor binds the views and buttons, then initWithCell
 * stores the cell, draws the first countdown, shows the cost and image, and starts a one-second
 * timer. Each tick posts setMaturityTimingLabel to the UI thread, which rewrites the remaining
 * time and closes the dialog when it reaches zero. dismiss cancels the timer.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBuildingDialogView extends DialogView {
    protected S8AutoResizeButton buyWithGemsButton;
    protected S8AutoResizeButton closeButton;
    protected S8AutoResizeTextView gemsLabel;
    protected S8AutoResizeTextView timingLabel;
    protected S8AutoResizeTextView description;
    protected S8ImageView imageView;
    protected Context context;
    /**
     * Set in initWithCell, and read by the timer name, each tick and instantComplete.
     */
    private Cell cell;
	
    private Timer timer;
    private static final float REFRESHFREQUENCY = 1;
    
    public void clearTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
    
    public void initTimer(){
		// Only one timer per dialog. The first tick comes after 100 ms and then one every 1000 ms
		// on the timer's thread, with the label update posted to the UI thread.
		if(timer == null){
			timer = new Timer("FertilizeBuildingDialogView for itemId" + cell.itemId);
			final Runnable actualTask = new MaturityTimingRunnable(this);
			timer.scheduleAtFixedRate(new TimerTask(){
				private final Runnable task = actualTask;
				@Override
				public void run() {
					AppBase.runOnUiThread(task);
				}}, 100, (long) (REFRESHFREQUENCY * 1000));
		}
	}
       	    
    public FertilizeBuildingDialogView(Context context, Cell c) {
        super(context);
        this.context = context;
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("fertilize_building_dialog_view"), this, true);
        
        this.buyWithGemsButton = (S8AutoResizeButton)this.findViewById(ResourceHelper.getId("buy_with_gems_button"));
        this.closeButton = (S8AutoResizeButton)this.findViewById(ResourceHelper.getId("close_button"));
        this.imageView = (S8ImageView)this.findViewById(ResourceHelper.getId("image_view"));
        this.timingLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("timing_label"));
        this.description = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("description"));
        this.gemsLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("gems_label"));
        
        buyWithGemsButton.setOnClickListener(new OnClickListener () {
            public void onClick (View v) {
                instantComplete();
            }
        });
        this.closeButton.setOnClickListener(new OnClickListener () {
            public void onClick (View v) {
            	closeButtonClicked();
            }
        });
        
        initWithCell(c);
 
    }

    protected void initWithCell(Cell c) {    
        // The cell must be stored first, since the label, cost, image and timer name all read it.
        this.cell = c;
        setMaturityTimingLabel();
        // The cost is computed once for the current time and is not refreshed by the ticks.
        gemsLabel.setText(String.valueOf(cell.fertilizeBuildingCost(GameContext.instance().now())));
        this.imageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.cell.getItem().imagePath));
        initTimer();
    }

    public static FertilizeBuildingDialogView getViewWithCell(Context context, Cell c) {
        FertilizeBuildingDialogView dialogView = new FertilizeBuildingDialogView(context, c);
        return dialogView;
    }

    /**
     * Forwards each tick to setMaturityTimingLabel on the dialog it was built for.
     */
    class MaturityTimingRunnable implements Runnable {
    	private FertilizeBuildingDialogView fbedView;
    	
    	public MaturityTimingRunnable(FertilizeBuildingDialogView view) {
    		fbedView = view;
    	}
    	
        public void run() {
            fbedView.setMaturityTimingLabel();
        }
    }
    
    public void setMaturityTimingLabel() {
        // Remaining time is the cell's start time minus now; for example, a start of 1000 and a
        // now of 940 leave 60 seconds. Any negative result is clamped to 0, which closes the
        // dialog.
        int secondsToMaturity = cell.getStartTime() - GameContext.instance().now();
        if (secondsToMaturity < 0)
            secondsToMaturity = 0;
        
        if (secondsToMaturity == 0) {
            closeButtonClicked();
        } 
        else {
        	// The animal story uses the habitat string for animals, filled with the time only, and
        	// the building string for other items, filled with name and time. Other stories use
        	// the building string with just the time.
        	if(AppBase.ANIMAL_STORY()) {
        		if(cell.getItem().isAnimal()) {
        			String timeDescription = StringUtil.stringWithTimeFormat(secondsToMaturity);
					String localStrings =  
							context
								.getResources()
								.getString(ResourceHelper.getString("S_HABITAT_MATURITY_TIME"));
					localStrings = String.format(localStrings, timeDescription);
					timingLabel.setText(localStrings);
        		} else {
				
					String timeDescription = StringUtil.stringWithTimeFormat(secondsToMaturity);
					String localStrings =  
							context
								.getResources()
								.getString(ResourceHelper.getString("S_BUILDING_MATURITY_TIME"));
					localStrings = String.format(localStrings, cell.getItem().name, timeDescription);
					timingLabel.setText(localStrings);
        		}
        	} else {
				String timeDescription = StringUtil.stringWithTimeFormat(secondsToMaturity);
				String localStrings =  
						context
							.getResources()
							.getString(ResourceHelper.getString("S_BUILDING_MATURITY_TIME"));
				localStrings = String.format(localStrings, timeDescription);
				timingLabel.setText(localStrings);
        	}
        }
    }
    
    @Override
    public void dismiss() {
		this.clearTimer();
		super.dismiss();
    }

    public void instantComplete() {
        // The price is recomputed for the current moment, so it can differ from the label set when
        // the dialog opened.
        int fpCost = cell.fertilizeBuildingCost(GameContext.instance().now());
        
        // Too few favor points opens the insufficient-funds dialog and keeps this one open.
        if (GameContext.instance().userInfo.favorAmount < fpCost) {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
        } else {
            // Only a successful fertilize redraws the cell and closes the dialog; a failure leaves
            // it open with no message.
            if((BoardManager.instance().fertilizeBuilding(cell)) == true) {
                cell.refreshView();
                this.dismiss();
            }
        }
    }
    
    public void closeButtonClicked() {
        dismiss();
    }
}
