package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Turns taps on a board into game actions. point is the tapped cell's point (the world point when
 * no cell was hit), gridPoint the world point under the finger snapped to the grid.
 */
public interface SelectionHandlerDelegate
{
    public void tappedAvatar(AvatarBase avatar);

    public void tappedCitizen(Citizen citizen);

    /**
     * A tap on the cell ConfirmModel suggested a mode for; true when the cell's actions should show.
     */
    public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint);

    public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap);

    public boolean isActionValidOnCell(int action, Cell cell);

    /**
     * The mode a tap at point suggests under the current mode, 0 for none.
     */
    public int suggestedModeAtPoint(Vertex point, int mode);
}
