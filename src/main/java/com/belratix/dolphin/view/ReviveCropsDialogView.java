/*
 * Asks the player whether to revive crops and shows an amount formatted by StringUtil. The revive
 * button calls MarketActivityBase.fertilizeAll and then dismisses, while the wither button only
 * dismisses. The constructor inflates the layout, finds amountLabel, wires both buttons and
 * finally calls init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.activity.MarketActivityBase;

public class ReviveCropsDialogView extends DialogView {
	public ReviveCropsDialogView(Context context, int amage) {
		super(context);
		
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
	    li.inflate(ResourceHelper.getLayout("revive_crops_dialog_view"), this, true);

	    amountLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("amount_label"));

	    // Set listeners
	    findViewById(ResourceHelper.getId("revive_button")).setOnClickListener(
	    		new View.OnClickListener() {
					public void onClick(View button) {
						reviveButtonPressed();
					}
	    	   }
	    );
	    findViewById(ResourceHelper.getId("wither_button")).setOnClickListener(
	    		new View.OnClickListener() {
					public void onClick(View button) {
						dismiss();
					}
	    	   }
	    );
	    
	    // init must run after amountLabel is looked up, because it writes to that label.
	    init(amage);
	}
	
	void reviveButtonPressed() {
		// Fertilizing happens before dismiss, so the dialog is still attached while fertilizeAll
		// runs.
		MarketActivityBase.fertilizeAll();
		dismiss();
	}
	
	/**
	 * Public, so the amount can be refreshed after construction. Each call replaces the label
	 * text.
	 */
	public void init(int amount) {
		amountLabel.setText(StringUtil.stringWithAmount(amount));
	}
	
	S8AutoResizeTextView amountLabel;
}
