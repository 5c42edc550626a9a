package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;

/**
 * The suggestion a first tap leaves on a cell: the mode it suggests (sell, plow, plant, place...)
 * and the cell, possibly a phantom one, that a second tap confirms it on. Mode 0 means none.
 */
public class ConfirmModel
{
    private static ConfirmModel instance;

    public Cell attachedCell;
    protected int suggestedMode;

    public static ConfirmModel instance()
    {
        if (instance == null) {
            instance = new ConfirmModel();
        }
        return instance;
    }

    public Cell getAttachedCell()
    {
        return attachedCell;
    }

    public void setAttachedCell(Cell cell)
    {
        attachedCell = cell;
    }

    public int getSuggestedMode()
    {
        return suggestedMode;
    }

    public void setSuggestedMode(int mode)
    {
        suggestedMode = mode;
    }

    public void removeSuggestion()
    {
        suggestedMode = 0;
        attachedCell = null;
    }

    /**
     * Back to no suggestion, as on login and when the game returns to its default state.
     */
    public void reset()
    {
        removeSuggestion();
    }
}
