/*
 * Turns taps on the player's own board into game actions. tappedCell finds the action for the
 * current mode at the tapped point. It then does one of three things: attaches a phantom cell to
 * the cursor, stores a suggested mode and cell on ConfirmModel, or queues an action directly.
 * confirmTappedCell reads whatever suggestion ConfirmModel holds, carries it out (queueing,
 * selling, opening the market or unstoring) and clears it for the modes it handles.
 * suggestedModeAtPoint picks a suggestion by testing isActionValidOnCell in a fixed priority
 * order. State is shared through singletons: the confirm model, cursor, selection helper and game
 * activity.
 */
package com.belratix.creature.controllers;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.WallFeatureManager;

public class CreatureSelectionHandler extends SelectionHandlerBase {

    /**
     * Created on the first call to instance() and reused for every later call.
     */
    private static CreatureSelectionHandler instance = null;

    public static CreatureSelectionHandler instance() {
        if (instance == null) {
            instance = new CreatureSelectionHandler();
        }
        return instance;
    }

    /**********************************************
     *  
     *            COMMON SELECTION HANDLER INTERFACE METHODS
     *  
     **********************************************/

    /******************************
     *  Tapping Events
     ******************************/
    @Override
    public void tappedAvatar(AvatarBase avatar) {
        avatar.tapped();
    }

    @Override
    public void tappedCitizen(Citizen citizen) {
        citizen.tapped();
    }

    /**
     * Returns whether the caller should show the cell's actions. The result is false for suggested
     * modes 7, 6, 23, 8, 1 and 9, which are acted on here. It is true for mode 5, for any other
     * nonzero mode (which becomes the activity mode), and for 0.
     */
    @Override
    public boolean confirmTappedCell(Cell cell, Vertex point, Vertex gridPoint) {
        GameActivity gameActivity = CallCenter.getGameActivity();
        ConfirmModel confirm = ConfirmModel.instance();
        GameContext gameContext = GameContext.instance();
        Cursor cursor = Cursor.instance();
        SelectionHelper selectionHelper = SelectionHelper.instance();
        boolean showActions = false;
        int suggestedMode = confirm.getSuggestedMode();
        // Edit mode is left first when the activity is in mode 16 or 11, so the steps below run
        // outside it.
        if (gameActivity.mode == 16 || gameActivity.mode == 11) {
            // end the editing mode
            gameActivity.exitEditMode(null);
        }

        // The matching action is queued with the current item id. The mode is only set when it
        // differs, and the cursor's attached cell is dropped so no phantom stays on screen.
        if (suggestedMode == 7 || suggestedMode == 6 || suggestedMode == 23) {
            selectionHelper.addToQueueAction(ActionTransitions.getActionForMode(suggestedMode), point, gameActivity.getCurrentItemId());
            if (gameActivity.mode != suggestedMode) {
                gameActivity.setMode(suggestedMode);
            }
            confirm.removeSuggestion();
            cursor.setAttachedCell(null);
            showActions = false;
        } else if (suggestedMode == 8) {
            gameActivity.sellCell(cell);
            confirm.removeSuggestion();
            showActions = false;
        } else if (suggestedMode == 1) {
            // The cell and point are stored on the selection helper before the market opens.
            selectionHelper.cachedCellForMarket = cell;
            selectionHelper.setCachedPointForMarket(point);
            gameActivity.showMarketFromPlowed();
            confirm.removeSuggestion();
            showActions = false;
        } else if (suggestedMode == 9) {
            // Action 10 runs at once instead of being queued. The current item is then looked up
            // in stored items by its id as a string key. When the entry is missing or its count is
            // 0, the activity switches to mode 10, hides the storage button and reports that none
            // are left.
            ActionTransitions.performAction(ActionWrapper.wrapperWithAction(10, point, gameActivity.getCurrentItemId()));
            confirm.removeSuggestion();
            cursor.setAttachedCell(null);
            UserItem userItem = gameContext.storedItems().get(String.valueOf(gameActivity.getCurrentItemId()));
            if (userItem == null || userItem.count == 0) {
                gameActivity.setMode(10);
                gameActivity.displayStateHideStorageItemButton();
                gameActivity.showInfoMessage(CallCenter.getGameActivity().getString(R.string.S_BASE_NONE_IN_INVENTORY), 0, 2);
            }
            showActions = false;
        } else {
            if (suggestedMode == 5) {
                // The action is queued only when BoardManager allows preparing the cell, and it
                // uses the cell's own item id rather than the current item. Actions are shown
                // either way.
                if (BoardManager.instance().canPrepareCell(cell)) {
                    selectionHelper.addToQueueAction(ActionTransitions.getActionForMode(suggestedMode), point, cell.itemId);
                }
                showActions = true;
            } else if (suggestedMode != 0) {
                gameActivity.setMode(suggestedMode);
                showActions = true;
            } else {
                showActions = true;
            }
        }

        return (showActions);
    }

