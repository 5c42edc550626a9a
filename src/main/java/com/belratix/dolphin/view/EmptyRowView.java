/*
 * Single-message row used for status entries in lists. The constructor inflates a layout that
 * holds one label, and the setMessage overloads put a literal string or a string resource into it,
 * optionally setting the text color first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;

public class EmptyRowView extends RelativeLayout {
	TextView label;
	
	public EmptyRowView(Context context) {
		super(context);
		
		init();
		
		// A clickable row handles taps itself instead of passing them on to the host list.
		this.setClickable(true);
	}
	
	void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.empty_row_view, this, true);
        label = (S8AutoResizeTextView)findViewById(R.id.label);
	}
	
	public void setMessage(String message) {
		label.setText(message);
	}
	
	public void setMessage(int resourceId) {
		label.setText(resourceId);
	}
	
	public void setMessage(String message, int color) {
		label.setTextColor(color);
		setMessage(message);
	}
	
	public void setMessage(int resourceId, int color) {
		label.setTextColor(color);
		setMessage(resourceId);
	}
}
