package com.belratix.dolphin.view;

/**
 * Told which item the user picked in a list of items.
 */
public interface ItemSelectedProtocol {
    public void itemSelected(int itemId);
}
