/*
 * Builds the purchase dialog for one block expansion and runs the purchase when Buy is pressed.
 * The private constructor is reached only through getViewWithBlockExpansion.
 * initWithBlockExpansion inflates the layout and reads the cost, favor cost, group size, permits
 * and maturity from the current board. It fills the labels and wires the buttons. buyExpansion
 * then checks group size, then affordability, adds the expansion, closes this dialog and may open
 * a follow-up dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.util.HashMap;

public class BlockExpansionDialogView extends DialogView {
	protected Context context;
	protected S8AutoResizeTextView description;
	protected S8AutoResizeButton buyButton;
	protected S8AutoResizeButton cancelButton;
	protected S8AutoResizeTextView coinsLabel1;
	protected S8AutoResizeTextView coinsLabel2;
	protected S8AutoResizeTextView gemsLabel;
	
	/**
	 * Id of the expansion on offer, passed to the board, the purchase check and the follow-up
	 * dialogs.
	 */
	protected int expansionId;
    
	/**
	 * The five required values are filled once from the board's cost map during initialization and
	 * are not refreshed afterwards.
	 */
	int requiredCost;
	int requiredFavorCost;
	int requiredGroupSize;
	int requiredMaturity;
	int requiredPermits;
	
	/**
	 * Private, so instances come only from getViewWithBlockExpansion.
	 */
	private BlockExpansionDialogView(Context ctx, int expansionId) {
		super(ctx);
		context = ctx;
		initWithBlockExpansion(expansionId);
	}
	
	protected void initWithBlockExpansion(int _expansionId) {
		expansionId = _expansionId;
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// Attaching to this view lets the findViewById calls below resolve the inflated children.
		inflater.inflate(ResourceHelper.getLayout("block_expansion_dialog_view"), this, true);
		
		description = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("description"));
		buyButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("buy_button"));
		cancelButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("cancel_button"));
		coinsLabel1 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("coins_label_1"));
		coinsLabel2 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("coins_label_2"));
        gemsLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("gems_label"));
        
        Board board = Board.currentBoard();
        // The values are unboxed into int fields, so a key missing from this map would throw a
        // NullPointerException during construction.
        HashMap<String,Integer> expansionCostDict = board.addBlockExpansionCost(expansionId);

        requiredPermits = expansionCostDict.get("numPermits");
        requiredFavorCost = expansionCostDict.get("favorCost");
        requiredCost = expansionCostDict.get("cost");
        requiredGroupSize = expansionCostDict.get("groupSize");
        requiredMaturity = expansionCostDict.get("maturity");
        
        
        if (description != null) {
        	description.setText("Block Expansion");
        }
        
        // The same localized message is used as the prefix for both the cash text and the favor
        // text.
        String message =  AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("S_EXPANSION_MSG"));
        coinsLabel1.setText(message);

        // Layouts without a second coins label show the whole cost in the first one
        if (coinsLabel2 == null) {
        	String tail = AppBase.instance().getBaseContext().getResources().getString(ResourceHelper.getString("S_CASH"));
        	// With one label, the text is the message, the formatted cash amount and the cash
        	// word, joined by single spaces.
        	coinsLabel1.setText(message+" "+StringUtil.stringWithAmount(requiredCost)+" "+tail);
        }
        else {
        	coinsLabel1.setText(message);
            coinsLabel2.setText(StringUtil.stringWithAmount(requiredCost));
        }
        // The favor cost is appended as a plain int, unlike the cash amount, which goes through
        // StringUtil.stringWithAmount.
        gemsLabel.setText(message+" "+requiredFavorCost+" "+AppBase.instance().getBaseContext().getResources().getString(R.string.S_FAVOR_POINTS));
        buyButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	buyExpansion(v);
            }
        });
                
        // The cancel button is optional; without it, this class dismisses the dialog only after a
        // successful purchase.
        if (cancelButton != null) {
        	cancelButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	BlockExpansionDialogView.this.dismiss();
                }
            });
        }
    }
	
	public static BlockExpansionDialogView getViewWithBlockExpansion(Context ctx, int expansionId) {
		BlockExpansionDialogView blockExpansionDialogView = new BlockExpansionDialogView(ctx, expansionId);
		return blockExpansionDialogView;
	}
	
	/**
	 * Checks run in order, so a player short of group size sees the neighbors dialog and the cash
	 * check is never made.
	 */
	private void buyExpansion(View v) {
		UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.groupSize < requiredGroupSize) {
        	DialogManager.instance().showDialog(context, "dialogInsufficientNeighbors");
        }
		else if (PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_BLOCK_EXPANSION, requiredCost, PurchaseManager.CurrencyType.CASH, expansionId)) {
                // A null result leaves this dialog open with no further action here.
                if (BoardManager.instance().addExpansion(expansionId, false) != null) {
                	AppBase.instance().playSound("construction");
                	// The dialog is dismissed before any follow-up dialog is shown, so the two
                	// never appear together.
                	this.dismiss();
                	GameActivity gameActivity = CallCenter.getGameActivity();
                	if (gameActivity.mode == 27) {
                		gameActivity.exitMoveMode();
                	}
                	// The reward dialog takes precedence and is told whether a maturity step is
                	// still needed. For example, with maturity 0 and no reward, no follow-up
                	// dialog appears at all.
                	boolean needShowInstantCompleteDialog = requiredMaturity > 0;
                	// The expansions map is keyed by the id as a string.
                	Expansion exp = (Expansion) GameContext.instance().expansions.get(String.valueOf(expansionId));
                	if (exp != null && exp.hasReward()) {
                		ExpansionRewardDialogView dialog = ExpansionRewardDialogView.viewWithId(context, expansionId, needShowInstantCompleteDialog);
                    	dialog.show();             
                	}
                	else if (needShowInstantCompleteDialog) {
                		FertilizeBlockExpansionDialogView dialog = FertilizeBlockExpansionDialogView.getViewWithId(context, expansionId, false);
                    	dialog.show();  
                	}
                }
    	}
	}
	
}
