/*
 * Feeds the karma board list, where position 0 always holds a message row and positions 1 onward
 * show list entries, each a promotion row or a karma row. While the list is null, the only row
 * shows a loading message. An empty list shows a missing-list message, and a filled list puts a
 * prompt to visit others above its entries. Data changes go through setKarmaList, which caches the
 * list size that getItemViewType and getView use to pick the row kind.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.R;
import com.belratix.app.view.KarmaRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.dolphin.promotion.view.PromotionAdSocialRowView;

import java.util.ArrayList;

/**
 * The adapter for the karmaBoard list view. 
 *
 */
class KarmaBoardViewAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<Object> karmaList; // either StormHashMap or PromotionAdSocialRow
    /**
     * Size taken when the list is set: -1 means no list yet, and 0 means an empty list.
     */
    private int karmaListSize;
    
    private static final int ITEM_VIEW_TYPE_EMPTY_ROW    = 0;
    private static final int ITEM_VIEW_TYPE_KARMA_ROW    = 1;
    private static final int NUM_ITEM_VIEW_TYPE          = 2;
    
    public KarmaBoardViewAdapter(Context _context) {
        super();
        context = _context;
        // Starts in the loading state until setKarmaList supplies a list.
        karmaListSize = -1;
    }
    
    public void setKarmaList(ArrayList<Object> _karmaList) {
        karmaList = _karmaList;
        if (karmaList != null) {
            karmaListSize = karmaList.size();
        } else {
            karmaListSize = -1;
        }
    }
    
    @Override
    public int getCount() {
        // One extra row for the leading message: 3 entries give a count of 4, and no list gives 1.
        return karmaList != null ? karmaList.size()+1 : 1;
    }
    
    @Override
    public int getViewTypeCount() {
        return NUM_ITEM_VIEW_TYPE;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the message row; promotion and karma rows share type 1, so getView checks the
        // class of a recycled view.
        int type = ITEM_VIEW_TYPE_EMPTY_ROW;
        if (karmaListSize > 0) {
            if (0 != position) {
                type = ITEM_VIEW_TYPE_KARMA_ROW;
            }
        }
        return type;
    }
    
    @Override
    public Object getItem(int position) {
        Object retval = null;
        // Entries are shifted by one row, so position 2 maps to index 1; position 0 yields null.
        if (position >= 1 && karmaList != null) {
            retval = karmaList.get(position - 1);
        }
        return retval;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = null;
        // Recycled views here are cast straight to EmptyRowView, relying on type-0 views only ever
        // being message rows.
        if (karmaListSize <= 0) {
            EmptyRowView view;
            if (null == convertView) {
                view = new EmptyRowView(context);
            } else {
                view = (EmptyRowView) convertView;
            }
            if (karmaList == null) {
                view.setMessage(R.string.S_BASE_LOADING);
            } else {
                view.setMessage(R.string.S_BASE_ERROR_LIST_DOES_NOT_EXIST);
            }
            retval= view;
        } else if (0 == position) {
            EmptyRowView view;
            if (null == convertView) {
                view = new EmptyRowView(context);
            } else {
                view = (EmptyRowView) convertView;
            }
            // With data present, row 0 becomes a prompt above the entries instead of a status
            // message.
            view.setMessage(R.string.S_WATER_VISIT_OTHERS);
            retval= view;
        } else {
            Object rowData = karmaList.get(position-1);
            if (rowData instanceof PromotionAdSocialRow) {
                PromotionAdSocialRowView pasrv;
                // A recycled type-1 view may be a karma row, so it is replaced unless it is
                // already a promotion view.
                if (null == convertView || !(convertView instanceof PromotionAdSocialRowView)) {
                    pasrv = new PromotionAdSocialRowView(context);
                } else {
                    pasrv = (PromotionAdSocialRowView) convertView;
                }
                pasrv.setupWithObject((PromotionAdSocialRow) rowData);
                retval= pasrv;
            } else {
                KarmaRowView karmaRowView;
            
                if (null == convertView || !(convertView instanceof KarmaRowView)) {
                    karmaRowView = new KarmaRowView(context);
                } else {
                    karmaRowView = (KarmaRowView)convertView;
                }
            
                // for non-promotion rows, rowData is a StormHashMap
                karmaRowView.setWithKarmaItem((StormHashMap) rowData);
                retval= karmaRowView;
            }
        }
        return retval;
    }

}
