/*
 * Chooses which selection handler serves taps and carries out queued actions. selectionHandler
 * returns no handler on the screenshot screen, the foreign handler on a foreign board, and
 * CreatureSelectionHandler otherwise. performAction checks the wrapper, applies the board change
 * for its action, and shows an animated label of the change in cash, favor and experience. It then
 * refreshes the views of the target cell and any modified cell. playActionSound maps action
 * numbers to sound names.
 */
package com.belratix.creature.controllers;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CreatureSelectionManager implements SelectionManagerDelegate {

	private static CreatureSelectionManager instance = null;
	/**
	 * Created lazily as a daemon timer the first time action 8 succeeds, then reused for its
	 * delayed sound.
	 */
	protected Timer timer = null;

	public static CreatureSelectionManager instance() {
		if (instance == null) {
			instance = new CreatureSelectionManager();
		}
		return instance;
	}

	@Override
	public SelectionHandlerDelegate selectionHandler() {
		AppBase appDelegate = AppBase.instance();
		
		SelectionHandlerDelegate selectionHandler = null;
		
		// While the screenshot activity is current, no handler is returned.
		if (appDelegate.currentActivity() instanceof ScreenShotActivity)
		{
			selectionHandler = null;
		}
		else	
		{
			selectionHandler = GameContext.instance().isCurrentBoardForeign() ? CreatureForeignSelectionHandler.instance()
					: CreatureSelectionHandler.instance();		
		}

		return selectionHandler;
	}

	@Override
	public void playActionSound(ActionWrapper wrapper) {
		// Actions 7 and 23 share one sound, and unlisted actions play nothing.
		switch (wrapper.action) {
		case 2:
			AppBase.instance().playSound("plant_crop");
			break;
		case 5:
			AppBase.instance().playSound("tilling_earth");
			break;
		case 6:
			AppBase.instance().playSound("construction");
			break;
		case 7:
		case 23:
			AppBase.instance()
					.playSound("lumber_building_construction");
			break;
		case 8:
			AppBase.instance().playSound("plow_land");
			break;
		case 11:
			AppBase.instance().playSound("fertilize_crop");
			break;
		default:
			break;
		}

	}

	/**
	 * Both favor and cash must cover the cost, and equality counts as affordable. For example,
	 * cost 100 with cash 100 returns true.
	 */
	public boolean canAffordItem(Item item) {
		boolean canAfford = (item.favorCost <= GameContext.instance().userInfo.favorAmount);
		canAfford = canAfford
				&& (item.cost <= GameContext.instance().userInfo.cash);
		return (canAfford);
	}

	/**
	 * Runs one queued action. An invalid wrapper skips every board change, but the target cell's
	 * view is still refreshed at the end.
	 */
	@Override
	public void performAction(ActionWrapper wrapper) {
		Vertex point = wrapper.getTargetPoint();

		Cell cell;
		// This is resolved before the action runs and is null when nothing occupies the target.
		cell = ActionTransitions.getTargetCellForWrapper(wrapper);
		Cell modifiedCell = null;

		BoardManager boardManager = BoardManager.instance();
		ConfirmModel confirm = ConfirmModel.instance();
		GameActivity gameActivity = CallCenter.getGameActivity();
		GameContext gameContext = GameContext.instance();
		GameController gameController = GameController.instance();

		// values before the action, for the animated label
		UserInfo userInfo = gameContext.userInfo;
		// These snapshots are subtracted from the values after the action. For example, cash of
		// 500 before and 450 after gives -50 on the label.
		long cash = userInfo.cash;
		int displayExperience = userInfo.displayExperience;
		long favor = userInfo.favorAmount;

		boolean validAction = ActionTransitions.isValidAction(wrapper);
		if (validAction) {
			Item item = Item.loadById(wrapper.itemId);
			// amount/icon pairs for the animated label
			ArrayList<Long> values = null;

			switch (wrapper.action) {
			case 2:
			case 7: {
				// An existing cell is updated in place. Otherwise a new cell is added and the
				// target is looked up again.
				Board.currentBoard().reconstructScene(false);
				if (cell != null && boardManager.updateCell(cell, wrapper.itemId)) {
					modifiedCell = cell;
				} else if (boardManager.addCell(point, wrapper.itemId) != null) {
					modifiedCell = ActionTransitions
							.getTargetCellForWrapper(wrapper);
					// check affordability first before execute...
					if (item.isStamp() && canAffordItem(item)) {
						gameActivity.setCurrentItemId(wrapper.itemId);
						gameActivity
								.placeItemInWorldWithGameModeNearPoint(
										6, point);
					} else {
						gameActivity.doneWithMovingItem();
					}

					// if it requires prep --> show the inspector
					if (modifiedCell.isInPreparation()) {
						gameController.setSelectedCell(modifiedCell);
						confirm.setAttachedCell(modifiedCell);
						confirm.setSuggestedMode(5);
					}
				}

				// The label takes amount/icon pairs. Cash, favor and experience are always
				// included, even when zero, and mastery points are added only for action 2.
				values = new ArrayList<Long>();

				values.add(userInfo.cash - cash);
				values.add(2130837648L);

				values.add(userInfo.favorAmount - favor);
				values.add(2130837851L);

				values.add((long) userInfo.displayExperience
						- displayExperience);
				values.add(2130837839L);

				if (wrapper.action == 2
						&& userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery
						&& item.hasItemMastery()) {
					values.add((long) gameContext.appConstants.masteryPointsForPlantingItem);
					values.add(2130838554L);
				}

				gameActivity.showAnimatedLabel(values, point);

				if (gameActivity.marketTabVisible()) {
					gameActivity.showAllMarketTabs();
				}

			}
				break;
			case 3: {
				// Factories, habitats and other items each use their own harvest call.
				Item cellItem = cell.getItem();
				if (cellItem.isFactory()) {
					boardManager.harvestContractCell(cell);
				} else {
					if (cellItem.isHabitat()) {
						boardManager.harvestHabitatCell(cell);
					} else {
						boardManager.harvestCell(cell);
					}
				}
				break;
			}
			case 11: {
				if (cell != null) {
					// The cost is read before fertilizing, and only a successful fertilize shows
					// its negative on the label.
					int fertilizeCost = cell.getFertilizeCost();
					if (boardManager.fertilizeCell(cell)) {
						values = new ArrayList<Long>();
						values.add((long) -fertilizeCost);
						values.add(2130837851L);
						gameActivity.showAnimatedLabel(values, point);
					}
				}

				break;
			}
			case 12: {
				// watering a habitat
				if (cell != null) {
					// A successful watering spawns an avatar and shows the particle named by the
					// "tour" entry. It also plays the habitat sound, updates the labels and
					// snapshots, and clears the selection.
					if (boardManager.waterCell(cell)) {
						gameController.spawnAvatarAroundAttraction(cell, 4);

						StormHashMap particlesDict = GameContext.instance().driveStarData
								.getDictionary("eventParticles");
						String prefix = particlesDict.getString("tour");
						cell.showEventParticle(prefix);

						// sound
						boardManager.playHabitatDragonSound(cell);
						gameActivity.updateWateringLabel();
						gameActivity.updateKarmaBar();
						// -- refresh action panel
						gameActivity.updateSnapShots();
						gameController.setSelectedCell(null);
					}
				}
			}
				break;
			case 8: {
				// An existing cell has its contract cleared, while an empty point gets a new cell
				// with item 2.
				boolean cleaned = false;
				if (cell != null) {
					cleaned = boardManager.clearContractCell(cell);
				} else {
					if (boardManager.addCell(point, 2) != null) {
						cleaned = true;
					}
				}

				if (cleaned) {
					gameController.setSelectedCell(null);
					modifiedCell = ActionTransitions
							.getTargetCellForWrapper(wrapper);

					values = new ArrayList<Long>();

					values.add(userInfo.cash - cash);
					values.add(2130837648L);

					values.add((long) userInfo.displayExperience - displayExperience);
					values.add(2130837839L);

					gameActivity.showAnimatedLabel(values, point);

					// The cleaning sound plays 1000 ms later on the timer's thread.
					if (timer == null) {
						timer = new Timer(true);
					}
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							AppBase.instance().playSound("stove_clean");
						}
					}, 1000L);
				}
				break;
			}
			case 10: {
				// After unstoring, placement continues in mode 9 only for a stamp item with more
				// stored copies; otherwise moving ends.
				if (boardManager.unstore(point, wrapper.itemId) != null) {
					modifiedCell = ActionTransitions
							.getTargetCellForWrapper(wrapper);
					if (item.isStamp()
							&& boardManager.hasStoredItemId(wrapper.itemId)) {
						gameActivity.setCurrentItemId(wrapper.itemId);
						gameActivity.placeItemInWorldWithGameModeNearPoint(
								9, point);
					} else {
						gameActivity.doneWithMovingItem();
					}

					AppBase.instance().playSound("plant_decoration");
				}
				break;
			}
			case 5: {
				if (cell != null) {
					// If the purchase check fails, all queued actions of this type are removed and
					// the break leaves the switch without starting a contract.
					if (!MarketActivity.checkIfUserCanBuyItem(item, 1, true,
							gameActivity)) {
						ActionQueue.instance().removeActions(wrapper.action);
						break;
					}

					if (boardManager.startContractCell(cell, item.id)) {
						modifiedCell = cell;
						gameController.setSelectedCell(null);

						values = new ArrayList<Long>();
						// The label shows the item's cost as a negative cash change.
						values.add(-item.cost);
						values.add(2130837648L);

						// visual mastery
						if (userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery
								&& item.hasItemMastery()) {
							values.add((long) gameContext.appConstants.masteryPointsForPlantingItem);
							values.add(2130838554L);
						}

						gameActivity.showAnimatedLabel(values, point);
					}
				}
				break;
			}
			case 6: {
				if (cell != null) {
					if (boardManager.prepareCell(cell)) {
						// A stage below zero clears the suggestion and returns to mode 0.
						// Otherwise the cell stays selected with mode 5 suggested again.
						if (cell.currentPreparationStage() < 0) {
							confirm.removeSuggestion();
							gameActivity.setMode(0);
						} else {
							gameActivity.exitEditMode(null);
							confirm.setAttachedCell(cell);
							confirm.setSuggestedMode(5);
							gameController.setSelectedCell(cell);
						}

						values = new ArrayList<Long>();

						values.add((long) (userInfo.displayExperience - displayExperience));
						values.add(2130837839L);

						gameActivity.showAnimatedLabel(values, point);

						TutorialParser.instance().prepareCell(cell);
					}

				}
				break;
			}
			default:
				modifiedCell = null;
				break;
			}

			// The tutorial UI is refreshed after every valid action.
			if (TutorialParser.instance().isUserInTutorial()) {
				TutorialParser.instance().updateTutorialUI();
			}
		}

		// refreshImmediately is set before each refresh. When the modified cell and the target
		// cell are the same object, it is refreshed twice.
		if (modifiedCell != null && modifiedCell.associatedView() != null) {
			modifiedCell.refreshImmediately = true;
			modifiedCell.associatedView().refresh();
		}
		if (cell != null && cell.associatedView() != null) {
			cell.refreshImmediately = true;
			cell.associatedView().refresh();
		}
	}
}
