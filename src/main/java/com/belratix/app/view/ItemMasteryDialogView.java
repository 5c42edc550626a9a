package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemMasteryDialogViewBase;

/**
 * The mastery rank-up dialog of this app; ItemMasteryDialogViewBase holds its behaviour.
 */
public class ItemMasteryDialogView extends ItemMasteryDialogViewBase {
    public ItemMasteryDialogView(Context context, UserItemMastery userItemMastery, ItemMastery itemMastery) {
        super(context, userItemMastery, itemMastery);
    }
}
