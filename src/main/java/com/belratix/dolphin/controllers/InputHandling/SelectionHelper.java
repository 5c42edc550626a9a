package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Where a tap on the board goes: to the avatar, citizen or cell under it, through the selection
 * handler the game's managerDelegate picks for the board shown. It also queues actions and keeps
 * the cell and point of a tap that opened the market, to replay it once an item is chosen.
 */
public class SelectionHelper
{
    private static SelectionHelper instance;

    public SelectionManagerDelegate managerDelegate;
    public Cell cachedCellForMarket;
    protected Vertex cachedPointForMarket;

    public static SelectionHelper instance()
    {
        if (instance == null) {
            instance = new SelectionHelper();
        }
        return instance;
    }

    public void addToQueueAction(int action, Vertex point, int itemId)
    {
        ActionQueue.instance().enqueueWrapper(ActionWrapper.wrapperWithAction(action, point, itemId));
    }

    /**
     * The placement strategy older games passed along is no longer used.
     */
    public void addToQueueAction(int action, Vertex point, int itemId, String deprecatedStrategy)
    {
        addToQueueAction(action, point, itemId);
    }

    public void setCachedPointForMarket(Vertex point)
    {
        cachedPointForMarket = point;
    }

    /**
     * The item a phantom cell shows where a tap on empty ground suggests placing: the current item.
     */
    public int getSuggestedCursorId()
    {
        return CallCenter.getGameActivity().getCurrentItemId();
    }

    /**
     * Hands the tap that opened the market to the selection handler again, now that an item is
     * chosen, and forgets it.
     */
    public void marketReplayTouch()
    {
        SelectionHandlerDelegate handler = managerDelegate.selectionHandler();
        if (cachedPointForMarket != null && handler != null) {
            handler.tappedCell(cachedCellForMarket, cachedPointForMarket, cachedPointForMarket, false);
        }
        cancelMarketReplay();
    }

    public void cancelMarketReplay()
    {
        cachedCellForMarket = null;
        cachedPointForMarket = null;
    }

    /**
     * A tap at a screen point (GameInputHandlerBase). In order: an avatar, a citizen, then the cell
     * under the finger (or none). While a citizen is being placed the tapped cell receives it. A
     * tap on the cell ConfirmModel holds a suggestion for confirms it; any other tap drops the
     * suggestion, selects the cell and goes to the handler as a plain tap.
     */
    public void tappedAtScreenPoint(CGPoint screenPoint)
    {
        SelectionHandlerDelegate handler = managerDelegate.selectionHandler();
        if (handler == null) {
            return;
        }
        GameController gameController = GameController.instance();
        AvatarBase avatar = gameController.avatarAtPoint(screenPoint);
        if (avatar != null) {
            handler.tappedAvatar(avatar);
            return;
        }
        Citizen citizen = gameController.citizenAtPoint(screenPoint);
        if (citizen != null) {
            handler.tappedCitizen(citizen);
            return;
        }

        Cell cell = BoardManager.selectAtScreenPoint(screenPoint);
        Vertex gridPoint = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
        Vertex point = cell != null ? cell.getPoint() : gridPoint;
        GameActivity gameActivity = CallCenter.getGameActivity();
        if (gameActivity.placingCitizen) {
            if (cell != null) {
                gameActivity.placeCitizenToCell(cell);
            }
            return;
        }

        ConfirmModel confirm = ConfirmModel.instance();
        if (confirm.getSuggestedMode() != 0) {
            if (cell != null && cell == confirm.getAttachedCell()) {
                if (handler.confirmTappedCell(cell, point, gridPoint)) {
                    gameController.setSelectedCell(cell);
                }
                return;
            }
            confirm.removeSuggestion();
            if (TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().tapThatDidNotConfirm(point);
            }
        }

        // Phantom cells (items still being placed) are never selected.
        if (cell == null || !cell.phantom) {
            gameController.setSelectedCell(cell);
            if (cell != null) {
                gameController.playTapSoundIfNeeded(cell);
            }
        }
        handler.tappedCell(cell, point, gridPoint, false);
    }
}
