/*
 * Handles taps on another player's board, where action 12 is the one action used, tied to cells
 * that can be watered. instance() creates one shared handler on first use and returns it
 * afterwards. tappedCell queues any nonzero action from ActionTransitions directly. With no
 * action, a suggested mode of 12 queues a watering when the foreign profile has water and the cell
 * is in the controller's waterable set. Other cases only show info messages to players below level
 * 10, and citizen taps and confirm taps do nothing beyond clearing a suggestion.
 */
package com.belratix.creature.controllers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;

public class CreatureForeignSelectionHandler extends SelectionHandlerBase {
    private static CreatureForeignSelectionHandler instance = null;
    
    public static CreatureForeignSelectionHandler instance()
    {
        if (instance == null) {
            instance = new CreatureForeignSelectionHandler();
        }
        return instance;
    }

    public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint)
    {
        // Clears the pending suggestion and returns false, so this handler never confirms a tap.
        ConfirmModel.instance().removeSuggestion();

        return false;
    }

    public void tappedCitizen(Citizen citizen)
    {

    }
    
    public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap)
    {
    	GameActivity gvc = CallCenter.getGameActivity();
    	
    	GameContext gcontext = GameContext.instance();
    	
        // An action of 0 means no direct action here, so the suggested mode decides what happens
        // next.
        int action = ActionTransitions.actionAtPoint(point, gvc.mode);
        int suggestedMode;

        if (action == 0) {
            suggestedMode = ActionTransitions.suggestedModeAtPoint(point, gvc.mode);

            if (suggestedMode == 12) {
                if (cell != null && cell.canWater()) {
                	// If water in your system is 0, we don't let you do it 
                  if (gcontext.foreignProfileInfo != null && gcontext.foreignProfileInfo.water > 0 && GameController.instance().waterableCells.contains(cell)) { // Foreign
  					  // All three checks must pass before queueing: a profile is present, its
  					  // water is above zero, and the cell is in waterableCells. Otherwise the tap
  					  // does nothing.
  					  SelectionHelper.instance().addToQueueAction(12, point, gvc.getCurrentItemId());
  			      }
                }
            } else {
              // This branch runs for any suggested mode other than 12. Messages appear only below
              // level 10 when the foreign profile has water: one for a waterable cell, another for
              // a dead one, and none otherwise.
              if ((gcontext.userInfo.getLevel()) < 10) {
                if (gcontext.foreignProfileInfo != null && gcontext.foreignProfileInfo.water > 0) {
                  if (cell != null) {
                    if (cell.isWaterable()) {
                      gvc.showInfoMessage(AppBase.instance().getResources().getString(R.string.S_WATER_CLEANED_ALREADY, cell.getItem().name), 1, 2);
                    } else if (cell.isDead()) {
                  	  gvc.showInfoMessage(AppBase.instance().getResources().getString(R.string.S_BASE_ERROR_WITHERED_ITEM_CANNOT_BE_WATERED, cell.getItem().name), 1, 2);
                    }
                  }
                }
              }
            }
        } else {
            SelectionHelper.instance().addToQueueAction(action, point, gvc.getCurrentItemId());
        }
    }

    public boolean isActionValidOnCell(int action, Cell cell)
    {
        // Only action 12 can be valid, and then only if BoardManager allows watering the cell; any
        // other action returns false.
        boolean valid = false;
        switch (action) {
            case 12 :
                valid = BoardManager.instance().canWaterCell(cell);
                break;
        }
        return valid;

    }

    public int suggestedModeAtPoint(Vertex point, int mode)
    {
        Board board = Board.currentBoard();

        Cell cell = board.getCell(point);
        // A point with no cell, or a cell that cannot be watered, yields 0.
        if (cell != null && cell.canWater()) {
            return 12;
        }

        return 0;
    }

}
