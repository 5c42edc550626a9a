package com.belratix.base.view;

/**
 * A view or page that redraws itself from the current game state.
 */
public interface Refreshable {
    public void refresh();
}
