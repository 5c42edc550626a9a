package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRequestRowViewBase;

/**
 * A row of the neighbor invites of this app; NeighborRequestRowViewBase holds its behaviour.
 */
public class NeighborRequestRowView extends NeighborRequestRowViewBase {
    public NeighborRequestRowView(Context context) {
        super(context);
    }
}
