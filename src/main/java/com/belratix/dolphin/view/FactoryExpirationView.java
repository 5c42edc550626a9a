/*
 * Dialog for a factory cell whose contract has expired, letting the player recover it by paying
 * favor points or trash it. The constructor inflates the layout, binds the recover, trash and
 * close buttons and shows the cost. Both actions work on the stored cell through the BoardManager
 * singleton and refresh the optional caller after success.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;

public class FactoryExpirationView extends DialogView {
	
	public Cell factoryCell;
	public S8AutoResizeTextView fertilizeCostLabel;
	public Refreshable caller;

	public FactoryExpirationView(Context context, Cell item) {
		super(context);
		factoryCell = item;
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(getLayout(), this, true);
		
		fertilizeCostLabel = (S8AutoResizeTextView) this.findViewById(R.id.fertilize_cost_label);
		
		findViewById(R.id.recover_dish_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recoverContract();
			}
		});
		findViewById(R.id.trash_dish_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearContract();
			}
		});
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		int fpCost = item.getFertilizeCost();
		if (fpCost > 0) {
			fertilizeCostLabel.setText(String.valueOf(fpCost));
		}
	}
	
	protected int getLayout() {
		return R.layout.factory_expiration_view;
	}

	public void recoverContract() {
		int fpCost = factoryCell.getFertilizeCost();
		// A non-positive cost is rejected as invalid. A cost above the player's favor points opens
		// the insufficient-funds dialog without closing this view.
		if (fpCost > 0) {
			if (GameContext.instance().userInfo.favorAmount >= fpCost) {
				if (!BoardManager.instance().fertilizeCell(factoryCell)) {
					StormHashMap localMap = new StormHashMap();
					localMap.put("headerImage","header_failure.png");
					localMap.put("description","Cannot recover contract.");
					MessageDialogView dialogView = MessageDialogView.getView(getContext(), localMap);
					dialogView.show();
				} else {
					AppBase.instance().playSound("fertilize_all");
					if(AppBase.ZOO_STORY()) {
						// In the zoo story the market is told that a fertilizer of this cost was
						// selected.
						MarketActivity.fertilizerSelected(fpCost);	            		
	            	}
					if (caller != null) {
						caller.refresh();
					}
				}
				// Runs whether or not the recover succeeded; any failure message has already been
				// opened as its own dialog.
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

	public void clearContract() {
		// Without the contracts feature the button does nothing and the view stays open.
		if(AppBase.HAS_CONTRACTS()){
			// The view is dismissed before clearing, so a failure message appears with this view
			// already closed.
			dismiss();
			if(!BoardManager.instance().clearContractCell(factoryCell)){
				StormHashMap localMap = new StormHashMap();
				localMap.put("headerImage","header_failure.png");
				localMap.put("description","Can't clear contract");
				MessageDialogView.getView(getContext(), localMap).show();
			}
			else{
				if(AppBase.ZOO_STORY()) {
					// The zoo story switches the game activity's mode; other stories play the
					// clean sound instead.
					CallCenter.getGameActivity().setMode(7);
				} else{
					AppBase.instance().playSound("stove_clean");
				}
				
				if(caller != null){
					caller.refresh();
				}
				
			}
		}
		
	}

}
