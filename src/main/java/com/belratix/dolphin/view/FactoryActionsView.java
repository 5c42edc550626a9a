/*
 * Dialog for a factory cell with a contract in progress, offering to finish it at once for favor
 * points or to move on to the production or catalog screen. The constructor inflates the layout
 * from getLayout, wires the finish, cancel and close buttons, and fills the cost label. Both
 * actions read the cell's fertilize cost and the game singletons at click time. Depending on the
 * story flag, the optional caller is refreshed or handed on.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class FactoryActionsView extends DialogView {
	
	public Cell factoryCell;
	public S8AutoResizeTextView fertilizeCostLabel;
	/**
	 * Optional and set after construction. In the fashion story it is cast to Refreshable in
	 * completeContract and to ItemSelectedProtocol in cancelContract, so it must implement
	 * whichever is used.
	 */
	public Object caller;

	public FactoryActionsView(Context context, Cell item) {
		super(context);
		factoryCell = item;
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(getLayout(), this, true);
		
		fertilizeCostLabel = (S8AutoResizeTextView) this.findViewById(R.id.fertilize_cost_label);
		
		findViewById(R.id.finish_dish_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeContract();
			}
		});
		findViewById(R.id.cancel_dish_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelContract();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The label is written only for a positive cost. At zero or below it keeps the layout's
		// text, which matches completeContract treating such a cell as invalid.
		int fpCost = item.getFertilizeCost();
		if (fpCost > 0) {
			fertilizeCostLabel.setText(String.valueOf(fpCost));
		}
	}
	
	protected int getLayout() {
		return R.layout.factory_actions_view;
	}

	protected void completeContract() {
		int fpCost = factoryCell.getFertilizeCost();
		// A cost of zero or less means there is nothing to fertilize, so the request is rejected
		// as invalid.
		if (fpCost > 0) {
			// With too few favor points the insufficient-funds dialog opens and this view stays
			// up; for example, a cost of 5 with 3 points lands here.
			if (GameContext.instance().userInfo.favorAmount >= fpCost) {
				if (!BoardManager.instance().fertilizeCell(factoryCell)) {
					StormHashMap localMap = new StormHashMap();
					localMap.put("headerImage","header_failure.png");
					localMap.put("description","Cannot complete contract.");
					MessageDialogView.getView(getContext(), localMap).show();
				} else {
					AppBase.instance().playSound("fertilize_all");
					// In the zoo story, if other cells can still be fertilized, the game switches
					// into fertilize mode so the player can carry on.
					if(AppBase.ZOO_STORY() && BoardManager.instance().existsSomethingToFertilize()) {
						CallCenter.getGameActivity().setFertilizeMode();
					}
				}
				
                if(AppBase.FASHION_STORY() && caller != null){
                    Refreshable refreshable = (Refreshable) caller;
                    refreshable.refresh();
                }
                
                // Reached after both a failed and a successful fertilize, so the view closes
                // either way once the points check has passed.
                dismiss();
	                
	            } else {
	                DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
	            }
			} else {
				StormHashMap localMap = new StormHashMap();
				localMap.put("headerImage","header_failure.png");
				localMap.put("description","Invalid contract.");
				MessageDialogView dialogView = MessageDialogView.getView(getContext(), localMap);
				dialogView.show();
			}
	}

	public void cancelContract() {
        if ((AppBase.FASHION_STORY()) == false) {
        	// Registered before the activity starts, so that ProductionActivity receives this cell
        	// through setFactoryCell when it is created.
        	S8ActivityBase.registerOnCreateCallBack("ProductionActivity", "setFactoryCell",Cell.class, factoryCell);
            dismiss();
            CallCenter.set("ProductionActivity", "onClosePageName", "GameActivity");
            
            Intent i = CallCenter.getActivityIntent(CallCenter.getGameActivity(), "ProductionActivity");
            CallCenter.getGameActivity().startActivity(i, R.anim.slide_up, AppBase.menuSlideOutSound);
        }
        else {
            dismiss();
            // The caller becomes the catalog's selection delegate, and closing or backing out of
            // the catalog returns to the order slot page.
            CallCenter.set("CatalogActivity", "itemSelectedDelegate", (ItemSelectedProtocol)caller);
            CallCenter.set("CatalogActivity", "onClosePageName", "OrderSlotActivity");
            CallCenter.set("CatalogActivity", "onBackPageName", "OrderSlotActivity");
            AppBase.jumpToPage("CatalogViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
        }
	}

}
