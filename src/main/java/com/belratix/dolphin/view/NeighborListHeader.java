/*
 * A header row whose edit/done button toggles editing on a NeighborListView. A click flips the
 * list's editing flag and makes the list reload. refresh then matches the button to the new state.
 * The constructor assigns listView before init because init calls refresh, which reads it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;

public class NeighborListHeader extends RelativeLayout
{
	NeighborListView listView;
	
	View editButton;
	
    public NeighborListHeader(Context context, NeighborListView listView_) {
        super(context);
        listView =listView_;
        init();
    	setClickable(true);
    }

    void init() {
    	LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	inflater.inflate(R.layout.neighbor_list_header, this, true);        
    	editButton = findViewById(R.id.edit_button);
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editClicked(v);
			}
		});
    	refresh();
    }

    void refresh() {    	
    	// The button may be an ImageButton, which switches background drawables, or a Button,
    	// which switches text through an S8AutoResizeButton cast. Any other view type is left
    	// unchanged.
    	if (listView.getEditing()) {   		
    		if (editButton instanceof ImageButton) {
    			editButton.setBackgroundResource(ResourceHelper.getDrawable("done_btn"));
    		}
    		else if (editButton instanceof Button) {
    			((S8AutoResizeButton)editButton).setText(R.string.S_XIB_DONE);
    		}
    	}
    	else {
    		if (editButton instanceof ImageButton) {
    			editButton.setBackgroundResource(ResourceHelper.getDrawable("edit_btn"));
    		}
    		else if (editButton instanceof Button) {
    			((S8AutoResizeButton)editButton).setText(R.string.S_XIB_BUTTON_EDIT);    			
    		}
        }
    }
    
    void editClicked(View view) {
    	listView.setEditing(!listView.getEditing());
    	listView.reloadData();
    	refresh();
    }
}
