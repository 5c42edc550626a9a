package com.belratix.app.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.creature.view.CreatureItemDetailsView;

/**
 * The label over the selected cell of this app; CreatureItemDetailsView holds its behaviour.
 */
public class ItemDetailsView extends CreatureItemDetailsView {
    public ItemDetailsView(Context context) {
        super(context);
        // CreatureItemDetailsView.updatePosition centres the view on the cell by the width and
        // height of its layout params, so they hold its size in pixels rather than WRAP_CONTENT.
        float scale = getResources().getDisplayMetrics().density;
        setLayoutParams(new RelativeLayout.LayoutParams((int) (getLayoutWidth() * scale), (int) (getLayoutHeight() * scale)));
    }
}
