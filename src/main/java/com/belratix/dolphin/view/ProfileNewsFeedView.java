/*
 * Shows a profile's news tab as a ListView. Its rows come from a NewsFeedListViewAdapter built for
 * the given profile id, and refresh() hands all reloading to that adapter.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;

/**
 * The news tab of a profile: pending gifts, part requests and the news feed.
 */
public class ProfileNewsFeedView extends FrameLayout implements Refreshable {
    private NewsFeedListViewAdapter adapter;

    public ProfileNewsFeedView(Context context, String profileId) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.profile_newsfeed_view, this, true);
        adapter = new NewsFeedListViewAdapter(context, profileId);
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
    }

    /**
     * This view keeps no data of its own; whatever the adapter loads is what the list shows.
     */
    public void refresh() {
        adapter.refresh();
    }
}
