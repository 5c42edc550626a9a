package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.ItemModifyViewBase;

/**
 * The rotate and store panel over a cell of this app; ItemModifyViewBase holds its behaviour.
 */
public class ItemModifyView extends ItemModifyViewBase {
    public ItemModifyView(Context context) {
        super(context);
    }

    /** A habitat holding dragons can't be stored, as it can't be sold. */
    @Override
    public boolean canStoreCell() {
        return super.canStoreCell()
            && !(cell.getItem().isHabitat() && cell.citizens != null && cell.citizens.size() > 0);
    }
}
