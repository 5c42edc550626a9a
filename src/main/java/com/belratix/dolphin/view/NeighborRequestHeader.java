package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;

/**
 * Header over the pending neighbor requests of the neighbor list.
 */
public class NeighborRequestHeader extends RelativeLayout {
    public NeighborRequestHeader(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.neighbor_request_header, this, true);
        setClickable(true);
    }
}
