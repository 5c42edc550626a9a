/*
 * Fills a three-section table of invite suggestions: section 0 has no rows but keeps a refreshed
 * social invite header, section 1 holds one loading row until setData supplies a list, and section
 * 2 shows one friend request row per entry. getRows and getView both branch on whether the list is
 * null, so the loading row and the data rows never appear together.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.view.FriendRequestRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class FriendListViewAdapter extends TableViewAdapter {
    private Context context;
    private ArrayList<Object> suggestedGroupInvites;
    
    public FriendListViewAdapter(Context aContext, FriendListView neighborListView) {
        context = aContext;
    }
    
    /**
     * Keeps the list reference as given, and passing null returns the table to its loading state.
     * Entries must be StormHashMap instances because getView casts them.
     */
    public void setData(ArrayList<Object> suggestedGroupInvites) {
        this.suggestedGroupInvites = suggestedGroupInvites;
    }
    
    @Override
    protected View getHeader(int section, View convertView, ViewGroup parent) {
        View view;
        
        if (section == 0) {
            SocialInviteViewHeader header;
            
            if (convertView == null) {
                header = new SocialInviteViewHeader(context);
                view = header;
            } else {
                view = convertView;
                header = (SocialInviteViewHeader)view;
            }
            
            header.refresh();
        } else {
            // Sections 1 and 2 get a blank placeholder header, reusing a recycled one when it is
            // passed in.
            view = convertView != null ? convertView : new View(context);
        }
        
        return view;
    }
    
    @Override
    protected boolean showHeaderForEmptySection(int section) {
    	// Section 0 has no rows, and returning true asks for its header anyway.
    	return section == 0;
    }
    
    @Override
    protected int getRows(int section) {
        int rows = 0;
        
        if (section == 0) {
            rows = 0;
        } else if (section == 1) {
            // One loading row while no list is set, and zero once it is, even if the list is
            // empty.
            rows = suggestedGroupInvites == null ? 1 : 0;
        } else {
            rows = suggestedGroupInvites == null ? 0 : suggestedGroupInvites.size();
        }
        
        return rows;
    }
    
    @Override
    protected int getSections() {
        return 3;
    }
    
    @Override
    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        View view = null;
        
        if (section == 1) {
            EmptyRowView emptyRowView;
            
            view = convertView;
            if (view == null) {
                emptyRowView = new EmptyRowView(context);
                emptyRowView.setMessage(R.string.S_BASE_LOADING);
                view = emptyRowView;
            }
        } else if (section == 2) {
            FriendRequestRowView friendRequestRowView;
            
            if (convertView == null) {
                friendRequestRowView = new FriendRequestRowView(context);
                view = friendRequestRowView;
            } else {
                view = convertView;
                friendRequestRowView = (FriendRequestRowView) view;
            }
            
            // The row index is the list position, and section 2 has rows only when the list is
            // set.
            StormHashMap dict = (StormHashMap) suggestedGroupInvites.get(row);
            friendRequestRowView.setup(dict);
        } else {
            view = null;
        }
        
        return view;
    }
}
