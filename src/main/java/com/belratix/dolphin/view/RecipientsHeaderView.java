/*
 * A header for the recipient picker that shows an item thumbnail and two text lines. The wording
 * depends on whether the item is being requested from neighbors or sent. setWithItemId looks the
 * item up; when no item is found, it leaves the header as it was.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsHeaderView extends RelativeLayout {
    protected S8AutoResizeTextView labelHeaderLine1;
    protected S8AutoResizeTextView labelHeaderLine2;
    protected S8ImageView itemImageView;
    
	public RecipientsHeaderView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.recipients_header_view, this, true);
        this.itemImageView = (S8ImageView)this.findViewById(R.id.item_image_view);
        this.labelHeaderLine1 = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("label_header_line_1"));
		this.labelHeaderLine2 = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("label_header_line_2"));

		this.setClickable(true);
	}
	
	public void setHeaderWithItemName(String itemName, boolean shouldRequestFromNeighbors) {
		if(shouldRequestFromNeighbors == true) {
			this.labelHeaderLine1.setText(getResources().getString(R.string.S_RECIPIENTS_HEADER_REQUEST1,itemName));
			this.labelHeaderLine2.setText(getResources().getString(R.string.S_RECIPIENTS_HEADER_REQUEST2));
		}
		else {
			this.labelHeaderLine1.setText(getResources().getString(R.string.S_RECIPIENTS_HEADER_SEND1,itemName));
			this.labelHeaderLine2.setText(getResources().getString(R.string.S_RECIPIENTS_HEADER_SEND2));
		}
	}
	
	/**
	 * Both the text and the thumbnail are set only when Item.loadById finds the item.
	 */
	public void setWithItemId(int itemId,boolean shouldRequestFromNeighbors) {
		Item item = Item.loadById(itemId);
		if(item != null) {
			this.setHeaderWithItemName(item.name,shouldRequestFromNeighbors);
			this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		}
	}
	
	/**
	 * Uses the send wording.
	 */
	public void setWithItemId(int itemId) {
		this.setWithItemId(itemId,false);
	}

}
