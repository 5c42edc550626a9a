package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.NeighborRowViewBase;

/**
 * A row of the neighbor list of this app; NeighborRowViewBase holds its behaviour.
 */
public class NeighborRowView extends NeighborRowViewBase {
    public NeighborRowView(Context context) {
        super(context);
    }
}