    /**
     * Does nothing for a null cell. Otherwise the action derived from the tapped point and current
     * mode chooses one of three paths: placement preview, suggestion, or direct queueing.
     */
    @Override
    public void tappedCell(Cell cell, Vertex point, Vertex gridPoint, boolean confirmingTap) {
        if (cell != null) {
            // The passed cell is replaced by the board's exact cell at its point and item id. The
            // result can be null, and the branches below test for that.
            cell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);

            ActionQueue actionQueue = ActionQueue.instance();
            ConfirmModel confirm = ConfirmModel.instance();
            Cursor cursor = Cursor.instance();

            // game stuff
            GameContext gameContext = GameContext.instance();
            GameActivity gameActivity = CallCenter.getGameActivity();
            GameController gameController = GameController.instance();
            SelectionHelper selectionHelper = SelectionHelper.instance();
            TutorialParser tutorialHelper = TutorialParser.instance();
            AppConstants appConstants = gameContext.appConstants;

            int action = ActionTransitions.actionAtPoint(point, gameActivity.mode);
            if (gameController.shouldFocusCameraOnCell(cell)) {
                Vertex offsetPoint = cell.point();
                if (tutorialHelper.isUserInTutorial()) {
                    // Tutorial offsets are scaled down by 120 and applied only to x and z. For
                    // example, an X offset of 240 shifts the camera target by 2 units.
                    float scale = 120.0f;
                    float offsetX = appConstants.tutorialCameraOffsetX / scale;
                    float offsetZ = appConstants.tutorialCameraOffsetZ / scale;
                    offsetPoint = offsetPoint.add(Vertex.make(offsetX, 0.0f, offsetZ));
                }

                gameController.focusCameraOnPoint(offsetPoint);
            }

            // This is the placement path: actions 7, 23 and 10, plus action 8 when the cell is
            // null or is the cursor's own attached cell.
            if ((action == 8 && (cell == null || (cursor.getAttachedCell() == cell))) || action == 7 || action == 23 || action == 10) {

                // The wrapper uses the grid point, not the raw touch point.
                ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, gridPoint, gameActivity.getCurrentItemId());

                // deduce the appropriate rotation
                if (point.x == 0.0f && point.z == 0.0f) {
                    // use the screen touch point being processed
                    CGPoint screenLocation = GameInputHandler.instance().currentlyProcessingScreenTouchPoint;
                    // When x and z are both zero, the rotation comes from the wall type under the
                    // screen touch being processed.
                    wrapper.itemRotation = BoardManager.instance().getItemRotationForWallType(WallFeatureManager.instance().wallTypeForWallIntersection(screenLocation));
                } else {
                    // A zero z gives rotation 0 and a zero x gives rotation 1. If both are
                    // nonzero, the wrapper keeps its default rotation.
                    if (point.z == 0.0f) {
                        wrapper.itemRotation = 0;
                    } else if (point.x == 0.0f) {
                        wrapper.itemRotation = 1;
                    }
                }

                // Nothing is attached while an item is being moved. A valid action attaches a
                // phantom of the current item at the grid point and syncs the move view if it is
                // showing. An invalid action still attaches the phantom when no cell exists, so
                // the user sees a preview.
                if (!gameActivity.movingItem) {
                    if (ActionTransitions.isValidAction(wrapper)) {
                        Cell attachedCell = new Cell(gridPoint, gameActivity.getCurrentItemId());
                        attachedCell.phantom = true;
                        cursor.setAttachedCell(attachedCell);
                        if (ItemMoveView.instance().showing()) {
                            // synch
                            ItemMoveView.instance().update(attachedCell);
                        }
                    } else if (cell == null) {
                        // the user has tapped an invalid location
                        // show them a visual facsimile of what they are doing
                        Cell attachedCell = new Cell(gridPoint, gameActivity.getCurrentItemId());
                        attachedCell.phantom = true;
                        cursor.setAttachedCell(attachedCell);
                    }
                }
            } else if (action == 0) {
                int suggestedMode;
                if (cell != null) {
                    // Tapping the cursor's own attached cell suggests nothing if the cursor is
                    // invalid there. If that cell is a phantom, the suggestion is 1 when the
                    // current item id is 2 and 6 otherwise. Other cells are judged at the tapped
                    // point, and an empty spot is judged at the grid point.
                    if (cell == cursor.getAttachedCell() && !cursor.cursorValidAtCurrentPoint()) {
                        suggestedMode = 0;
                    } else if (cell == cursor.getAttachedCell() && cursor.getAttachedCell().phantom) {
                        Item item = Item.loadById(gameActivity.getCurrentItemId());
                        if (item.id == 2) {
                            suggestedMode = 1;
                        } else {
                            suggestedMode = 6;
                        }
                    } else {
                        suggestedMode = ActionTransitions.suggestedModeAtPoint(point, gameActivity.mode);
                    }
                } else {
                    suggestedMode = ActionTransitions.suggestedModeAtPoint(gridPoint, gameActivity.mode);
                }

                if (gameActivity.selectExpansionMode) {
                    // no suggestion while selecting an expansion
                    suggestedMode = 0;
                }

                // Mode 3 acts immediately according to the item kind. Factories and habitats queue
                // a harvest only when BoardManager confirms it is possible, using the item id
                // already queued at that point.
                if (suggestedMode == 3) {
                    if (cell != null) {
                        Item item = cell.getItem();
                        BoardManager boardManager = BoardManager.instance();
                        if (item.isFoliage()) {
                            boardManager.completeFoliageRemovalAtCell(cell);
                        } else if (item.isRoost()) {
                            gameActivity.prepareToPlaceCitizenToCell(cell);
                        } else if (item.isBreedingCave()) {
                            gameActivity.finishBreeding(cell);
                        } else if (item.isMetamorphosisCave()) {
                            gameActivity.finishMorphing(cell);
                        } else {
                            boolean validHarvestCell = false;
                            if (item.isFactory()) {
                                validHarvestCell = boardManager.canHarvestContractCell(cell);
                            } else if (item.isHabitat()) {
                                validHarvestCell = boardManager.canOneClickCollectFromHabitat(cell);
                            }

                            if (validHarvestCell) {
                                int itemId = actionQueue.getQueuedItemId(point);
                                selectionHelper.addToQueueAction(ActionTransitions.getActionForMode(suggestedMode), point, itemId);
                            }
                        }
                    }
                } else if (suggestedMode == 4) {
                    // Build actions are tried only when no constructable actions were shown.
                    if (!gameActivity.showConstructableActionsIfNeeded(cell)) {
                        gameActivity.showBuildActionsIfNeeded(cell);
                    }
                } else if (suggestedMode != 1) {
                    // Any other nonzero suggestion except 1 is stored on the confirm model. For a
                    // real cell, that cell is also selected. For an empty spot, a phantom using
                    // the helper's suggested cursor id goes on both the cursor and the confirm
                    // model. A 0 suggestion on an empty spot clears the selection.
                    if (suggestedMode != 0) {
                        if (cell != null) {
                            confirm.setAttachedCell(cell);
                            confirm.setSuggestedMode(suggestedMode);
                            gameController.setSelectedCell(cell);
                        } else {
                            // this should be the special cell for items (i.e. not plot)
                            int suggestedCursorId = selectionHelper.getSuggestedCursorId();
                            Cell attachedCell = new Cell(gridPoint, suggestedCursorId);
                            attachedCell.phantom = true;
                            cursor.setAttachedCell(attachedCell);
                            confirm.setSuggestedMode(suggestedMode);
                            confirm.setAttachedCell(attachedCell);
                        }
                    } else if (cell == null) {
                        // trying to select a blank cell, that is no good
                        gameController.setSelectedCell(null);
                    }
                }
            } else {
                // Every other action is queued straight away with the item id queued at the point,
                // and the cursor is cleared.
                selectionHelper.addToQueueAction(action, point, actionQueue.getQueuedItemId(point));
                cursor.setAttachedCell(null);
            }
        }
    }

    /******************************
     *  Booleans
     ******************************/
    @Override
    public boolean isActionValidOnCell(int action, Cell cell) {

        // Action 0 and any action not listed here return false. Actions 7, 23 and 10 are allowed
        // only where there is no cell. The remaining actions consult the cell's own state.
        boolean allowed = false;

        if (action != 0) {
            if (action == 7) {
                if (cell == null) {
                    allowed = true;
                }
            } else if (action == 23) {
                if (cell == null) {
                    allowed = true;
                }
            } else if (action == 10) {
                if (cell == null) {
                    allowed = true;
                }
            } else if (action == 3 && TutorialParser.instance().harvestAllowedForCell(cell)) {
                // A harvest first needs the tutorial to allow it for the cell. The item kind then
                // picks the check, and foliage is judged against the current game time.
                Item item = cell.getItem();
                if (item.isFactory()) {
                    allowed = cell.canHarvestContract();
                } else if (item.isBreedingCave()) {
                    allowed = cell.canCollectBreeding();
                } else if (item.isRoost()) {
                    allowed = cell.canHatchEgg();
                } else if (item.isMetamorphosisCave()) {
                    allowed = cell.canCollectMetamorphosis();
                } else if (item.isFoliage()) {
                    long timestamp = GameContext.instance().now();
                    allowed = cell.canCompleteFoliageRemoval(timestamp);
                } else {
                    allowed = cell.canHarvest();
                }
            } else if (action == 11) {
                allowed = BoardManager.instance().canFertilizeCell(cell);
            } else if (action == 5) {
                // A contract can start only on a factory whose secondaryItemId is 0.
                if (cell.getItem().isFactory()) {
                    if (cell.secondaryItemId == 0) {
                        // nothing is currently contracted
                        allowed = true;
                    }
                }
            } else if (action == 6) {
                allowed = cell.isInPreparation();
            } else if (action == 8) {
                allowed = cell.canClean();
            } else if (action == 2 || action == 1) {
                // Actions 1 and 2 share the same market check.
                if (cell.canShowMarket()) {
                    allowed = true;
                }
            } else if (action == 4) {
                if (cell.canShowActions()) {
                    allowed = true;
                }
            }

        }

        return (allowed);
    }

    /******************************
     *  Helper
     ******************************/
    // returns mode.
    @Override
    public int suggestedModeAtPoint(Vertex point, int mode) {
        // Mode 8 keeps itself only over an existing cell, and mode 10 never suggests anything.
        // Otherwise, over a cell the first valid test wins. For example, in mode 1 a cell that
        // fails tests 4, 8 and 3 but passes the market test suggests 2, while in other modes it
        // suggests 1.
        int suggestedMode = 0;
        Cell cell = Board.currentBoard().getCell(point);
        switch (mode) {
            case 8:
                if (cell != null) {
                    suggestedMode = mode;
                }
                break;
            case 10:
                break;

            default:
                if (cell != null) {
                    // Mode 9 suggests nothing over an occupied cell.
                    if (mode == 9) {
                        break;
                    }
                    if (isActionValidOnCell(4, cell)) {
                        suggestedMode = 4;
                    } else if (isActionValidOnCell(8, cell) && TutorialParser.instance().patchAllowed(cell)) {
                        suggestedMode = 7;
                    } else if (isActionValidOnCell(3, cell) && TutorialParser.instance().harvestAllowedForCell(cell)) {
                        suggestedMode = 3;
                    } else if ((isActionValidOnCell(2, cell) || isActionValidOnCell(1, cell)) && TutorialParser.instance().marketAllowed()) {
                        suggestedMode = (mode == 1) ? 2 : 1;
                    } else if (isActionValidOnCell(6, cell)) {
                        suggestedMode = 5;
                    }
                } else {
                    // Over an empty point, most modes check whether item 2 fits and suggest 1 only
                    // when the tutorial allows the market. Modes 6, 23 and 9 keep their mode when
                    // the current item fits there.
                    if (mode != 6 && mode != 23 && mode != 9) {
                        if (BoardManager.instance().canOccupyCell(point, 2, null)) {
                            TutorialParser helper = TutorialParser.instance();
                            suggestedMode = helper.marketAllowed() ? 1 : 0;
                        }
                    } else {
                        int suggestedCursorId = CallCenter.getGameActivity().getCurrentItemId();
                        if (BoardManager.instance().canOccupyCell(point, suggestedCursorId, null)) {
                            suggestedMode = mode;
                        }
                    }
                }
        }
        return (suggestedMode);
    }
}
