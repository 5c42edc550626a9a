/*
 * A ListView whose anonymous adapter reads the gameApps field on every call, so setup only swaps
 * that field and notifies the list to redraw; rows are GameAppRowViews, reused when the list hands
 * one back.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.belratix.dolphin.model.GameAppDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the maker's other games, one GameAppRowView per game.
 */
public class GameAppListView extends ListView {
    /**
     * Starts empty, so the list shows no rows until setup.
     */
    private List<GameAppDescription> gameApps = new ArrayList<GameAppDescription>();

    private BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return gameApps.size();
        }

        public Object getItem(int position) {
            return gameApps.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is set up again with this position's game instead of a new row being
            // built.
            GameAppRowView row = convertView != null ? (GameAppRowView) convertView : new GameAppRowView(getContext());
            row.setup(gameApps.get(position));
            return row;
        }
    };

    public GameAppListView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public GameAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    /**
     * A null list shows no games.
     */
    public void setup(List<GameAppDescription> apps) {
        // Keeps the caller's list itself, not a copy.
        gameApps = apps != null ? apps : new ArrayList<GameAppDescription>();
        adapter.notifyDataSetChanged();
    }
}
