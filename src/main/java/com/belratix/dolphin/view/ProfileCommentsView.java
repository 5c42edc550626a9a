package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.StormApi;

import java.util.ArrayList;

/**
 * The comment wall of a profile: the post header and the comments, read from the server.
 */
public class ProfileCommentsView extends FrameLayout implements Refreshable {
    private ProfileCommentsViewAdapter adapter;
    private boolean loaded;
    private String profileId;

    public ProfileCommentsView(Context context, String profileId) {
        super(context);
        this.profileId = profileId;
        S8LayoutInflater.getInflater(context).inflate(R.layout.profile_comments_view, this, true);
        adapter = new ProfileCommentsViewAdapter(context, profileId);
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
    }

    /**
     * Reads the comments the first time; later it only redraws them.
     */
    public void refresh() {
        if (loaded) {
            adapter.notifyDataSetChanged();
        } else {
            hardRefresh();
        }
    }

    /**
     * Reads the comments again, after a post or a deletion. Until they arrive the wall shows its
     * loading row.
     */
    @SuppressWarnings("unchecked")
    public void hardRefresh() {
        loaded = true;
        adapter.setcommentList(null);
        adapter.notifyDataSetChanged();
        StormApi.instance().getComments(profileId, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {
                adapter.setcommentList((ArrayList<StormHashMap>) result.getArray("comments", new ArrayList<StormHashMap>()));
                adapter.notifyDataSetChanged();
            }
        });
    }
}
