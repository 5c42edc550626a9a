/*
 * Lays out one row for a constructable part: image, name, quantity, a completion mark, and
 * ask-friends and buy-one buttons. All are public fields that the owning code fills and wires.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

public class ConstructableItemView extends LinearLayout {
	public S8ImageView partImageView;
	public S8AutoResizeTextView partLabel;
	public S8AutoResizeTextView quantityLabel;
	public ImageView completedImageView;
	public S8AutoResizeButton askFriendsButton;
	public S8AutoResizeButton buyOneButton;
	
	public ConstructableItemView(Context context) {
		super(context);
		init();
	}
	
	public ConstructableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
	    // In the layout editor preview only a background image is added, and every field stays
	    // null.
	    if (this.isInEditMode()) {
	        ImageView fakeView = new ImageView(getContext());
	        fakeView.setImageResource(R.drawable.constructable_backgr);
	        this.addView(fakeView);
		} else {
			// Inflates straight into this view, which the findViewById lookups that follow depend
			// on.
			S8LayoutInflater.getInflater(getContext()).inflate(R.layout.constructable_item_view, this, true);
			partImageView      = (S8ImageView) this.findViewById(R.id.part_image_view);
			partLabel          = (S8AutoResizeTextView) this.findViewById(R.id.part_label);
			quantityLabel      = (S8AutoResizeTextView) this.findViewById(R.id.quantity_label);
			askFriendsButton   = (S8AutoResizeButton) this.findViewById(R.id.ask_friends_button);
			buyOneButton       = (S8AutoResizeButton) this.findViewById(R.id.buy_one_button);
			completedImageView = (ImageView)this.findViewById(R.id.completed_image_view);
			
		}
	}
}
