package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.controllers.helpers.ActionWrapper;

/**
 * The game's side of selection (SelectionHelper.managerDelegate): which handler takes taps on the
 * board shown, and how a queued action sounds and is carried out.
 */
public interface SelectionManagerDelegate
{
    /**
     * Null when taps must not reach the board, e.g. while a screenshot is taken.
     */
    public SelectionHandlerDelegate selectionHandler();

    public void playActionSound(ActionWrapper wrapper);

    public void performAction(ActionWrapper wrapper);
}
