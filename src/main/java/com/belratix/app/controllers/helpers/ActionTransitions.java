package com.belratix.app.controllers.helpers;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Which action a tap performs in each game mode, and whether an action can be carried out where
 * it points. The actions themselves are carried out by the selection manager of the game
 * (SelectionHelper.managerDelegate), the checks on cells by its handler for the board on screen.
 *
 * Actions: 2 plant on a plot, 3 harvest or collect, 4 show the actions of a building, 5 start a
 * contract, 6 prepare, 7 place a new item, 8 plow or clear, 10 place from storage, 11 speed up,
 * 12 water, 23 place a new item as mode 23 does.
 */
public class ActionTransitions {

    /**
     * Modes without an action (0, the move, sell and menu modes) answer 0: a tap there asks the
     * handler for a suggestion instead.
     */
    public static int getActionForMode(int mode) {
        switch (mode) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 9:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 16:
                return 5;
            case 23:
                return 23;
            default:
                return 0;
        }
    }

    /**
     * The action a tap at point performs in mode. Placing actions (7, 23, 10, and 8 on empty
     * ground) are answered even where they can't be carried out, so the phantom cell still follows
     * the tap and shows it; any other action only where it is valid, else 0.
     */
    public static int actionAtPoint(Vertex point, int mode) {
        int action = getActionForMode(mode);
        if (action == 0 || action == 7 || action == 23 || action == 10) {
            return action;
        }
        if (action == 8 && Board.currentBoard().getCell(point) == null) {
            return action;
        }
        ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, point, ActionQueue.instance().getQueuedItemId(point));
        return isValidAction(wrapper) ? action : 0;
    }

    public static int suggestedModeAtPoint(Vertex point, int mode) {
        SelectionHandlerDelegate handler = selectionHandler();
        return handler == null ? 0 : handler.suggestedModeAtPoint(point, mode);
    }

    public static Cell getTargetCellForWrapper(ActionWrapper wrapper) {
        return Board.currentBoard().getCell(wrapper.getTargetPoint());
    }

    /**
     * New items need their whole footprint free and must be affordable or in storage; any other
     * action needs a cell the handler allows it on. Without a handler (a screenshot is being
     * taken) nothing is valid.
     */
    public static boolean isValidAction(ActionWrapper wrapper) {
        SelectionHandlerDelegate handler = selectionHandler();
        if (handler == null) {
            return false;
        }
        Vertex point = wrapper.getTargetPoint();
        Cell cell = getTargetCellForWrapper(wrapper);
        BoardManager boardManager = BoardManager.instance();
        switch (wrapper.action) {
            case 7:
            case 23:
                return handler.isActionValidOnCell(wrapper.action, cell)
                        && boardManager.canOccupyCell(point, wrapper.itemId, null)
                        && boardManager.canAddCell(point, wrapper.itemId);
            case 10:
                return handler.isActionValidOnCell(wrapper.action, cell) && boardManager.canUnstoreAtPoint(point, wrapper.itemId);
            case 8:
                // Plowing empty ground adds a plot (item 2).
                if (cell == null) {
                    return boardManager.canAddCell(point, 2);
                }
                break;
            case 2:
                return cell != null && handler.isActionValidOnCell(2, cell) && boardManager.canUpdateCell(cell, wrapper.itemId);
            case 5:
                return cell != null && handler.isActionValidOnCell(5, cell) && boardManager.canStartContractCell(cell, wrapper.itemId);
            default:
                break;
        }
        return cell != null && handler.isActionValidOnCell(wrapper.action, cell);
    }

    public static void performAction(ActionWrapper wrapper) {
        SelectionHelper.instance().managerDelegate.performAction(wrapper);
    }

    public static void playActionSound(ActionWrapper wrapper) {
        SelectionHelper.instance().managerDelegate.playActionSound(wrapper);
    }

    private static SelectionHandlerDelegate selectionHandler() {
        return SelectionHelper.instance().managerDelegate.selectionHandler();
    }
}
