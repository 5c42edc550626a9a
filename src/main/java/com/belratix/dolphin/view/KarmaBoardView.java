package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;

/**
 * The community tab of the social page: the players by karma, with cross-promotion rows among
 * them.
 */
public class KarmaBoardView extends FrameLayout implements Refreshable {
    private KarmaBoardViewAdapter adapter;

    public KarmaBoardView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.karma_board_view, this, true);
        adapter = new KarmaBoardViewAdapter(context);
        ((ListView) findViewById(R.id.table_view)).setAdapter(adapter);
    }

    /**
     * Shows the karma list the game context holds now.
     */
    public void refresh() {
        adapter.setKarmaList(GameContext.instance().karmaList);
        adapter.notifyDataSetChanged();
    }
}
