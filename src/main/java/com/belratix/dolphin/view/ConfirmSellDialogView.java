/*
 * Asks the player to confirm selling a cell's item and shows the item's selling price in cash. Yes
 * dismisses and passes the cell to the game activity's confirmedSellCell; no only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;

public class ConfirmSellDialogView extends DialogView {
	Cell cell;
	S8AutoResizeTextView text;
	public ConfirmSellDialogView(Context context, Cell sc) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		View		   view		= inflater.inflate(R.layout.confirm_sell_dialog_view, this, true);
		text				    = (S8AutoResizeTextView) view.findViewById(R.id.TextView01);
		if( text != null ) 
		text.setText(getResources().getString(R.string.S_BASE_CONFIRM_SELL, sc.getItem().sellingPrice, getResources().getString(R.string.S_CASH)));
		
		findViewById(R.id.yes_button).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				confirmYesButtonTapped();
			}
		});

		findViewById(R.id.no_button).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				confirmNoButtonTapped();
			}
		});
		// The cell is stored last, after both listeners are wired; confirmYesButtonTapped reads it
		// from this field.
		init( sc );
	}
	public void init(Cell sc) 
	{
		this.cell = sc; 
	}
	void confirmYesButtonTapped() 
	{
		dismiss();
		CallCenter.getGameActivity().confirmedSellCell( this.cell);
	}

	void confirmNoButtonTapped() 
	{
		dismiss();
	}
}
