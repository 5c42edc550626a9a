/*
 * Feeds a sectioned table of neighbor requests and neighbors through TableViewAdapter's section
 * and row callbacks. There are four sections: 0 is a header-only requests banner, 1 holds the
 * invite rows, 2 holds a single placeholder row when there are no members, and 3 holds the members
 * under an edit-toggle header. setData and setEditing only store values; the stored values take
 * effect the next time the table calls getRows and getView.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class NeighborListViewAdapter extends TableViewAdapter
{
	private Context context;
	private ArrayList<StormHashMap> groupMembers;
	private ArrayList<Object> groupInvites;
	private boolean editing;
	private NeighborListView neighborListView;
	
    public NeighborListViewAdapter(Context context_, NeighborListView listView) {
    	context = context_;
    	neighborListView = listView;
    }

    public void setData(ArrayList<StormHashMap> groupMembers_, ArrayList<Object> groupInvites_) { 
    	groupMembers = groupMembers_;
    	groupInvites = groupInvites_;
    }
    
    public void setEditing(boolean val) {
    	editing = val;
    }
    
	@Override
	protected int getSections() {
		return 4;
	}
	
	/**
	 * With two invites and null members, section 1 has two rows, section 2 has one placeholder,
	 * and section 3 has none. With five members, section 2 has none and section 3 has five.
	 */
	@Override
	protected int getRows(int section) {
		switch (section) {
		case 0:
			return 0;
		case 1:
			return groupInvites != null ? groupInvites.size() : 0;
		case 2:
			return groupMembers == null || groupMembers.isEmpty() ? 1 : 0;
		default:
			return groupMembers != null ? groupMembers.size() : 0;
		}
	}
	
	/**
	 * Section 0 never has rows, so its banner appears only through this hook, and only while at
	 * least one invite exists.
	 */
	@Override
	protected boolean showHeaderForEmptySection(int section) {
		return section == 0 && groupInvites != null && !groupInvites.isEmpty();
	}
	
	/**
	 * A passed-in cellView is returned unchanged without a type check. Section 3's header receives
	 * the list view so its button can toggle editing.
	 */
	@Override
	protected View getHeader(int section, View cellView, ViewGroup parent) {
		switch (section) {
		case 0:
			if (cellView == null) {
				ImageView imageView = new ImageView(context);
				imageView.setClickable(true);
				imageView.setImageResource(R.drawable.section_header_neighbor_requests);
				cellView = imageView;
			}
			break;
		case 1:
			if (cellView == null) {
				cellView = new NeighborRequestHeader(context);
			}
			break;
		case 2:
			if (cellView == null) {
				ImageView imageView = new ImageView(context);
				imageView.setClickable(true);
				imageView.setImageResource(R.drawable.section_header_neighbors);
				cellView = imageView;
			}
			break;
		default:
			if (cellView == null) {
				cellView = new NeighborListHeader(context, neighborListView);
			}
			break;
		}
		return cellView;
	}
		
	/**
	 * Recycled views are cast to the section's row type, so a recycled view must come from the
	 * same section. Sections with no row type, 0 included, yield null.
	 */
	@Override
	protected View getView(int section, int row, View cellView_, ViewGroup parent) {
		View cellView = null;
		if (section == 1) {
			NeighborRequestRowView item;
			if (cellView_ == null) {
				item = new NeighborRequestRowView(context);
				cellView = item;
			}
			else {
				item = (NeighborRequestRowView)cellView_;
				cellView = item;			
			}			
			// groupInvites is typed as Object, so each invite must be a StormHashMap or this cast
			// throws.
			StormHashMap requestItem = (StormHashMap) groupInvites.get(row);
			item.setWithRequestItem(requestItem);
		}
		else if (section == 2) {
			EmptyRowView row_view;
			
			if (cellView_ == null) {
				row_view = new EmptyRowView(context);
			}
			else {
				row_view = (EmptyRowView)cellView_;				
			}
			cellView = row_view;
			
			// Null members shows the loading text; an empty list shows the no-neighbor message.
			if (groupMembers == null) {
				row_view.setMessage(R.string.S_BASE_LOADING);
			}
			else {
				row_view.setMessage(R.string.S_NO_NEIGHBOR_MESSAGE);
			}			
		}
		else if (section == 3) {
			NeighborRowView item;
			if (cellView_ == null) {
				item = new NeighborRowView(context);
				cellView = item;
			}
			else {
				item = (NeighborRowView)cellView_;
				cellView = item;			
			}			
			StormHashMap neighborItem = groupMembers.get(row);
			item.setUp(neighborItem);
	
	        // The flag is applied on every bind, so a recycled row never keeps the editing state
	        // of the neighbor it showed before.
	        if (editing) {
	        	item.setEditing(true);
	        }
	        else {
	        	item.setEditing(false);
	        }
		}
		return cellView;
	}
}
