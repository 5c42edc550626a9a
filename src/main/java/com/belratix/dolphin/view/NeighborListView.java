package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;

/**
 * The neighbors tab of the social page: pending neighbor requests, then the neighbors, which the
 * edit button of the list header lets the user remove.
 */
public class NeighborListView extends FrameLayout implements Refreshable {
    private NeighborListViewAdapter adapter;
    private boolean editing;

    public NeighborListView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.neighbor_list_view, this, true);
        adapter = new NeighborListViewAdapter(context, this);
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
    }

    public boolean getEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        adapter.setEditing(editing);
    }

    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the neighbors and requests the game context holds now.
     */
    public void refresh() {
        GameContext gc = GameContext.instance();
        adapter.setData(gc.groupMembers, gc.groupInvites);
        reloadData();
    }
}
