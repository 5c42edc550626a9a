/*
 * Both constructors run init, which builds the adapter, attaches it to the list and loads the game
 * context's ensembles at once; later refresh calls reload them.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belratix.app.model.GameContext;
import com.belratix.base.view.Refreshable;

/**
 * The list of ensembles (collections), one EnsembleRowView per ensemble, as the game context
 * holds them.
 */
public class EnsembleListView extends ListView implements Refreshable {
    private EnsembleListViewAdapter adapter;

    public EnsembleListView(Context context) {
        super(context);
        init();
    }

    public EnsembleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The adapter must exist before refresh, which writes to it.
     */
    private void init() {
        adapter = new EnsembleListViewAdapter(getContext(), this);
        setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        // Reads the ensembles afresh on every call, then makes the list redraw.
        adapter.setData(GameContext.instance().ensembles);
        adapter.notifyDataSetChanged();
    }
}
