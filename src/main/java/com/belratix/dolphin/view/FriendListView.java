package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;

/**
 * The invite tab of the social page: the ways to invite friends, then the players suggested as
 * neighbors.
 */
public class FriendListView extends FrameLayout implements Refreshable {
    private FriendListViewAdapter adapter;

    public FriendListView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.friends_list_view, this, true);
        adapter = new FriendListViewAdapter(context, this);
        ((ListView) findViewById(R.id.friends_list_table)).setAdapter(adapter);
    }

    /**
     * Shows the suggestions the game context holds now; the header redraws with the list.
     */
    public void refresh() {
        adapter.setData(GameContext.instance().suggestedGroupInvites);
        adapter.notifyDataSetChanged();
    }
}
