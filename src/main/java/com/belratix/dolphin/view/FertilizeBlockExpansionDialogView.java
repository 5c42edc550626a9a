/*
 * Dialog that lets the player finish a pending land expansion at once for favor points while it
 * counts down the remaining time. The constructor inflates the layout, wires the buy and close
 * buttons and calls initWithId, which stores the expansion id, draws the first countdown and
 * starts a timer. Every second the timer posts setMaturityTimingLabel to the UI thread, which
 * updates the time, progress bar and cost. It closes the dialog once the expansion matures or
 * completes, and closing goes through dismiss, which cancels the timer.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

public class FertilizeBlockExpansionDialogView extends DialogView {
    protected S8AutoResizeButton buyWithGemsButton;

    protected S8AutoResizeButton closeButton;
    protected S8AutoResizeTextView gemsLabel;
    protected S8AutoResizeTextView timingLabel;
    protected S8AutoResizeTextView description;
    protected Context context;
    protected boolean isForPendingExpansion;
    protected int expansionId;
    
    private Timer timer;
    /**
     * Refresh period in seconds; initTimer turns it into a 1000 ms period.
     */
    private static final float REFRESHFREQUENCY = 1;
    
    /**
     * Cancels and drops the timer. A second call finds it null and does nothing, and initTimer can
     * then create a new one.
     */
    public void clearTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
    
    public void initTimer(){
		// Guarded so repeated calls never start a second timer. The first tick comes after 100 ms,
		// then one per period. The TimerTask runs on the timer's own thread, so it only posts the
		// label update to the UI thread.
		if(timer == null){
			timer = new Timer("FertilizeBlockExpansionDialogView for expansion: "+expansionId);
			final Runnable actualTask = new MaturityTimingRunnable(this);
			timer.scheduleAtFixedRate(new TimerTask(){
				private final Runnable task = actualTask;
				@Override
				public void run() {
					AppBase.runOnUiThread(task);
				}}, 100, (long) (REFRESHFREQUENCY * 1000));
		}
	}
       	    
    public FertilizeBlockExpansionDialogView(Context context, int expansionId, boolean isForPendingExpansion) {
        super(context);
        this.context = context;
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("fertilize_block_expansion_dialog_view"), this, true);
        
        this.buyWithGemsButton = (S8AutoResizeButton)this.findViewById(ResourceHelper.getId("buy_with_gems_button"));
        this.closeButton = (S8AutoResizeButton)this.findViewById(ResourceHelper.getId("close_button"));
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
        
        // Runs last in the constructor, after all labels are bound, because it writes to them at
        // once.
        initWithId(expansionId, isForPendingExpansion);
 
    }

    protected void initWithId(int id, boolean isForPendingExpansion) {    
        // expansionId must be set before initTimer, since the timer's name and every tick read it.
        this.isForPendingExpansion = isForPendingExpansion;
        this.expansionId = id;
        int fpCost = BoardManager.instance().fertilizeBlockExpansionCost(id);
        setMaturityTimingLabel();
        // The first cost is printed as a plain number. Later ticks reformat it with
        // stringWithAmount when block expansion is enabled.
        gemsLabel.setText(String.valueOf(fpCost));
        initTimer();
    }

    public static FertilizeBlockExpansionDialogView getViewWithId(Context context, int id, boolean isForPendingExpansion) {
        FertilizeBlockExpansionDialogView dialogView = new FertilizeBlockExpansionDialogView(context, id, isForPendingExpansion);
        return dialogView;
    }

    /**
     * Holds the dialog and forwards each UI-thread tick to setMaturityTimingLabel.
     */
    class MaturityTimingRunnable implements Runnable {
    	private FertilizeBlockExpansionDialogView fbedView;
    	
    	public MaturityTimingRunnable(FertilizeBlockExpansionDialogView view) {
    		fbedView = view;
    	}
    	
        public void run() {
            fbedView.setMaturityTimingLabel();
        }
    }
    
    public void setMaturityTimingLabel() {
        Board board = GameContext.instance().board;
        UserExpansion expansion = board.userExpansion(expansionId);
        // A missing expansion leaves the dialog untouched while the timer keeps ticking.
        if(expansion != null){
            if (!expansion.isComplete()) {
                int secondsToMaturity = expansion.secondsToMaturity();
                // Remaining time below zero is clamped to zero, and reaching zero closes the
                // dialog, which also stops the timer.
                if (secondsToMaturity < 0)
                    secondsToMaturity = 0;
                
                if (secondsToMaturity == 0) {
                    closeButtonClicked();
                } 
                else {
                	
						String timeDescription = StringUtil.stringWithTimeFormat(secondsToMaturity);
						this.timingLabel.setText(timeDescription);
						
						// Set up progress bar if any
						float originalMaturity = BoardManager.instance().blockExpansionMaturity(expansionId);
						// Progress is the elapsed share of the full maturity time. For example,
						// 900 s left of 3600 gives 0.75, so a 400 px holder yields a 300 px bar. A
						// remaining time above the full maturity would go negative and is clamped
						// to zero.
						float timeProgress = 1.0f - (float)secondsToMaturity/originalMaturity;
						if(timeProgress < 0.0f)
							timeProgress = 0.0f;
						
						View imageViewHolder = this.findViewById(ResourceHelper.getId("progress_bar_image_view_holder"));
						ImageView imageView = (ImageView) this.findViewById(ResourceHelper.getId("progress_bar_image_view"));
						// The bar is drawn only when the layout has both the holder and the image
						// view.
						if(imageViewHolder != null && imageView != null){
							RelativeLayout.LayoutParams dimensions = (RelativeLayout.LayoutParams)imageViewHolder.getLayoutParams();
							RelativeLayout.LayoutParams imageDimensions = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
							imageDimensions.width = (int) (dimensions.width * timeProgress);
							imageView.setLayoutParams(imageDimensions);
						}

						if ( ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION"))
						{
							int fpCost = BoardManager.instance().fertilizeBlockExpansionCost(expansionId);
		                    gemsLabel.setText(StringUtil.stringWithAmount(fpCost));
						}
					
                }
            }
            else {
				// A completed expansion closes the dialog only when timing or block expansion is
				// enabled in the config.
				if(ConfigManager.instance().boolValue("USE_TIMING_EXPANSION") || ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")){
					dismiss();
				}
            }
        }
    }
    
    @Override
    public void dismiss() {
		this.clearTimer();
		super.dismiss();
    }

    public void instantComplete() {
        int fpCost = BoardManager.instance().fertilizeBlockExpansionCost(expansionId);
        
        // Too few favor points opens the insufficient-funds dialog, and the expansion dialog stays
        // open.
        if (GameContext.instance().userInfo.favorAmount < fpCost) {
            DialogManager.instance().showDialog(context, "dialogInsufficientFP");
        } else {
            // On success the land, the board's on-board expansions and the expansion overlay are
            // redrawn, and a completion message is shown before closing. On failure nothing
            // happens and the dialog stays.
            if((BoardManager.instance().fertilizeExpansion(expansionId)) == true) {
                GameContext.instance().board.getLand().refreshView();
                Board.currentBoard().refreshOnBoardExpansions();
                OnBoardExpansion.instance().refreshView();
                CallCenter.getGameActivity().showInfoMessage(AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("S_EXPANSION_COMPLETED")), 0, 2);
                this.dismiss();
            }
        }
    }
    
    public void closeButtonClicked() {
        dismiss();
    }
}
