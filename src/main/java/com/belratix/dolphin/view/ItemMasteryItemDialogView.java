/*
 * Dialog showing the name and thumbnail of one reward item chosen by id, closed by its okay
 * button. The constructor inflates the layout, binds the two views, wires the button, and then
 * calls init to load the item and fill them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class ItemMasteryItemDialogView extends DialogView {
	protected S8AutoResizeTextView itemNameLabel;
	
	protected S8ImageView itemImageView;
	
	public ItemMasteryItemDialogView(Context context, int rewardItemId) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("item_mastery_item_dialog_view"), this, true);
		
		this.itemNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("item_name_label"));
		this.itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));
		
		findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();							
			}
		});						
		
		init(rewardItemId);
	}		

	/**
	 * If no item has this id, the name and image keep their inflated content.
	 */
	void init(int rewardItemId)
	{
		Item item = Item.loadById(rewardItemId);
		if (null == item)
		{
			return;
		}

		this.itemNameLabel.setText(item.name);
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
	}
	
	
}
