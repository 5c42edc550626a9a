/*
 * Shows a confirmation message for a crate and buys it from the main button. createView builds the
 * dialog and calls init, which reads crateId from the result map, looks up the matching Item for
 * its name and formats that name into the message. mainButtonClicked then closes the dialog and
 * buys that same crateId.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;

public class CrateInfoView extends MessageDialogView {
	protected int crateId;
	
	public static MessageDialogView getView(Context context, StormHashMap result) {
		return (MessageDialogView)createView(context, result);
	}
	
	public CrateInfoView(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.crate_info_view;
	}
	
	@Override
	public void mainButtonClicked() {
		dismiss();
		MarketActivity.buyCrate(crateId);
	}	

	public static CrateInfoView createView(Context context, StormHashMap result) {
        CrateInfoView civ = new CrateInfoView(context);
        civ.init(result);
        return civ;
	}	
	
	@Override
    public void init(StormHashMap result) {
		crateId = result.getInt("crateId");
		
		// Fallback name used when no Item exists for crateId, so the message always has a name to
		// format in.
		String discoveryChestName = "Discovery Chest";
		Item item = Item.loadById(crateId);
		if(item != null) {
			discoveryChestName = item.name;
		}
		
		descriptionLabel.setText(String.format(getResources().getString(R.string.S_BASE_CRATE_INFO_VIEW_MESSAGE), discoveryChestName));
	}		
}
