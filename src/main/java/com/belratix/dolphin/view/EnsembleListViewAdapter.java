/*
 * Feeds ensemble rows to a list, with one status row while data is loading (null) or empty.
 * setData replaces the list. getItemViewType keeps the three row kinds apart, so getView can reuse
 * a recycled view of the same kind without setting up status rows again.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.app.R;
import com.belratix.dolphin.model.Ensemble;

import java.util.ArrayList;

class EnsembleListViewAdapter extends BaseAdapter {
    private Context context;
    private EnsembleListView ensembleListView;

    private ArrayList<Ensemble> ensembles;

    public EnsembleListViewAdapter(Context context, EnsembleListView ensembleListView) {
        this.context = context;
        this.ensembleListView = ensembleListView;
    }

    public void setData(ArrayList<Ensemble> data) {
        // The list is held as given, and nothing here tells the list view it changed, so callers
        // must call notifyDataSetChanged themselves.
        ensembles = data;
    }

    @Override
    public int getCount() {
        // Both the loading state (null) and the empty state report one status row.
        return ensembles == null || ensembles.isEmpty() ? 1 : ensembles.size();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading row, 1 the empty row and 2 an ensemble row. A recycled view always
        // matches its type, and the casts in getView rely on that.
        return ensembles == null ? 0 : ensembles.isEmpty() ? 1 : 2;
    }

    @Override
    public Object getItem(int position) {
        return ensembles == null || ensembles.isEmpty() ? null : ensembles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // Status message
        if (ensembles == null) {
            if (convertView == null) {
                rowView = new EmptyRowView(context);
                ((EmptyRowView) rowView).setMessage(R.string.S_BASE_LOADING);
            } else {
                // A recycled type-0 view is already a loading row, so its message need not be set
                // again.
                rowView = convertView;
            }
        } else if (ensembles.size() <= 0) {
            if (convertView == null) {
                rowView = new EmptyRowView(context);
                ((EmptyRowView) rowView).setMessage(R.string.S_BASE_ERROR_LIST_DOES_NOT_EXIST);
            } else {
                rowView = convertView;
            }
        } else {
            Ensemble ensemble = ensembles.get(position);

            EnsembleRowView compoundView;
            if (convertView == null) {
                rowView = (compoundView = new EnsembleRowView(context));
            } else {
                rowView = (compoundView = (EnsembleRowView) convertView);
            }

            compoundView.setup(ensemble);
        }
        return rowView;
    }
}
