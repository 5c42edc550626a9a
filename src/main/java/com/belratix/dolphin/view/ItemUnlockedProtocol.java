package com.belratix.dolphin.view;

import com.belratix.app.model.Item;

/**
 * Told when an item was unlocked early (UnlockDialogView), so that it can redraw the item.
 */
public interface ItemUnlockedProtocol {
    public void itemWasUnlocked(Item item);
}
