package com.belratix.app.controllers.InputHandling;

import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The cell that follows the player's finger while an item is placed or moved: a phantom cell for
 * an item not yet on the board, or the board's own cell while it is moved. A moved cell changes
 * its place on the board only when the move is done; until then the cursor remembers where it
 * came from and which item it held, to record the move or to put it back.
 */
public class Cursor extends DriveModel {
    private static Cursor instance;

    private Cell attachedCell;
    // Where the carried cell was taken up, in server units.
    private int originalCellX;
    private int originalCellZ;
    public int originalCellItemId;
    private boolean allowedOutside;

    public static Cursor instance() {
        if (instance == null) {
            instance = new Cursor();
        }
        return instance;
    }

    public Cell getAttachedCell() {
        return attachedCell;
    }

    /**
     * Takes up cell, or lets go with null. A cell outside the allowed board is not taken up unless
     * that is allowed. Taking up the cell already carried keeps its original place and item, so a
     * rotation on the way is still undone by cancelMovingCell. The carried cell is drawn above
     * everything else (CURSOR_ITEM_LAYER).
     */
    public void setAttachedCell(Cell cell) {
        if (cell != null && !allowedOutside
                && !BoardManager.instance().insideAllowedBoardWithItem(cell.getItem(), cell.getPoint())) {
            return;
        }
        Cell oldCell = attachedCell;
        attachedCell = cell;
        if (oldCell != null && oldCell != cell) {
            // A phantom exists only while carried; a board cell goes back to its layer.
            if (oldCell.phantom) {
                oldCell.clearAssociatedView();
            } else {
                setLayer(oldCell, BillboardPrimitive.ZERO_LAYER);
            }
        }
        if (cell != null) {
            if (cell != oldCell) {
                rememberOriginal(cell);
            }
            setLayer(cell, BillboardPrimitive.CURSOR_ITEM_LAYER);
        }
        refreshView();
    }

    /**
     * A cell of the home board has no view while a foreign one is shown.
     */
    private static void setLayer(Cell cell, int layer) {
        cell.refreshView();
        DriveStar view = cell.associatedView();
        if (view != null) {
            view.setOverrideLayer(layer);
        }
    }

    public void setAllowedOutside(boolean allowed) {
        allowedOutside = allowed;
    }

    public Vertex originalCellPosition() {
        return Vertex.serverPointToVertex(originalCellX, originalCellZ);
    }

    /**
     * Moves the carried cell to point as the finger drags it, snapped to the grid of its item.
     * Outside the allowed board it stays where it is unless that is allowed.
     */
    public void moveAttachedCellToPoint(Vertex point) {
        if (attachedCell == null) {
            return;
        }
        Vertex newPoint = Cell.cellSnappedToGrid(Vertex.make(point), attachedCell.itemId).getPoint();
        if (!allowedOutside && !BoardManager.instance().insideAllowedBoardWithItem(attachedCell.getItem(), newPoint)) {
            return;
        }
        if (!newPoint.equals(attachedCell.getPoint())) {
            attachedCell.setPoint(newPoint);
            attachedCell.refreshView();
            refreshView();
        }
    }

    /**
     * Whether the carried cell may be put down where it is: a phantom where the action of the
     * current mode can be carried out, a moved cell where its item fits beside the others.
     */
    public boolean cursorValidAtCurrentPoint() {
        if (attachedCell == null) {
            return false;
        }
        if (attachedCell.phantom) {
            int action = ActionTransitions.getActionForMode(CallCenter.getGameActivity().mode);
            return ActionTransitions.isValidAction(ActionWrapper.wrapperWithAction(action, attachedCell.getPoint(), attachedCell.itemId));
        }
        return attachedCell.canMove() && BoardManager.instance().canOccupyCell(attachedCell.getPoint(), attachedCell.itemId, attachedCell);
    }

    /**
     * Puts the moved cell down where it is now. The cell goes back to its original place and item
     * first, so BoardManager records the move from there; where it doesn't fit, it stays back
     * there. The cell stays carried, and its new place is the one a later cancel returns to.
     */
    public void doneMovingCell() {
        Cell cell = attachedCell;
        if (cell == null || cell.phantom) {
            return;
        }
        Vertex newPoint = cell.getPoint();
        int newItemId = cell.itemId;
        restoreOriginal(cell);
        BoardManager.instance().moveCell(cell, newPoint, newItemId != originalCellItemId ? newItemId : 0);
        rememberOriginal(cell);
        cell.refreshView();
        refreshView();
    }

    /**
     * Returns a moved cell to the place and item it had when it was taken up.
     */
    public void cancelMovingCell() {
        Cell cell = attachedCell;
        if (cell == null || cell.phantom) {
            return;
        }
        restoreOriginal(cell);
        cell.refreshView();
        refreshView();
    }

    private void rememberOriginal(Cell cell) {
        originalCellX = cell.x;
        originalCellZ = cell.z;
        originalCellItemId = cell.itemId;
    }

    private void restoreOriginal(Cell cell) {
        cell.x = originalCellX;
        cell.z = originalCellZ;
        cell.setItemId(originalCellItemId);
    }
}
