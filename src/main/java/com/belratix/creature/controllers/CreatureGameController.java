/*
 * Runs the play screen for one board. It registers repeating game-loop tasks, keeps the selected
 * cell and rebuilds its context menu, picks which cells may be watered on a visited board, puts a
 * promotion ad icon on a citizen, moves the camera, and rebuilds the scene after the view has been
 * stopped or lost. Selection flows from setSelectedCell through setSelectedCellRaw to
 * refreshContextualMenu, which dispatches on the item type to one builder per kind of building.
 * Each builder reads the inherited selectedCell, so it must only run while a cell is selected.
 * refreshContextualMenu records menuCell and menuCellState, and updateGameState compares the cell
 * against that record on every tick to rebuild the menu once the cell has changed.
 */
package com.belratix.creature.controllers;

import android.widget.ImageView;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.CitizenManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ContextMenuInterface;
import com.belratix.base.util.ResourceHelper;
import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.ItemUpgradeHelper;
import com.belratix.dolphin.view.CitizenDriveStarBase;
import com.belratix.dolphin.view.NeighborVisitBonusView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CreatureGameController extends GameControllerBase {
    /**
     * Measured in the units of GameContext.nowAsDouble. After a board switch at time 100.0,
     * addAvatarToWorld returns at once until now reaches 105.0.
     */
    private static final double AVATAR_ENTER_DELAY = 5;
    /**
     * Sentinel for adShowingCitizenId. While the field holds any other value,
     * promotionAvatarsCanSpawn returns false.
     */
    public static final int NONE_CITIZEN_ID = -1;
    /**
     * Set by switchToNewBoard before the base switch runs, so the avatar delay counts from the
     * start of the switch.
     */
    public double switchBoardTime = 0;
    public int selectedCitizenItemId;
    /**
     * Holds the citizen id whose status billboard carries the ad. It is recorded only on the home
     * board.
     */
    public int adShowingCitizenId;
    /**
     * Null on the home board, or when the visitor has no water. Otherwise it holds at most
     * foreignProfileInfo.water cells of the visited board, chosen at random by addBoardToWorld.
     */
    public ArrayList<Cell> waterableCells;
    public Cell previousSelectedCell;
    public int selectedCitizenId;
    /**
     * Replaced by a new empty list on every board switch.
     */
    public ArrayList<Integer> randomAvatarTypes;
    /**
     * One generator shared by all instances, used to trim waterableCells and to pick the citizen
     * that shows the ad.
     */
    static Random random = new Random();
    /**
     * Avatars made by spawnAvatarAroundAttraction. The list is emptied when the board changes.
     */
    protected ArrayList<Avatar> createdCameraAvatars;
    protected int lastAvatarEntrance;
    // The cell whose menu refreshContextualMenu last built, and its state then (menuState).
    private Cell menuCell;
    private String menuCellState;

    /**
     * Sets both the zoom and its animation target to 450, so the two start out equal.
     */
    public CreatureGameController() {
        DriveEngine.currentScene.drawBorder = true;
        DriveEngine.currentScene.getCamera().setZoom(450);
        DriveEngine.currentScene.getCamera().setAnimateToZoom(450);
        this.adShowingCitizenId = NONE_CITIZEN_ID;
        this.waterableCells = null;
        this.createdCameraAvatars = new ArrayList<Avatar>();
    }

    /**
     * Registration runs inside a task queued on GameContext rather than right away.
     * microtappableInterval is therefore read when the queue runs that task, and the choice is
     * made only once.
     */
    public void setupGameLoopTimer() {
        super.setupGameLoopTimer();

        GameContext.instance().enqueueTask(new Runnable() {
            public void run() {
                // With an interval of zero or less, no MicroTappable timer is registered at all.
                if (GameContext.instance().appConstants.microtappableInterval > 0) {
                    addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MicroTappable.update()", new Runnable() {
                        public void run() {
                            MicroTappable.instance().update();
                        }
                    }, 0.0, 10.0, true));
                }
                // Context menu updates
                addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("updateContextMenu()", new Runnable() {
                    // Re-evaluates the context menu on its own timer, apart from the per-tick
                    // state check in updateGameState.
                    public void run() {
                        CallCenter.getGameActivity().updateContextMenu();
                    }
                }, 0.0, 1.0, true));
                // Marks the billboard sort order as dirty on a repeating timer, so billboards are
                // re-sorted even without any explicit change.
                addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("DriveScene.dirtyBillboardSort()", new Runnable() {
                    public void run() {
                        DriveScene.instance().dirtyBillboardSort();
                    }
                }, 0.0, 0.5, true));
            }
        });
    }
    /**
     * The menu follows the selected cell: once an action has changed the cell's state, at once or
     * in the server's answer, the next tick builds its menu anew.
     */
    @Override
    public void updateGameState(double deltaTime) {
        // The base update runs first, so any cell changes it makes are seen by the comparison
        // below in the same tick.
        super.updateGameState(deltaTime);
        // Only rebuilds when the selection is still the cell the last menu was built for; a change
        // of selection is rebuilt by setSelectedCellRaw instead. If secondaryItemId goes from 0 to
        // 7, the state string starts with "7," instead of "0,", the strings differ, and
        // refreshContextualMenu runs, which also stores the new string.
        if (this.selectedCell != null && this.selectedCell == menuCell && !menuState(menuCell).equals(menuCellState)) {
            this.refreshContextualMenu();
        }
    }

    /**
     * What a cell's menu is built from, but its place and item, which a move or a rotation
     * changes while the move's own menu shows.
     */
    private static String menuState(Cell cell) {
        // The fields are joined with commas, with citizens in its string form. Two states count as
        // equal only when every part prints the same, so a change in any one field triggers a
        // rebuild.
        return cell.secondaryItemId + "," + cell.startTime + "," + cell.state + "," + cell.flags + "," + cell.citizens;
    }

    // Board stuff 
    public void addBoardToWorld(Board newBoard) {
        // Cleared on every board added, so a board that is not foreign leaves it null.
        this.waterableCells = null;

        // Do we need to pick the cells that can be watered?
        GameContext gc = GameContext.instance();
        // Watering is only prepared on a visited board, and only when the visitor has water left.
        if (!gc.isCurrentBoardHome()) {
            if (gc.foreignProfileInfo.water > 0) {
                waterableCells = new ArrayList<Cell>();
                for (Cell cell : newBoard.getCells()) {
                    if (cell.canWater()) {
                        waterableCells.add(cell);
                    }
                }

                // Random positions are dropped until the list matches the water count. With 8
                // waterable cells and water 3, numDeleted is 5 and 3 random cells remain.
                if (waterableCells.size() > gc.foreignProfileInfo.water) {
                    int numDeleted = waterableCells.size() - gc.foreignProfileInfo.water;
                    for (int i = 0; i < numDeleted; i++) {
                        waterableCells.remove(random.nextInt(waterableCells.size()));
                    }
                }
            }
        }

        // Foliages are rebuilt before the base class adds the board, and the scene is
        // reconstructed after it has been added.
        BoardManager.instance().reconstituteFoliages();
        super.addBoardToWorld(newBoard);
        newBoard.reconstructScene(true);

        // Graphics paths are set up before the loop, so each citizen's update below runs with its
        // paths in place.
        CitizenManager.instance().initializeGraphicsPathsForCitizens();
        for (Citizen citizen : newBoard.citizens.values()) {
            citizen.update();
            // The cast assumes every citizen's view is a CreatureCitizenDriveStar. Any other view
            // type throws a ClassCastException.
            CreatureCitizenDriveStar driveStar = (CreatureCitizenDriveStar) citizen.associatedView();
            driveStar.resetMotionBillboardScale();
        }
    }

    public void removeBoardFromWorld(Board board) {
        // The land's view is cleared after the base removal has run.
        super.removeBoardFromWorld(board);
        board.getLand().clearAssociatedView();
    }
    // Avatar Stuff
    public float avatarCap() {
        float percentageDayNight = 0;
        if (Board.currentBoard().allRoads == null) {
            percentageDayNight = 5;
        } else {
            AppConstants appConstants = GameContext.instance().appConstants;
            percentageDayNight = Math.min(appConstants.avatarNumberCap, appConstants.ratioAvatarNumberToNumberRoadCell * Board.currentBoard().allRoads.size());
        }

        return percentageDayNight;
    }

    /**
     * Either resets avatars when spawning is blocked, or shows the first promotion ad's icon on
     * the status billboard of a random citizen that is not flying. It does nothing during the
     * delay after a board switch, or when the tutorial forbids avatars.
     */
    public void addAvatarToWorld() {
        if (switchBoardTime + AVATAR_ENTER_DELAY > GameContext.instance().nowAsDouble()) return;
        // Recorded only on the first call that gets past the delay, while the field is still 0.
        if (lastAvatarEntrance == 0) lastAvatarEntrance = GameContext.instance().now();

        if (!TutorialParser.instance().avatarsAllowed()) return;

        // Blocking modes reset the avatars instead of just skipping, so avatars do not stay on
        // screen in those modes.
        if (!avatarsCanSpawn()) {
            this.resetAvatars();
        } else {
            ArrayList<PromotionAdAvatar> ads;
            GameContext gcontext = GameContext.instance();
            // Both lookups are checked for null before the unchecked cast below.
            if (gcontext.ads.getDictionary("avatar") == null) return;
            if (gcontext.ads.getDictionary("avatar").getArray("ads") == null) return;
            ads = (ArrayList<PromotionAdAvatar>) gcontext.ads.getDictionary("avatar").getArray("ads");

            // This check also requires the ads list to be non-empty, which makes the ads.get(0)
            // call below safe to reach.
            if (this.promotionAvatarsCanSpawn() == false) return;

            Map<String, Citizen> citizens = gcontext.board.citizens;
            Set<String> citizenIds = citizens.keySet();
            ArrayList<String> adCapableCitizenIds = new ArrayList<String>();
            // Citizens in a flying animation are left out, so the ad is only put on a citizen that
            // is not flying.
            for (String candidateCitizenId : citizenIds) {
                Citizen candidateCitizen = gcontext.board.citizens.get(candidateCitizenId);
                if (candidateCitizen.isFlyingAnimation(candidateCitizen.animation) == false)
                    adCapableCitizenIds.add(candidateCitizenId);
            }
            if (adCapableCitizenIds.size() > 0) {
                // Only the first ad in the list is ever shown. If it is not ready, this call does
                // nothing.
                PromotionAdAvatar ad = ads.get(0);

                if (ad.isReady()) {
                    int randomIndex = random.nextInt(adCapableCitizenIds.size());
                    String chosenAdCapableCitizenId = adCapableCitizenIds.get(randomIndex);

                    BillboardPrimitive bp = ((CitizenDriveStarBase) citizens.get(chosenAdCapableCitizenId).associatedView()).statusBillboard();
                    bp.setHidden(false);
                    bp.setTextureFile(ad.iconImageUrl);
                    // On a visited board the icon is shown but no id is stored, so the
                    // NONE_CITIZEN_ID gate closes only on the home board.
                    if (gcontext.isCurrentBoardHome()) {
                        this.adShowingCitizenId = Integer.valueOf(chosenAdCapableCitizenId);
                    }
                }
            }
        }
    }


    public boolean promotionAvatarsCanSpawn() {
        // The conditions are evaluated left to right with short-circuiting, so the ads dictionary
        // is only read after the id gate and needsPromotionAd have passed.
        return (adShowingCitizenId == NONE_CITIZEN_ID) &&
               needsPromotionAd() &&
               GameContext.instance().ads.getDictionary("avatar").getArray("ads").size() > 0 &&
               promotionAvatarsCanSpawnOnThisBoard() &&
               avatarsCanSpawn() &&
               GameContext.instance().currentBoard().pathFinder() != null;
    }

    public boolean avatarsCanSpawn() {
        // Avatars are blocked while the activity is in mode 10, 8, 6, 23 or 9, and allowed in any
        // other mode.
        GameActivity gvc = CallCenter.getGameActivity();
        return (gvc.mode != 10 &&
                gvc.mode != 8 &&
                gvc.mode != 6 &&
                gvc.mode != 23 &&
                gvc.mode != 9 );
    }

    /**
     * The new avatar is kept in createdCameraAvatars so that a board switch can drop it.
     */
    public void spawnAvatarAroundAttraction(Cell cell, int part) {
        Avatar cameraAvatar = new Avatar();
        cameraAvatar.spawnAroundAttraction(cell,part);

        this.createdCameraAvatars.add(cameraAvatar);
    }
    protected void deallocCameraAvatars() {
        // Only empties the list; the avatars themselves are not otherwise touched here.
        this.createdCameraAvatars.clear();
    }

    public void switchToNewBoard(Board newBoard, boolean saveCamera) {
        GameActivity gvc = CallCenter.getGameActivity();
        // In mode 10 or 25, any pending move is cancelled and edit mode is left before the base
        // class swaps the board.
        if (gvc.mode == 10 || gvc.mode == 25) {
            gvc.cancelMove();
            gvc.exitEditMode(null);
        }
        this.switchBoardTime = GameContext.instance().nowAsDouble();
        super.switchToNewBoard(newBoard, saveCamera);

        // These clean-ups run after the base switch, so they act on the state of the new board.
        this.deallocCameraAvatars();
        MicroTappable.instance().refreshView();
        this.resetNewRandomTypes();
    }

    private void resetNewRandomTypes() {
        this.randomAvatarTypes = new ArrayList<Integer>();
    }

    /**
     * Adds the cash and experience rewards to the player whatever their sign. The alert is shown
     * only when at least one reward is positive. With cash 0 and experience 10, cash stays the
     * same, experience rises by 10, and the alert appears.
     */
    protected void applyNeighborVisitBonus(StormHashMap neighborVisitBonus) {
        int rewardCash = neighborVisitBonus.getInt("rewardCash");
        int rewardExperience = neighborVisitBonus.getInt("rewardExperience");
        GameContext.instance().userInfo.cash += rewardCash;
        // Experience goes through its setter, while cash is changed directly on the field.
        GameContext.instance().userInfo.setExperience(GameContext.instance().userInfo.experience + rewardExperience);

        if (rewardCash > 0 || rewardExperience > 0) {
            String avatar = GameContext.instance().foreignProfileInfo.avatar;
            NeighborVisitBonusView alert = new NeighborVisitBonusView(AppBase.instance().currentActivity(), 
                    GameContext.instance().foreignProfileInfo.name, 
                    rewardCash, rewardExperience, avatar);
            alert.show();
        }
    }

    /**
     * Maps an item id, as a string, to the now() value at which that item's sound last played. It
     * is created lazily on first use.
     */
    protected StormHashMap lastPlayedSound;
    public void playTapSoundIfNeeded(Cell cell) {
        if (lastPlayedSound == null) lastPlayedSound = new StormHashMap();
        if (cell.getItem() == null) return;
        int now = GameContext.instance().now();
        // The key is the item id rather than the cell, so every cell holding the same item shares
        // one throttle.
        String animalKey = String.valueOf(cell.itemId);
        if (cell.getItem().creature != null) {
            String soundFile = cell.getItem().creature.animalSoundFileName;
            if (soundFile != null) soundFile = soundFile.toLowerCase();
            // The sound plays only for animals that are not under construction, in preparation or
            // being built, and that have a non-empty sound file. It also needs more than 1 unit to
            // have passed since the last play: played at 100, a tap at 101 stays silent, and a tap
            // at 102 plays.
            if ((cell.getItem().isAnimal()) && (cell.isUnderConstruction() == false) && (cell.isInPreparation() == false) && (cell.isBeingBuilt() == false) && (now - lastPlayedSound.getInt(animalKey) > 1) && (soundFile != null) && (soundFile.length() > 0)) {
                lastPlayedSound.put(animalKey, now);
                AppBase.instance().playSound(soundFile);
            }
        }
    }

    /**
     * Returns true only for a cell whose item is foliage and lies off the current board. A null
     * cell, a null item, or an item that is not foliage all give false.
     */
    public boolean foliageIsNotOnBoard(Cell cell) {
        if (cell == null) return false;
        if (cell.getItem() == null) return false;
        if (cell.getItem().isFoliage() == false) return false;

        return !Board.currentBoard().isOnBoard(cell.point(), cell.getItem());
    }

    /**
     * Returns true only when the cell is the selected one and no blocker applies. Since
     * setSelectedCellWithCameraFocus selects first, this also tells whether the selection was
     * accepted.
     */
    public boolean shouldFocusCameraOnCell(Cell cell) {
        if (cell == null) return false;

        GameActivity gvc = CallCenter.getGameActivity();

        if (BoardManager.instance().isCellStatusReady(cell)) return false;
        if (gvc.placingCitizen) return false;
        if (gvc.selectExpansionMode) return false;
        if (this.foliageIsNotOnBoard(cell)) return false;
        if (this.selectedCell == cell) return true;

        return false;
    }

    public float getTranslateSpeedMultiplier() {
        AppConstants appConstants = GameContext.instance().appConstants;
        // Falls back to a multiplier of 1.0 before the app constants are loaded.
        if (appConstants == null) return 1.0f;
        return appConstants.translateSpeedMultiplier;
    }

    public void focusCameraOnPoint(Vertex point) {
        AppConstants appConstants = GameContext.instance().appConstants;
        float speed = this.getTranslateSpeedMultiplier();

        // In the tutorial, the difference is added to the base speed. A base of 1.0 and a
        // difference of 0.5 move the camera at 1.5.
        if (TutorialParser.instance().isUserInTutorial()) {
            speed += appConstants.tutorialTranslateSpeedMultiplierDifference;
        }

        DriveEngine.currentScene.focusCameraOnPoint(point, speed);
    }

    public void setSelectedCellWithCameraFocus(Cell cell) {
        // Selection comes first, because shouldFocusCameraOnCell only agrees once this cell has
        // really become selectedCell.
        this.setSelectedCell(cell);

        if (shouldFocusCameraOnCell(cell)) {
            Vertex point = cell.point();
            if (TutorialParser.instance().isUserInTutorial() == true) {
                AppConstants appConstants = GameContext.instance().appConstants;
                // The tutorial offsets are divided by 120 and applied on x and z, with y left at
                // 0. An offsetX of 240 moves the focus by 2.
                Vertex offset = Vertex.make(appConstants.tutorialCameraOffsetX / 120, 0, appConstants.tutorialCameraOffsetZ / 120);
                point = point.add(offset);
            }
            this.focusCameraOnPoint(point);
        }
    }

    /**
     * A null cell skips the item checks and goes on to deselect. On a visited board, only habitat
     * items can be selected. The tutorial hears about nest or farm taps before the later guards
     * run, so it is told even when the selection is then rejected.
     */
    public void setSelectedCell(Cell cell) {
        if (cell != null) {
            Item item = cell.getItem();
            // A cell with no item is ignored entirely, which leaves the current selection in
            // place.
            if (item == null) return;
            if (item.isHabitat() || GameContext.instance().isCurrentBoardHome()) {
                if (item.isRoost())
                    TutorialParser.instance().tappedOnNest();
                else if (item.isFarm())
                    TutorialParser.instance().tappedOnFarm();

            } else return;
        }

        GameActivity gvc = CallCenter.getGameActivity();

        if (gvc.placingCitizen) return;
        if (gvc.selectExpansionMode) return;
        if (this.foliageIsNotOnBoard(cell)) return;
        // Cells whose status is ready are not selected; shouldFocusCameraOnCell refuses them as
        // well.
        if (cell != null && BoardManager.instance().isCellStatusReady(cell)) return;

        this.setSelectedCellRaw(cell);
    }

    /**
     * Does nothing when the cell is already selected. If the tutorial allows the cell, it is
     * selected and both views are refreshed. If not, the selection is cleared outside the tutorial
     * and kept unchanged inside it. The menu is rebuilt only for an allowed cell.
     */
    public void setSelectedCellRaw(Cell cell) {
        if (this.selectedCell != cell) {
            Cell oldCell = this.selectedCell;
            if (TutorialParser.instance().selectCellAllowed(cell)) {
                this.selectedCell = cell;
                // The new cell's view is refreshed first, then the old one's, so both show the
                // change in selection.
                if (this.selectedCell != null && this.selectedCell.associatedView() != null) {
                    this.selectedCell.associatedView().refresh();
                }
                if (oldCell != null && oldCell.associatedView() != null) {
                    oldCell.associatedView().refresh();
                }
            }
            else  // Trying to select manually a non-tutorial valid cell
            if (TutorialParser.instance().isUserInTutorial() == false) {
                this.selectedCell = null;
                if (oldCell != null && oldCell.associatedView() != null) {
                    oldCell.associatedView().refresh();
                }
            }
            if (TutorialParser.instance().selectCellAllowed(cell)) {
                this.refreshContextualMenu();
            }
        }
    }

    /**
     * Appends a fertilize entry that calls fertilizeBuilding, passing the "<cell>" string as
     * params like the other building entries here. Every builder uses it while its cell is being
     * built.
     */
    public void addFertilizeMenu(ArrayList<StormHashMap> menuItems) {
        StormHashMap hashmap;
        hashmap = new StormHashMap();
        hashmap.put("id", "fertilize");
        hashmap.put("image", "hud_button_finish.png");
        hashmap.put("action", "fertilizeBuilding");
        hashmap.put("params", "<cell>");
        menuItems.add(hashmap);
    }

    /**
     * Returns true when an upgraded item exists, the cell is not being built, and the player
     * either meets its minimum level or has it unlocked. At level 5 with minLevel 8 and the item
     * locked, it returns false.
     */
    public boolean canUpgradeCell( Cell cell) {
        Item item = cell.getItem();
        if (item != null) {
            Item upgradedItem = ItemUpgradeHelper.instance().upgradedItem(item.getUnrotatedItemId());
            UserInfo userInfo = GameContext.instance().userInfo;

            if ((upgradedItem != null) && (!cell.isBeingBuilt()) && ((userInfo.getLevel() >= upgradedItem.minLevel) || (upgradedItem.isUnlocked()))) {
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Only acts on the cell whose menu is showing, which is the selected one.
     */
    public void hideContextualMenuItem(Cell cell, String menuItem) {
        if (this.selectedCell == cell) {
            ContextMenu.menu().hideMenuItem(menuItem);
        }
    }

    /**
     * Does nothing while choosing an expansion. At home it shows the main menu; on a visited board
     * it shows the visit menu.
     */
    public void showMainContextMenu() {
        GameActivity gvc = CallCenter.getGameActivity();
        if (gvc.selectExpansionMode) {
            return;
        }

        int mode = gvc.mode;
        ContextMenu menu = ContextMenu.menu();

        if (GameContext.instance().isCurrentBoardHome()) {   // Don't show this for foreign boards
            // Deselecting at home first also rebuilds the menu, through setSelectedCellRaw, when
            // the tutorial allows a null selection.
            setSelectedCellRaw(null);
            ContextMenuInterface menuView = menu.menuView();

            // The main menu is shown again only if it is not the current menu or its view is
            // missing or hidden, and never in mode 10 or 6.
            if (("main-menu".equals(menu.currentMenu) == false ) || (menuView == null) ||(menuView != null && menuView.isHidden() == true )) {
                if (mode != 10 && mode != 6) {
                    menu.showMenuWithTarget("main-menu", gvc);
                }
            }
        } else {
            // The visit menu is not reopened if it is already current, nor in mode 10. The
            // activity is passed inside params rather than as the target.
            if (!menu.currentMenu.equals("visit-menu") && mode != 10) {
                StormHashMap params = new StormHashMap();
                params.put("gameViewControllerTarget", gvc);
                menu.showMenuWithParams("visit-menu", params);
            }
        }
    }

    public void showEmptyContextMenu() {
        ContextMenu.menu().showMenuWithTarget("empty-menu", null);
    }

    /**
     * Lets callers ask for a rebuild that only happens when their cell is the one selected.
     */
    public void refreshContextualMenu(Cell cell) {
        if (this.selectedCell != cell) return;

        this.refreshContextualMenu();
    }

    /**
     * Without a contract, it offers upgrade when allowed, plus either growFood or fertilize
     * depending on whether the cell is being built. With a contract, it shows the contract menu
     * and then hides speedup when the crop can be harvested, or collect_food when it cannot. The
     * hiding must come after showMenuWithTarget, because those items only exist once the menu is
     * shown.
     */
    public void refreshFactoryContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();

        if (cell.isFactoryWithContract() == false) {  //there is no contract
            ArrayList<StormHashMap> newMenuItems = new ArrayList<StormHashMap>();
            StormHashMap hashmap;

            if (this.canUpgradeCell(cell)) {
                hashmap = new StormHashMap();
                hashmap.put("id", "upgrade");
                hashmap.put("image", "hud_button_upgrade.png");
                hashmap.put("action", "upgradeMenuSelected");
                hashmap.put("params", "<cell>");
                newMenuItems.add(hashmap);
            }

            if (cell.isBeingBuilt() == false) {
                hashmap = new StormHashMap();
                hashmap.put("id", "growFood");
                hashmap.put("image", "hud_button_plant.png");
                hashmap.put("action", "startContract");
                hashmap.put("params", "<cell>");
                newMenuItems.add(hashmap);
            } else {
                this.addFertilizeMenu(newMenuItems);
            }

            StormHashMap params = new StormHashMap();
            params.put("cell", cell);
            ContextMenu.menu().showMenuWithTarget("building-menu", gvc, params, newMenuItems);
        } else {     //there is a contract
            ContextMenu menu = ContextMenu.menu();
            StormHashMap params = new StormHashMap();
            params.put("cell", cell);
            params.put("BoardManager", BoardManager.instance());
            menu.showMenuWithTarget("farm-contract-menu", gvc, params);

            if (cell.canHarvestContract()) {
                menu.hideMenuItem("speedup");
            } else {
                menu.hideMenuItem("collect_food");
            }
        }

        // Only the factory and breeding builders close these two views.
        ItemDetailsView.instance().hide();
        ItemModifyView.instance().hide();
    }

    /**
     * Offers upgrade when allowed, an egg purchase while there is room and the habitat is not
     * being built, fertilize while it is being built, and one button per resident citizen. It then
     * adjusts the buttons of the menu that was just shown.
     */
    public void refreshHabitatContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();

        ArrayList<StormHashMap> conditionalMenuItems = new ArrayList<StormHashMap>();
        StormHashMap hashmap;
        if (this.canUpgradeCell(cell)) {
            hashmap = new StormHashMap();
            hashmap.put("id", "upgrade");
            hashmap.put("image", "hud_button_upgrade.png");
            hashmap.put("action", "upgradeMenuSelected");
            hashmap.put("params", "<cell>");
            conditionalMenuItems.add(hashmap);
        }

        Item item = cell.getItem();
        if (item != null) {
            int population = item.population;
            // During an upgrade, the room is counted against the base item's population. A base
            // population of 2 with 3 residents offers no egg, even if the upgraded item holds 4.
            if (cell.isBeingUpgraded()) {
                population = item.baseItem().population;
            }

            int cellCitizenSize = 0;
            if (cell.citizens != null) {
                cellCitizenSize = cell.citizens.size();
            }
            if (cellCitizenSize < population && cell.isBeingBuilt() == false) {
                hashmap = new StormHashMap();
                hashmap.put("id", "buyegg");
                hashmap.put("image", "hud_button_addegg.png");
                hashmap.put("action", "menuClickBuyEgg");
                hashmap.put("params", "<cell>");
                conditionalMenuItems.add(hashmap);
            }

            if (cell.isBeingBuilt()) {
                this.addFertilizeMenu(conditionalMenuItems);
            }

            // Each citizen button gets the id "dragon" plus the citizen id, which is how its frame
            // is found again in the loop below.
            if (cell.citizens != null) for (int citizenId : cell.citizens) {
                Citizen citizen = GameContext.instance().board.citizens.get(String.valueOf(citizenId));
                String citizenLevel = String.valueOf(citizen.level());
                
                hashmap = new StormHashMap();
                hashmap.put("id", "dragon" + citizenId);
                hashmap.put("title",citizen.name);
                hashmap.put("image",citizen.hudImageName());
                hashmap.put("action", "menuClickCitizen");
                hashmap.put("params", citizen);
                hashmap.put("level", citizenLevel);
                conditionalMenuItems.add(hashmap);
            }

            StormHashMap params = new StormHashMap();
            params.put("cell", cell);
            params.put("BoardManager", BoardManager.instance());
            ContextMenu.menu().showMenuWithTarget("habitat-menu", gvc, params, conditionalMenuItems);

            // Collect coins stays visible if there is any resident or any income. Income is
            // measured at the current wall-clock milliseconds.
            if ((cellCitizenSize == 0) && (BoardManager.instance().incomeFromCell(cell,System.currentTimeMillis()) == 0)) {
                ContextMenu.menu().hideMenuItem("collect_coins");
            }
            
            // This second pass runs after the menu is shown, because the button frames only exist
            // then. A resident that is away at a breeding cave, metamorphosis cave or arena gets
            // the matching mask. Any other location skips that resident through continue.
            if (cell.citizens != null) for (int citizenId : cell.citizens) {
                if (BoardManager.instance().isCitizenHome(citizenId) == false) {
                    Citizen citizen = GameContext.instance().board.citizens.get(String.valueOf(citizenId));
                    Cell citizenLocation = BoardManager.instance().locationOfCitizen(citizen);
                    if (citizenLocation != null) {
                        Item citizenItem = citizenLocation.getItem();
                        if (citizenItem != null) {
                            String frameImage = null;
                            if (citizenItem.isBreedingCave()) {
                                frameImage = "hud_dragon_breeding_mask";
                            } else if (citizenItem.isMetamorphosisCave()) {
                                frameImage = "hud_dragon_metamorphosis_mask";
                            } else if (citizenItem.isArena()) {
                                frameImage = "hud_dragon_arena_mask";
                            } else {
                                continue;
                            }
                            ImageView frame = (ImageView)ContextMenu.menu().objectForAttribute("buttonFrame", "dragon" + citizenId);
                            if (frame != null) {
                                frame.setVisibility(ImageView.VISIBLE);
                                frame.setImageResource(ResourceHelper.getDrawable(frameImage));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers the first option that applies, in this order: fertilize while being built, breed
     * before breeding has started, finish when it can be collected, and speed up during gestation.
     * If none applies, the menu is shown with no conditional button.
     */
    public  void refreshBreedingCaveContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();


        ArrayList<StormHashMap> menuItems = new ArrayList<StormHashMap>();
        StormHashMap hashmap;

        if (cell.isBeingBuilt()) {
            this.addFertilizeMenu(menuItems);
        } else if (!cell.hasStartedBreeding()) {
            hashmap = new StormHashMap();
            hashmap.put("id", "breed");
            hashmap.put("image", "hud_button_breed.png");
            hashmap.put("action", "breedCreature");
            hashmap.put("params", "<cell>");
            menuItems.add(hashmap);
        } else if (cell.canCollectBreeding() == true) {
            hashmap = new StormHashMap();
            hashmap.put("id", "finish");
            hashmap.put("image", "hud_button_breedready.png");
            hashmap.put("action", "finishBreeding");
            hashmap.put("params", "<cell>");
            menuItems.add(hashmap);
        } else if (cell.hasGestation() == true && cell.canCollectBreeding() == false) {
            hashmap = new StormHashMap();
            hashmap.put("id", "speedUp");
            hashmap.put("image", "hud_button_speedupbreed.png");
            hashmap.put("action", "fertilizeContract");
            hashmap.put("params", "<cell>");
            menuItems.add(hashmap);
        }

        StormHashMap params = new StormHashMap();
        params.put("cell", cell);
        ContextMenu.menu().showMenuWithTarget("building-menu", gvc, params, menuItems);

        ItemDetailsView.instance().hide();
        ItemModifyView.instance().hide();
    }

    /**
     * Checked in order: fertilize while being built, buy an egg when one can be added, place the
     * hatchling when the egg can hatch, and otherwise speed up the egg.
     */
    public void refreshRoostContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();

        ArrayList<StormHashMap> newMenuItems = new ArrayList<StormHashMap>();
        StormHashMap hashmap;

        if (cell.isBeingBuilt()) {
            this.addFertilizeMenu(newMenuItems);
        } else if (cell.canAddEgg()) {
            hashmap = new StormHashMap();
            hashmap.put("id", "buyEgg");
            hashmap.put("image", "hud_button_addegg.png");
            hashmap.put("action", "buyEgg");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else if (cell.canHatchEgg()) {
            hashmap = new StormHashMap();
            hashmap.put("id", "ready");
            hashmap.put("image", "hud_button_eggready.png");
            hashmap.put("action", "prepareToPlaceCitizenToCell");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else if (cell.canHatchEgg() == false) {
            hashmap = new StormHashMap();
            hashmap.put("id", "egg");
            hashmap.put("image", "hud_button_speedupegg.png");
            hashmap.put("action", "fertilizeContract");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        }

        StormHashMap params = new StormHashMap();
        params.put("cell", cell);
        ContextMenu.menu().showMenuWithTarget("building-menu", gvc, params, newMenuItems);
    }

    /**
     * A secondaryItemId of zero or less offers to choose a dragon. Because menuState includes that
     * id, the menu is rebuilt once it turns positive, and then shows finish or speed up depending
     * on whether metamorphosis can be collected.
     */
    public void refreshMetamorphosisCaveContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();

        ArrayList<StormHashMap> newMenuItems = new ArrayList<StormHashMap>();
        StormHashMap hashmap;

        if (cell.isBeingBuilt()) {
            this.addFertilizeMenu(newMenuItems);
        } else if (cell.secondaryItemId <= 0) {
            hashmap = new StormHashMap();
            hashmap.put("id", "morph");
            hashmap.put("image", "hud_button_dragon.png");
            hashmap.put("action", "selectDragonForMetamorphosisCave");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else if (cell.canCollectMetamorphosis()) {
            hashmap = new StormHashMap();
            hashmap.put("id", "finish");
            hashmap.put("image", "hud_button_morphready.png");
            hashmap.put("action", "finishMorphing");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else if (cell.canCollectMetamorphosis() == false) {
            hashmap = new StormHashMap();
            hashmap.put("id", "fertilizeMetamorphosis");
            hashmap.put("image", "hud_button_speedupmorph.png");
            hashmap.put("action", "fertilizeMetamorphosisCave");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        }

        StormHashMap params = new StormHashMap();
        params.put("cell", cell);
        ContextMenu.menu().showMenuWithTarget("building-menu", gvc, params, newMenuItems);
    }

    /**
     * A start time of 0 offers removal, labelled with the item's cost. Otherwise fertilizing is
     * offered when the current time allows it. If neither applies, the method returns and the
     * current menu stays as it is.
     */
    public void refreshFoliageContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();


        ArrayList<StormHashMap> newMenuItems = new ArrayList<StormHashMap>();
        StormHashMap hashmap;

        if (cell.getStartTime() == 0) {
            if (cell.getItem() == null) return;
            hashmap = new StormHashMap();
            hashmap.put("id", "startRemoval");
            // The cost is boxed as a Long to match %d, so a cost of 250 is shown as "-$250".
            hashmap.put("details", String.format("-$%d", Long.valueOf(cell.getItem().cost)));
            hashmap.put("image", "hud_button_clear.png");
            hashmap.put("action", "menuClickFoliageStartRemoval");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else if (cell.canFertilizeFoliageRemoval(GameContext.instance().now())) {
            hashmap = new StormHashMap();
            hashmap.put("id", "fertilizeRemoval");
            hashmap.put("image", "hud_button_speedupclear.png");
            hashmap.put("action", "menuClickFoliageFertilizeRemoval");
            hashmap.put("params", "<cell>");
            newMenuItems.add(hashmap);
        } else {
            return;
        }

        StormHashMap params = new StormHashMap();
        params.put("cell", cell);
        ContextMenu.menu().showMenuWithTarget("foliage-menu", gvc, params, newMenuItems);
    }

    /**
     * Shows the building menu with a fertilize entry only while the decoration is being built, and
     * with no conditional entry otherwise.
     */
    public void refreshDecorationContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();

        ArrayList<StormHashMap> newMenuItems = new ArrayList<StormHashMap>();

        if (cell.isBeingBuilt()) {
            this.addFertilizeMenu(newMenuItems);
        }

        StormHashMap params = new StormHashMap();
        params.put("cell", cell);
        ContextMenu.menu().showMenuWithTarget("building-menu", gvc, params, newMenuItems);
    }

    public void refreshContextualMenu() {
        Cell cell = this.selectedCell;
        GameActivity gvc = CallCenter.getGameActivity();
        // The record is taken before the early returns, so updateGameState compares the cell
        // against this call even when nothing is built here.
        menuCell = cell;
        menuCellState = cell == null ? null : menuState(cell);
        if (GameContext.instance().isCurrentBoardForeign()) return;
        if (gvc.placingCitizen) return;

        boolean isRenderingMainMenu = false;
        Item item = null;

        if (cell == null) {
            if (canRenderMainMenu()) {
                ContextMenu.menu().showMenuWithTarget("main-menu", gvc);
                isRenderingMainMenu = true;
            }
        } else {
            item = cell.getItem();
            // The first matching type wins, starting with factory. Foliage that lies off the board
            // falls through to the decoration check and then to the main menu.
            if (item.isFactory()) refreshFactoryContextualMenu();
            else if (item.isHabitat()) refreshHabitatContextualMenu();
            else if (item.isBreedingCave()) refreshBreedingCaveContextualMenu();
            else if (item.isRoost()) refreshRoostContextualMenu();
            else if (item.isMetamorphosisCave()) refreshMetamorphosisCaveContextualMenu();
            else if (item.isFoliage() && Board.currentBoard().isOnBoard(cell.point(), item)) refreshFoliageContextualMenu();
            else if (item.isDecoration()) refreshDecorationContextualMenu();
            else {
                //If we are here with the menu ocupied because the bought item from the store, we should render main menu
                if (canRenderMainMenu()) {
                    ContextMenu.menu().showMenuWithTarget("main-menu", gvc);
                    isRenderingMainMenu = true;
                }
            }
        }

        // In the tutorial, items are disabled after the menu has been built, so the disabling
        // applies to the menu that is now showing.
        if (TutorialParser.instance().isUserInTutorial()) {
            this.disableContextMenuItems();
        }

        // The main menu has no title; any menu built for an item takes that item's name as its
        // title.
        if (isRenderingMainMenu) {
            ContextMenu.menu().setMenuTitle(null);
        } else if (item != null) {
            ContextMenu.menu().setMenuTitle(item.name);
        }
    }

    /**
     * Always true in the tutorial. Otherwise it is false in mode 10, 25, 8, 26 or 6, and false
     * when the main menu is already current, which prevents building it twice.
     */
    public boolean canRenderMainMenu() {
        if (TutorialParser.instance().isUserInTutorial()) return true;
        GameActivity gvc = CallCenter.getGameActivity();

        if (gvc.mode == 10
            || gvc.mode == 25
            || gvc.mode == 8
            || gvc.mode == 26
            || gvc.mode == 6) return false;


        if (ContextMenu.menu().currentMenu != null && ContextMenu.menu().currentMenu.equals("main-menu")) return false;

        return true;
    }

    public void updateFarmSizeWithSaveCamera(boolean saveCamera) {
        // The allowed area and the inner corner are both converted to grid points before the scene
        // is resized to them.
        Rect bbox = BoardManager.instance().allowedBoundingBox();
        BoardBase.rectConvertToGridPoint(bbox);

        Size innerCorner = BoardManager.instance().innerCornerSize();
        BoardBase.CGSizeConvertToGridPoint(innerCorner);

        DriveScene driveScene = DriveEngine.currentScene;
        driveScene.innerCorner = innerCorner;
        driveScene.resizeToRect(bbox, saveCamera);

        // Without saveCamera, the camera is reset to the default position and zoom. The current
        // value, the animation target and the focus are all set to the same values, so the camera
        // starts in place at the defaults.
        if(!saveCamera) {
            AppConstants appConstants = GameContext.instance().appConstants;
            Vertex cameraPos = Vertex.make(appConstants.defaultCameraX, appConstants.defaultCameraY, appConstants.defaultCameraZ);
            float zoom = appConstants.defaultZoom;
            driveScene.camera.setAnimateToZoom(zoom);
            driveScene.camera.setZoom(zoom);
            driveScene.camera.updateTargetZoom();
            driveScene.camera.contentZoom = zoom;
            driveScene.camera.target.set(cameraPos);
            driveScene.camera.animateToPosition.set(cameraPos);
            driveScene.camera.setFocus(cameraPos, true);
        }

        // The ad billboard view is refreshed after the resize.
        PromotionAdBillboardModel.instance().refreshView();
    }

    /// GLView handling: the scene is rebuilt when the game resumes
    static public boolean forceReconstructScene = false;
    /**
     * Set together with forceReconstructScene whenever the view is lost or the game stops.
     */
    static public boolean forceReconstructGround = false;
    /**
     * Only raises the flags; the actual rebuild happens later in gameResumed.
     */
    static public void gLViewGoingAway() {
        forceReconstructScene = true;
        forceReconstructGround = true;
    }
    /**
     * Reads and clears the scene flag on GameController and rebuilds the current board's scene
     * before the base resume runs. The ground flag is not cleared here.
     */
    public void gameResumed() {
        if (GameController.forceReconstructScene) {
            GameContext.instance().currentBoard().reconstructScene(true);
            GameController.forceReconstructScene = false;
        }
        super.gameResumed();
    }
    /**
     * The flags on GameController are raised before the base stop runs, so the next resume
     * rebuilds the scene.
     */
    public void gameStopped() {
        GameController.forceReconstructScene = true;
        GameController.forceReconstructGround = true;
        super.gameStopped();
    }
}
