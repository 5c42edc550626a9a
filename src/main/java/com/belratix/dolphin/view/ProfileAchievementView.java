/*
 * Lists the achievements held in GameContext in a ListView. refresh() copies them out, sorts them
 * by ascending type and notifies the anonymous adapter, which reads the achievements field on
 * every call and so shows whatever list refresh() last put there.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.dolphin.model.Achievement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The achievements tab of the profile: one row per achievement, in the order of their types.
 */
public class ProfileAchievementView extends FrameLayout implements Refreshable {
    /**
     * Each refresh swaps in a new list rather than clearing this one. Until the first refresh the
     * list is empty and shows no rows.
     */
    private ArrayList<Achievement> achievements = new ArrayList<Achievement>();

    /**
     * Every method reads the achievements field at call time, so the adapter follows the list
     * refresh() swaps in once it is notified.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return achievements.size();
        }

        public Object getItem(int position) {
            return achievements.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is cast straight to AchievementRowView, which holds because this
            // adapter only ever returns rows of that type. Its content is then rewritten for the
            // new position.
            AchievementRowView row = convertView != null ? (AchievementRowView) convertView : new AchievementRowView(getContext());
            row.setWithAchievement(achievements.get(position));
            return row;
        }
    };

    public ProfileAchievementView(Context context, String profileId) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.profile_achievement_view, this, true);
        ((ListView) findViewById(R.id.achievement_table)).setAdapter(adapter);
    }

    public void refresh() {
        // Copying the map's values lets the sort reorder this list without touching GameContext's
        // map.
        achievements = new ArrayList<Achievement>(GameContext.instance().achievements.values());
        Collections.sort(achievements, new Comparator<Achievement>() {
            public int compare(Achievement a, Achievement b) {
                // Comparing type 3 with type 5 gives -2, so lower types come first.
                return a.type() - b.type();
            }
        });
        // Without this, the ListView keeps its row count and rows from the previous list.
        adapter.notifyDataSetChanged();
    }
}
