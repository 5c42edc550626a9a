/*
 * Drives the creature game's main board screen on top of GameActivityBase. It wires header and
 * tool buttons, reacts to mode and display-state changes, and turns context-menu taps on cells and
 * citizens into dialogs, board operations on BoardManager and CreatureBoardManager, or jumps to
 * other activities. Values for a target page are handed over through CallCenter.set or
 * registerOnCreateCallBack before the jump. The integer mode, placeCitizenMode, the
 * selected-citizen fields on GameController and the Cursor singleton are shared across calls.
 * enterPlaceCitizenMode must precede placeCitizenToCell and is undone by exitPlaceCitizenMode, and
 * readyUpgradeAndMoveCell stores the original item id on the Cursor for completeUpgradeCell to
 * restore.
 */
package com.belratix.creature.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.CitizenManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.ConfigManager;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.controllers.CreatureSelectionManager;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.view.CollectDialogView;
import com.belratix.creature.view.CreatureConfirmDialogView;
import com.belratix.creature.view.FertilizeView;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.creature.view.MessageInfo3DialogView;
import com.belratix.creature.view.MessageInfoDialogView;
import com.belratix.creature.view.RatingKarmaView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.ItemUpgradeHelper;
import com.belratix.dolphin.utilities.PurchaseManager;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.FertilizeBuildingDialogView;
import com.belratix.dolphin.view.MasterySetCompleteDialogView;
import com.belratix.dolphin.view.MasterySetPartialDialogView;
import com.belratix.dolphin.view.RatingStarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements DialogManager.Delegate so that viewDidLoad can register this activity as the dialog
 * manager's delegate.
 */
public class CreatureGameActivity extends GameActivityBase implements DialogManager.Delegate {

    /**
     * refreshHeader drops any call that arrives within this many milliseconds of the previous
     * completed refresh. For example, a refresh finishing at 1000 ms followed by a call at 1200 ms
     * gives 200 < 500, so the second call returns without redrawing.
     */
    private static final long HEADER_REFRESH_INTERVAL = 500; // half a second

    /**
     * hideHint compares this against the whole seconds elapsed since hintSetTime, so a hint must
     * have been on screen for more than five seconds before it can be cleared.
     */
    private static final int HINT_DELAY = 5; // seconds

    /**
     * Passed to showEventParticle for the metamorphosis cave in startMorphStage1, in place of the
     * computed worldPos used for the citizen.
     */
    private static final Vertex kZeroVertex = Vertex.make(0, 0, 0);

    private ImageView avatarImageView;

    private TextView levelLabel;

    private S8AutoResizeButton ratingButton;

    private View gameHintView;

    private ImageView marketArrowImageView;

    private ImageView crossbreedArrowImageView;

    private ImageView ratingArrowImageView;

    private RatingStarView ratingStarView;
    private RatingStarView visitorRatingStarView;
    /**
     * Starts at 0, so the first refreshHeader call always passes the throttle; it is set only
     * after a refresh completes.
     */
    private long lastRefreshTime;

    private RatingKarmaView ratingKarmaView;
    private ImageView tutorialNurseryArrow;

    private S8AutoResizeButton moveButton;
    private S8AutoResizeButton foodButton;
    public S8AutoResizeButton marketButton;

    /**
     * Built by viewDidLoad from the five snapshot fields and cleared again by cleanupOutlets.
     */
    private List<View> snapshotViews;

    private View snapshot1View;

    private View snapshot2View;

    private View snapshot3View;

    private View snapshot4View;

    private View snapshot5View;

    public boolean disableGameGuideForImage;
    public boolean placingItemFromStorage;
    public Vertex selectedCellPointInCitizenDetailsView;
    public int selectedItemIdInCitizenDetailsView;

    /**
     * Must run after contentView has been inflated, which is why initializeContentView calls it
     * only after super.initializeContentView. experienceButton is inherited and gets its listener
     * here alongside the food button.
     */
    protected void initOutlets() {
        avatarImageView = (ImageView) contentView.findViewById(R.id.avatar_image_view);
        levelLabel = (TextView) contentView.findViewById(R.id.level_label);
        ratingButton = (S8AutoResizeButton) contentView.findViewById(R.id.rating_button);
        ViewUtil.addTouchFeedback(ratingButton);
        gameHintView = contentView.findViewById(R.id.game_hint_view);
        marketArrowImageView = (ImageView) contentView.findViewById(R.id.market_arrow_image_view);
        crossbreedArrowImageView = (ImageView) contentView.findViewById(R.id.crossbreed_arrow_image_view);
        ratingArrowImageView = (ImageView) contentView.findViewById(R.id.rating_arrow_image_view);
        ratingKarmaView = (RatingKarmaView) contentView.findViewById(R.id.rating_karma_view);
        tutorialNurseryArrow = (ImageView) contentView.findViewById(R.id.tutorial_nursery_arrow);
        moveButton = (S8AutoResizeButton) contentView.findViewById(R.id.move_button);
        foodButton = (S8AutoResizeButton) contentView.findViewById(R.id.food_button);
        marketButton = (S8AutoResizeButton) contentView.findViewById(R.id.market_button);
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                experienceButtonTapped(view);
            }
        });

        foodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The food button goes through goToFoodStore, which silently ignores the tap
                // during the tutorial or below the configured level.
                goToFoodStore();
            }
        });
    }

    @Override
    protected void initializeContentView() {
        // The super call has to come first because initOutlets looks up every view inside
        // contentView.
        super.initializeContentView();

        initOutlets();

        // Puts the shared context menu's view into this layout before the main menu is shown on
        // the next step.
        contentView.addView(ContextMenu.menu().menuView());

        GameController.instance().showMainContextMenu();

        // Publishes the ItemMoveView singleton under a config key; moveItem and
        // readyUpgradeAndMoveCell later show and update this same instance.
        ConfigManager.instance().setValue("ItemMoveView", ItemMoveView.instance());
    }

    /**
     * Drops the view references. enableNavigationMenu and isHintHidden check for the nulls left
     * here, so they can still be called afterwards.
     */
    protected void cleanupOutlets() {
        avatarImageView = null;
        levelLabel = null;
        ratingButton = null;
        gameHintView = null;
        marketArrowImageView = null;
        crossbreedArrowImageView = null;
        ratingArrowImageView = null;
        snapshot1View = null;
        snapshot2View = null;
        snapshot3View = null;
        snapshot4View = null;
        snapshot5View = null;
        ratingKarmaView = null;
        tutorialNurseryArrow = null;
        moveButton = null;
        foodButton = null;
        marketButton = null;
        snapshotViews = null;
    }

    /**
     * Scales first, then builds snapshotViews from the snapshot fields, then registers this
     * activity as the DialogManager delegate.
     */
    private void viewDidLoad() {
        scaleByScalingFactor();
        snapshotViews = Arrays.asList(snapshot1View, snapshot2View, snapshot3View, snapshot4View, snapshot5View);
        DialogManager.instance().setDelegate(this);
    }

    private void scaleFrameForSubviewsOfView(View view) {
    }

    private void scaleByScalingFactor() {
    }

    public void questManagerButtonTapped(View view) {
        // Tells the tutorial about the quest tap before the base class opens the quest manager.
        TutorialParser.instance().tappedOnQuest();

        super.questManagerButtonTapped();
    }


    public void experienceButtonTapped(View view) {
        // Opens the player's own profile only outside the tutorial and only on the home board.
        // exitMode runs first so that no citizen placement, expansion selection or mode-6 editing
        // is left active behind the profile page.
        if (!TutorialParser.instance().isUserInTutorial() && GameContext.instance().isCurrentBoardHome()) {
            exitMode();
            CallCenter.set("ProfileActivity", "profileId", "me");
            Intent intent = CallCenter.getActivityIntent(this, "ProfileActivity");
            startActivity(intent, R.anim.slide_right, AppBase.menuSlideOutSound);
        }
    }

    public void showContractMarket(View view) {
        // During the tutorial the step is reported as a market opened from a plowed cell before
        // ProductionActivity is started.
        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().marketOpenedFromPlow();
        }
        Intent intent = CallCenter.getActivityIntent(this, "ProductionActivity");
        startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    private void setInfoMessageViewBorderColor() {
    }

    public void showMarket(View view) {
        // Mode 16 is the one setStartContractMode enters. In it, the market tap opens
        // ProductionActivity with a null factory cell registered for setFactoryCell.
        if (mode == 16) {
            S8ActivityBase.registerOnCreateCallBack("ProductionActivity", "setFactoryCell", Cell.class, null);
            showContractMarket(null);
        } else {
            S8ActivityBase activity;
            activity = RootAppBase.instance().currentActivity();
            // If the current activity is a MarketActivity opened from the action menu, the pending
            // market replay is cancelled before a fresh market is opened.
            if (activity instanceof MarketActivity && ((MarketActivity) activity).fromActionMenu) {
                SelectionHelper.instance().cancelMarketReplay();
            }
            // Mode 11 is the one setFertilizeMode enters. It preselects category 3, subcategory 4
            // on the market page.
            if (mode == 11) {
                CallCenter.set("MarketActivity", "currentCategory", 3);
                CallCenter.set("MarketActivity", "currentSubcategory", 4);
            }
            S8ActivityBase.registerOnCreateCallBack("MarketActivity", "refresh");
            Intent intent = CallCenter.getActivityIntent(this, "MarketActivity");
            startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
        }
    }

    @Override
    public void setMarketMode() {
        // The mode is set to 6 before the base class sets up the market UI, so that setMode's
        // mode-6 branch (hiding the main-menu chrome and switching to Design) has already run.
        setMode(6);
        super.setMarketMode();
    }

    // customized urls

    public static String breedingViewAction() {
        return "showBreedingViewForAnimal:";
    }

    @Override
    public boolean handleAction(String action) {

        if (action.startsWith(breedingViewAction())) {
            return true;
        }
        return false;
    }

    /**
     * None while no placement is in progress. enterPlaceCitizenMode sets it, exitPlaceCitizenMode
     * resets it, and placeCitizenToCell reads it to decide what a tapped cell means.
     */
    public PlaceCitizenMode placeCitizenMode = PlaceCitizenMode.None;

    @Override
    public void onBackPressed() {
        // Back cancels only a Habitat placement; Roost and MetamorphosisCave placements fall
        // through to the base back handling.
        if (placeCitizenMode == PlaceCitizenMode.Habitat) {
            exitPlaceCitizenMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setDisplayState(GameActivityBase.GameDisplayState state) {
        // Both menus are hidden before the state changes, and only Design and Unstore bring the
        // edit menu back. hideActionModeMenu keeps the action menu in modes 16 and 11.
        hideActionModeMenu();

        hideEditMenu();

        super.setDisplayState(state);

        // displayState() is read after the super call, so it already holds the new state.
        switch (displayState()) {
            case Design:
                showEditMenu();
                break;
            case Unstore:
                showEditMenu();
                displayStateShowStorageItemButton();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean shouldShowCellStatus() {
        // Cell status is suppressed while CitizenDetailsActivity is the current activity, whatever
        // the base class would decide.
        return RootAppBase.instance().currentActivity() instanceof CitizenDetailsActivity ? false : super.shouldShowCellStatus();
    }

    @Override
    public void setMode(int newMode) {
        // The super call stores newMode first, so every branch below reads the new mode.
        super.setMode(newMode);
        if (mode == 0) {
            // Returning to mode 0 resets the current item id to 2 and reshows the main context
            // menu.
            setCurrentItemId(2);
            GameController.instance().showMainContextMenu();
        }
        // Modes 6, 23 and 8 hide the main-menu, camera and level buttons; the quest view stays
        // only for 6 and 23. Every other mode restores those buttons, and the MisaVik button only
        // outside the tutorial.
        if (mode == 6 || mode == 23 || mode == 8) {
            hideMainMenuButton();
            showMisaVikButton(false);
            showQuestView(mode == 6 || mode == 23);
            if (cameraButton != null) {
                cameraButton.setVisibility(View.INVISIBLE);
            }
            levelButton.setVisibility(View.INVISIBLE);
        } else {
            showMainMenuButton();
            if (!TutorialParser.instance().isUserInTutorial()) {
                showMisaVikButton(true);
            }
            if (cameraButton != null) {
                cameraButton.setVisibility(View.VISIBLE);
            }
            levelButton.setVisibility(View.VISIBLE);
        }

        // Modes 10, 9 and 6 force the Design display state, which through setDisplayState also
        // shows the edit menu.
        if (mode == 10 || mode == 9 || mode == 6) {
            setDisplayState(GameActivityBase.GameDisplayState.Design);
        }

        // Runs for every mode change.
        MicroTappable.instance().refreshView();
    }

    @Override
    public void showMarketFromPlowed() {
        // Relies on GameController.selectedCell being set and holding an item. Factory cells go to
        // ProductionActivity with the cell registered for setFactoryCell; all other cells open
        // CategoryActivity.
        Cell cell = GameController.instance().selectedCell;
        Item cellItem = cell.getItem();
        if (cellItem.isFactory()) {
            S8ActivityBase.registerOnCreateCallBack("ProductionActivity", "setFactoryCell", Cell.class, cell);
            showContractMarket(null);
        } else {
            if (TutorialParser.instance().isUserInTutorial()) {
                TutorialParser.instance().marketOpenedFromPlow();
            }

            AppBase.jumpToPage("CategoryActivity", R.anim.slide_up, 0, 0);
        }
    }

    @SuppressWarnings("unused")
    public void setPlantMode(View view) {
        // Enters the same mode 6 as setMarketMode, but without the base class's market setup.
        setMode(6);
    }

    @Override
    public void setMoveMode(View view) {
        super.setMoveMode(view);
    }

    @Override
    public void setSellMode(View view) {
        super.setSellMode(view);
    }


    @Override
    public void marketViewDidClose() {
        // Only in mode 6 does closing the market replay the stored touch and reopen the market
        // menu.
        if (mode == 6) {
            SelectionHelper.instance().marketReplayTouch();
            showMarketMenu();
        }
    }


    @Override
    public void hideActionModeMenu() {
        // In modes 16 and 11, setStartContractMode and setFertilizeMode have made
        // modeActionMenuView visible, so the hide request is ignored to keep it up.
        if (mode == 16 || mode == 11) {
            return;
        }
        super.hideActionModeMenu();
    }

    @SuppressWarnings("unused")
    public void showToolMenu(View view) {
    }

    @SuppressWarnings("unused")
    public void hideToolMenu(View view) {
    }

    @Override
    public void showHarvestMode() {
    }

    public void updateSnapShots() {
    }

    /**
     * Tutorial lock: shows and flashes the nursery arrow and disables the move and market buttons.
     * enableNavigationMenu reverses each step and skips any view that is null.
     */
    public void disableNavigationMenu() {
        tutorialNurseryArrow.setVisibility(View.VISIBLE);
        TutorialParser.flashArrow(tutorialNurseryArrow, 11.0f);
        moveButton.setEnabled(false);
        marketButton.setEnabled(false);

    }

    public void enableNavigationMenu() {
        if (tutorialNurseryArrow != null) {
            tutorialNurseryArrow.setVisibility(View.INVISIBLE);
        }
        if (moveButton != null) {
            moveButton.setEnabled(true);
        }
        if (marketButton != null) {
            marketButton.setEnabled(true);
        }
    }

    @Override
    public void updateKarmaBar(int karma) {
        super.updateKarmaBar(karma);
        // The raw karma value is turned into a level by KarmaHelper before it reaches the rating
        // view.
        ratingKarmaView.setRating(KarmaHelper.getKarmaLevel(karma));
    }

    @Override
    public void hideMarketItemButton() {
        super.hideMarketItemButton();

    }

    @Override
    public void showMarketMenu() {

        // The tool menu is hidden before the base class shows the market menu. The mode action
        // button then gets the market background and is enabled.
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }
        super.showMarketMenu();

        if (modeActionButton != null) {
            modeActionButton.setBackgroundResource(R.drawable.tools_market_button);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }

    }


    @Override
    public void displayStateShowHome() {
        super.displayStateShowHome();
        // Home restores the tool menu to whatever toolMenuOpen records.
        if (toolMenuOpen) {
            showToolMenu();
        } else {
            hideToolMenu();
        }
    }

    @SuppressWarnings("unused")
    public String timerFromSeconds(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(minutes < 10 ? "0" : "");
        sb.append(minutes);
        sb.append(":");
        sb.append(remainingSeconds < 10 ? "0" : "");
        sb.append(remainingSeconds);
        return sb.toString();
    }

    @Override
    protected void setUpDelegate() {
        // Routes SelectionHelper's manager callbacks to the creature-specific selection manager.
        SelectionHelper.instance().managerDelegate = CreatureSelectionManager.instance();
    }

    @Override
    public void setFertilizeMode() {
        // The fertilizer item id comes from app constants and is set before setMode(11); only a
        // switch to mode 0 would reset it to 2.
        int itemId = GameContext.instance().appConstants.fertilizerItemId;
        setCurrentItemId(itemId);
        setMode(11);

        modeActionMenuView.setVisibility(View.VISIBLE);
        marketMenuItemImageView.setVisibility(View.VISIBLE);
        // Item.loadById must find the item, because its imagePath is read straight away; here the
        // full item image is used.
        Item item = Item.loadById(getCurrentItemId());
        marketMenuItemImageView.setImageUrl(ImageUtil.itemImageUrlWithFileName(item.imagePath));

        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }

    }

    /**
     * Same pattern as setFertilizeMode but for mode 16 and with the item's thumbnail. While in
     * this mode, showMarket routes to ProductionActivity.
     */
    public void setStartContractMode(int itemId) {
        setCurrentItemId(itemId);
        setMode(16);

        modeActionMenuView.setVisibility(View.VISIBLE);
        marketMenuItemImageView.setVisibility(View.VISIBLE);
        Item item = Item.loadById(getCurrentItemId());
        marketMenuItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }
    }

    public void showFriendMenu(View view) {
        // Needs GameContext.foreignProfileInfo to be loaded, because its avatar is read without a
        // check.
        ProfileInfo foreignInfo = GameContext.instance().foreignProfileInfo;
        avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(foreignInfo.avatar));

        updateSnapShots();

        super.showFriendMenu();
    }

    public void showZooRatings(View view) {
        // Only on the home board and outside the tutorial. A current hint whose first component is
        // "rating" loses that component, so "rating;market" becomes "market" and the market arrow
        // is shown next. In the same case ViewUtil.dontShowDialogsUntil is reset to 0.
        if (GameContext.instance().isCurrentBoardHome() && !TutorialParser.instance().isUserInTutorial()) {
            String hint = currentHint();
            String firstComponent = getFirstComponentOfHint(hint);
            if ("rating".equals(firstComponent)) {
                setCurrentHint(removeFirstComponentOfHint(hint));
            }
            ViewUtil.dontShowDialogsUntil = 0;
        }
    }

    @Override
    public void showStorage(View view) {
        // Makes back from storage return to GameActivity.
        CallCenter.set("StorageActivity", "onBackPageName", "GameActivity");
        super.showStorage(view);
    }

    /**
     * A confirmation dialog is shown for animals, for items with a favor cost, and for items whose
     * cash cost reaches the sell-confirmation threshold; anything else is sold at once. With a
     * threshold of 500, a non-animal item costing 200 cash and 0 favor is sold without asking.
     */
    public void sell(Cell cell) {
        Item itemToSell = Item.loadById(cell.itemId);

        if (itemToSell.isAnimal() || itemToSell.favorCost > 0 || itemToSell.cost >= GameContext.instance().appConstants.sellItemCostConfirmThreshold) {
            ConfirmSellDialogView dialog = new ConfirmSellDialogView(this, cell);
            ViewUtil.showOverlay(dialog);
        } else {
            confirmedSellCell(cell);
        }
    }

    public void confirmMove(Cell cell, String deprecatedStrategy) {

        // Modes 6 and 23 queue the mode's action with the strategy string, mode 10 finishes the
        // cursor move, and mode 9 queues the action without a strategy. Any other mode does
        // nothing.
        if (mode == 6 || mode == 23) {
            SelectionHelper.instance().addToQueueAction(ActionTransitions.getActionForMode(mode), cell.point(), cell.itemId, deprecatedStrategy);
        } else if (mode == 10) {
            Cursor.instance().doneMovingCell();
            setMovingItem(false);
        } else if (mode == 9) {
            SelectionHelper.instance().addToQueueAction(ActionTransitions.getActionForMode(mode), cell.point(), cell.itemId); // added to queue
        }
    }


    @Override
    public void confirmedSellCell(Cell cell) {
        // fetch the current cell from the board instead of using it directly
        cell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        // After the base class sells the board's own cell, edit mode is left.
        super.confirmedSellCell(cell);
        exitEditMode(null);
    }

    public void doneWithAction() {
        // Returns to the Home display state and detaches any cell from the cursor.
        setDisplayState(GameActivityBase.GameDisplayState.Home);
        Cursor.instance().setAttachedCell(null);
    }

    @Override
    public void doneWithMovingItem() {
        // Mode 9 steps on to mode 10; modes 6 and 23 reset the current item id to 2 and leave edit
        // mode. In every mode the moving flag and the cursor's cell are cleared afterwards.
        if (mode == 9) {
            setMode(10);
        } else if (mode == 6 || mode == 23) {
            setCurrentItemId(2);
            exitEditMode(null);
        }

        setMovingItem(false);

        Cursor.instance().setAttachedCell(null);
    }

    public void showZooRatingUpMessage(float rating) {
    }

    @Override
    public void updateNoticeButton() {

        // The notice button, gifts view and promotion icon are all hidden up front, so each early
        // return leaves them hidden unless one is shown below.
        noticeButton.setVisibility(View.INVISIBLE);
        myGiftsView.setVisibility(View.INVISIBLE);

        if (promotionNewsIconView != null) {
            promotionNewsIconView.setVisibility(View.INVISIBLE);
        }

        // Nothing more is shown outside the Home display state or during the tutorial.
        if (displayState != GameDisplayState.Home || TutorialParser.instance().isUserInTutorial()) {
            return;
        }

        // if news button has contents, that should be displayed first.

        if (promotionNewsIconView != null) {
            promotionNewsIconView.refresh();
        }

        // A shown promotion icon takes priority and ends the method; it is visible only while the
        // main menu is the current context menu.
        if (promotionNewsIconView != null && promotionNewsIconView.isIconShown()) {
            if ("main-menu".equals(ContextMenu.menu().currentMenu)) {
                promotionNewsIconView.setVisibility(View.VISIBLE);
            } else {
                promotionNewsIconView.setVisibility(View.INVISIBLE);
            }

            return;
        } else {
            // -1 marks that no optional notice has been chosen; it stays that way if the loop
            // finds none.
            currentOptionalNoticeIndex = -1;

            ArrayList<DisplayNotice> optionalNotices = GameContext.instance().optionalNotices;

            for (int i = 0; optionalNotices != null && i < optionalNotices.size(); i++) {
                DisplayNotice notice = optionalNotices.get(i);

                if (notice.readyToShow()) {
                    // A ready gift notice updates the gifts button and stops the scan only if that
                    // made the gifts view visible; otherwise the scan continues with later
                    // notices.
                    if (notice.action != null && notice.action.startsWith("receiveGift:")) {
                        updateMyGiftsButton();

                        if (myGiftsView.getVisibility() == View.VISIBLE) {
                            break;
                        }
                    } else {
                        String icon = notice.icon;

                        // A notice with a null or empty icon falls back to the default news button
                        // image.
                        if (icon == null || icon.length() == 0) {
                            icon = "notice_news_button.png";
                        }

                        noticeButton.setImageUrl(icon);
                        noticeButton.setVisibility(View.VISIBLE);

                        // The first ready non-gift notice wins. Its index is kept for later use,
                        // and the button is shown only while the main menu is current.
                        currentOptionalNoticeIndex = i;

                        if ("main-menu".equals(ContextMenu.menu().currentMenu)) {
                            noticeButton.setVisibility(View.VISIBLE);
                        } else {
                            noticeButton.setVisibility(View.INVISIBLE);
                        }

                        return;
                    }
                }
            }
        }
    }

    @Override
    public void refreshHeader() {
        // Throttled by HEADER_REFRESH_INTERVAL, measured from the end of the previous refresh.
        long curTime = System.currentTimeMillis();
        long timeElapsedSinceLastRefresh = curTime - lastRefreshTime;
        if (timeElapsedSinceLastRefresh < HEADER_REFRESH_INTERVAL) {
            return;
        }

        super.refreshHeader();
        UserInfo userInfo = GameContext.instance().userInfo;
        foodButton.setText(StringUtil.stringWithAmount(userInfo.food));

        if (TutorialParser.instance().isUserInTutorial()) {
            // During the tutorial the shown favor is 10 less than the real amount, floored at 0,
            // and is also stored in oldFavorValue. A real amount of 25 shows 15; an amount of 4
            // shows 0.
            oldFavorValue = Math.max(userInfo.favorAmount - 10, 0);
            favorButton.setText(StringUtil.stringWithAmount(oldFavorValue));
        } else {
            favorButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
        }

        levelLabel.setText(StringUtil.stringWithAmount(userInfo.getLevel()));
        // On a foreign board the visitor star view shows the foreign profile's happiness;
        // otherwise the player's own view is used. Happiness is divided by 100, so 250 shows as a
        // rating of 2.5.
        if (GameContext.instance().isCurrentBoardForeign()) {
            if (visitorRatingStarView != null) {
                visitorRatingStarView.setRating(GameContext.instance().foreignProfileInfo.happiness / 100.0f);
            }
        } else if (ratingStarView != null) {
            ratingStarView.setRating((float) userInfo.happiness / 100.0f);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * Whole seconds since the epoch at which an arrow hint was last shown; 0 when the hint was
     * cleared.
     */
    private double hintSetTime;

    @Override
    public void setCurrentHint(String hint) {
        gameHintView.setVisibility(View.INVISIBLE);
        marketArrowImageView.setVisibility(View.INVISIBLE);
        crossbreedArrowImageView.setVisibility(View.INVISIBLE);
        ratingArrowImageView.setVisibility(View.INVISIBLE);

        View arrowView = null;

        if (GameContext.instance().isCurrentBoardHome()) {
            String firstComponent = getFirstComponentOfHint(hint);
            if ("market".equals(firstComponent)) {
                arrowView = marketArrowImageView;
            } else if ("crossbreed".equals(firstComponent)) {
                arrowView = crossbreedArrowImageView;
            } else if ("rating".equals(firstComponent)) {
                arrowView = ratingArrowImageView;
            }
        }

        if (arrowView != null) {
            gameHintView.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(arrowView, 10.5f);
            super.setCurrentHint(hint);
            // Recorded in seconds so that hideHint can compare it directly with HINT_DELAY.
            hintSetTime = System.currentTimeMillis() / 1000L;
        } else {
            hintSetTime = 0;
            super.setCurrentHint("");
        }
    }

    /**
     * Returns the text before the first ";". "market;animal" gives "market", a hint without ";" is
     * returned whole, and null gives an empty string.
     */
    protected String getFirstComponentOfHint(String hint) {
        if (hint == null) {
            return "";
        }
        String[] components = hint.split(";");
        return components.length > 0 ? components[0] : "";
    }

    /**
     * Returns everything after the first ";". "market;animal;rating" gives "animal;rating", a hint
     * with no separator gives an empty string, and null stays null.
     */
    protected String removeFirstComponentOfHint(String hint) {
        if (hint == null) {
            return null;
        }
        int firstSeparatorIndex = hint.indexOf(";");
        if (firstSeparatorIndex < 0) {
            return "";
        }
        return hint.substring(firstSeparatorIndex + 1);
    }

    /**
     * Clears the hint only when it is on its last component and has been up longer than
     * HINT_DELAY. Set at second 100, it can be cleared from second 106 onwards, since 6 > 5.
     */
    public void hideHint() {
        double now = System.currentTimeMillis() / 1000L;
        if (now - hintSetTime > HINT_DELAY && removeFirstComponentOfHint(currentHint()).length() == 0) {
            setCurrentHint("");
        }
    }

    public boolean isHintHidden() {
        // Also true once cleanupOutlets has nulled the hint view.
        return gameHintView == null || gameHintView.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean canUseGift(int giftItemId) {
        Item item = Item.loadById(giftItemId);
        // Gifts whose item has reward type 14 are refused here; every other item is left to the
        // base class.
        if (item.rewardType == 14) {
            return false;
        }
        return super.canUseGift(giftItemId);
    }

    @Override
    public void giftingButtonTapped() {
        GameContext gameContext = GameContext.instance();
        // With exactly one gift item and gifting allowed, the recipient chooser opens directly for
        // that item and the cached foreign account. Gift keys are strings and are parsed to look
        // up the item. If that item is not in GameContext.items, nothing happens and the base flow
        // is not used either.
        if (cachedCanGiftNeighbor && gameContext.giftItems != null && gameContext.giftItems.size() == 1) {
            String itemId = (String) gameContext.giftItems.keySet().toArray()[0];
            Item item = gameContext.items.get(Integer.valueOf(itemId));
            if (item != null) {
                CallCenter.set("GiftRecipientActivity", "itemId", item.id);
                CallCenter.set("GiftRecipientActivity", "accountId", cachedForeignProfileInfo.accountId);
                CallCenter.set("GiftRecipientActivity", "onClosePageName", "GameActivity");
                CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_out_from_right);
                CallCenter.set("GiftRecipientActivity", "onBackPageName", "GameActivity");

                AppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_right, 0, 0);
            }
        } else {
            super.giftingButtonTapped();
        }
    }

    public void showCategory() {
        showCategory(null);
    }

    @Override
    public void showCategory(View view) {
        // The tutorial always forces the hint "market;animal" before the category page opens.
        if (TutorialParser.instance().isUserInTutorial()) {
            setCurrentHint("market;animal");
        }
        // Nothing at all happens until the app has finished loading.
        if (AppBase.hasLoaded) {
            SelectionHelper.instance().cancelMarketReplay();
            // Reads the currentHint field directly. With "market;animal;rating", CategoryActivity
            // receives "animal" and the current hint becomes "rating", which shows the rating
            // arrow. With "market;animal" the remaining hint is empty, so setCurrentHint hides
            // every arrow.
            String hint = currentHint;
            String firstComponent = getFirstComponentOfHint(hint);
            if ("market".equals(firstComponent)) {
                String newHint = removeFirstComponentOfHint(hint);
                firstComponent = getFirstComponentOfHint(newHint);
                CallCenter.set("CategoryActivity", "hint", firstComponent);
                setCurrentHint(removeFirstComponentOfHint(newHint));
            } else {
                CallCenter.set("CategoryActivity", "hint", "");
            }

            AppBase.jumpToPage("CategoryActivity", R.anim.slide_up, 0, 0);

        }
    }

    @Override
    public boolean showBuildActionsIfNeeded(Cell cell) {
        boolean actionDialogShown = false;
        // Only a cell that is being built opens the fertilize-building dialog; the mode is then
        // reset to 0 and true is returned. Every other cell, including null, returns false.
        if (cell != null && cell.isBeingBuilt()) {
            FertilizeBuildingDialogView dialog = FertilizeBuildingDialogView.getViewWithCell(this, cell);
            dialog.show();
            setMode(0);
            actionDialogShown = true;
        }
        return actionDialogShown;
    }

    public void flashScreen() {
    }

    @Override
    public void customQuestProgressUpdate(QuestTask questTask) {
        // Only mastery-set quests react, and the partial dialog appears only when the task's
        // progress equals its required value exactly, not on later updates that go past it.
        if (questTask.quest().customType == Quest.CustomType.MasterySet) {
            QuestManager questManager = QuestManager.instance();
            int progress = questManager.progressForTask(questTask);
            if (progress == questTask.value) {
                MasterySetPartialDialogView mscdv = new MasterySetPartialDialogView(this, questTask.quest());
                mscdv.show();
            }
        }
    }

    @Override
    public void customQuestCompleteUpdate(Quest quest) {
        if (quest.customType == Quest.CustomType.MasterySet) {
            MasterySetCompleteDialogView mscdv = new MasterySetCompleteDialogView(this, quest);
            mscdv.show();
        }
    }

    /**
     * Says which kind of target cell placeCitizenToCell accepts while a placement is in progress.
     */
    public enum PlaceCitizenMode {
        None,
        Roost,
        Habitat,
        MetamorphosisCave,
    }

    public void prepareToPlaceCitizenToCell(Cell cell) {
        // Skips the collect dialog if one is already on screen, so repeated taps do not stack
        // copies.
        if (!ViewUtil.showingOverlay(CollectDialogView.class)) {
            CollectDialogView collectDialogView = CollectDialogView.dialogWithCell(getContext(), cell);
            collectDialogView.show();
        }
    }

    public void enterPlaceCitizenMode(PlaceCitizenMode mode, int citizenId, int citizenItemId, Cell previousSelectedCell, Cell cell) {
        // The ids and previous cell are stored on GameController, where placeCitizenToCell reads
        // them. finishBreeding passes 0 as citizenId for an egg that has no citizen yet, and the
        // Roost handling sits in placeCitizenToCell's branch for when no citizen is found.
        placingCitizen = true;
        placeCitizenMode = mode;

        GameController controller = GameController.instance();
        controller.selectedCitizenId = citizenId;
        controller.selectedCitizenItemId = citizenItemId;
        controller.previousSelectedCell = previousSelectedCell;

        if (!TutorialParser.instance().isUserInTutorial()) {
            ContextMenu.menu().showMenuWithTarget("cancel-menu", this);
        }

        // The camera moves to the suggested target cell; the actual placement waits for a tap.
        controller.focusCameraOnPoint(cell.point());
    }

    public void exitPlaceCitizenMode() {
        // Clears every field that enterPlaceCitizenMode set; setMode(0) then also reshows the main
        // context menu.
        placingCitizen = false;
        placeCitizenMode = PlaceCitizenMode.None;

        GameController controller = GameController.instance();
        controller.selectedCitizenId = 0;
        controller.selectedCitizenItemId = 0;
        controller.previousSelectedCell = null;
        setMode(0);
    }

    @Override
    public void exitMoveMode() {
        // Leaves expansion selection even if it was not active, which also resets the mode to 0,
        // before reshowing the main menu when the controller allows it.
        exitSelectExpansionMode();

        if (GameController.instance().canRenderMainMenu()) {
            ContextMenu.menu().showMenuWithTarget("main-menu", this);
        }
    }

    public void enterSelectExpansionMode() {
        // The flag and mode 27 are set before the scene is rebuilt. The cancel menu replaces the
        // main menu and its title is cleared.
        selectExpansionMode = true;
        setMode(27);
        Board.currentBoard().reconstructScene(false);

        ContextMenu.menu().showMenuWithTarget("cancel-menu", this);
        ContextMenu.menu().setMenuTitle(null);

        GameController controller;
        Board.currentBoard().refreshOnBoardExpansionsView();

        Vertex camTarget = DriveEngine.currentScene.getCamera().target;

        // Looks for the nearest available expansion from the camera's current target; when there
        // is none the camera stays where it is.
        Expansion expansion = BoardManager.instance().nearestAvailableNeighborExpansions(camTarget);

        if (expansion != null) {
            // The expansion rect's x and y are divided by 120 to give the focus point. The zoom
            // value is width plus height, so a 240 by 240 rect zooms to 480.
            float expectedWorldX = expansion.rect().x / 120.0f;
            float expectedWorldZ = expansion.rect().y / 120.0f;
            Vertex point = Vertex.make(expectedWorldX, 0, expectedWorldZ);
            float zoomValue = expansion.rect().width + expansion.rect().height;

            controller = GameController.instance();
            controller.focusCameraOnPoint(point);

            DriveEngine.currentScene.zoomToTarget(zoomValue, new CGPoint(expansion.x, expansion.z));
        }

        // Every promotion billboard and the quest view are hidden for the duration of the
        // selection.
        BillboardPrimitive[] billboardList = PromotionAdBillboardModel.instance().associatedView().billboardList();
        for (BillboardPrimitive billBoard : billboardList) {
            billBoard.setHidden(true);
        }

        questView.setVisibility(View.INVISIBLE);
    }

    public void exitSelectExpansionMode() {

        refreshQuestButtons();
        // The flag is cleared before the mode reset and the scene rebuild, the reverse of the
        // order used by enterSelectExpansionMode.
        selectExpansionMode = false;
        setMode(0);
        Board.currentBoard().reconstructScene(false);
    }

    @Override
    public void placeCitizenToCell(Cell cell) {

        GameController gc = GameController.instance();
        // The branch depends on whether the selected id names an existing citizen. If it does, the
        // citizen is moved to a habitat or into a metamorphosis cave. If it does not, an egg or
        // item id is placed into a roost or habitat. A refused tap leaves the mode active so
        // another cell can be tried.
        Citizen citizen = BoardManager.instance().findCitizen(GameController.instance().selectedCitizenId);
        if (citizen != null) {
            if (placeCitizenMode == PlaceCitizenMode.Habitat) {
                // The habitat move happens only when the citizen already has a habitat. Placement
                // mode ends whenever the target is allowed, even if nothing was moved.
                if (BoardManager.instance().canMoveCitizenToHabitat(citizen.itemId, cell)) {
                    Cell oldCell = BoardManager.instance().habitatOfCitizen(citizen);
                    if (oldCell != null) {
                        BoardManager.instance().moveCitizenFromHabitatToHabitat(citizen, cell);
                    }
                    exitPlaceCitizenMode();
                } else if (cell.getItem().isHabitat() && !cell.isBeingBuilt()) {
                    MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_HABITAT_NOT_AVAILABLE));
                    ViewUtil.showOverlay(messageDialogView);
                }
            } else if (placeCitizenMode == PlaceCitizenMode.MetamorphosisCave) {
                Cell oldCell = BoardManager.instance().habitatOfCitizen(citizen);

                if (BoardManager.instance().canMoveCitizenFromHabitatToMetamorphosisCave(citizen, oldCell, cell)) {
                    if (oldCell != null) {
                        // The move into the cave goes through startMorphStage1, which plays the
                        // particle effects before handing the move to BoardManager.
                        startMorphStage1(citizen.citizenId, cell);

                    } else {
                        // Raises an assertion when the citizen has no current habitat; placement
                        // mode is still left afterwards.
                        StormUtil.S8Assert(false, "Current Cell cannot be found!");
                    }
                    exitPlaceCitizenMode();

                } else if (cell.getItem().isMetamorphosisCave()) {
                    // A tap on a cave that cannot take the citizen goes to
                    // fertilizeMetamorphosisCave, which collects a finished morph or offers to
                    // speed one up.
                    fertilizeMetamorphosisCave(cell);
                }
            }
        } else {
            if (placeCitizenMode == PlaceCitizenMode.Roost) {
                if (cell != null && cell.getItem().isRoost() && cell.canAddEgg()) {
                    // previousSelectedCell is the breeding cave when finishBreeding started the
                    // placement. Without it, the citizen item is bought straight into the roost.
                    Cell oldCell = gc.previousSelectedCell;
                    if (oldCell != null) {
                        BoardManager.instance().MoveEggFromBreedingCaveToRoost(gc.selectedCitizenItemId, oldCell, cell);
                    } else {
                        BoardManager.instance().buyCitizen(gc.selectedCitizenItemId, cell);
                    }

                    exitPlaceCitizenMode();
                } else if (cell != null && cell.getItem().isRoost()) {
                    MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_HABITAT_NOT_AVAILABLE));
                    ViewUtil.showOverlay(messageDialogView);
                }
            } else if (placeCitizenMode == PlaceCitizenMode.Habitat) {
                if (BoardManager.instance().canMoveCitizenToHabitat(gc.selectedCitizenItemId, cell)) {
                    Cell roostCell = gc.previousSelectedCell;
                    if (roostCell != null) {
                        TutorialParser.instance().tappedOnPlaceCitizen();
                        BoardManager.instance().moveCitizenFromRoostToHabitat(gc.selectedCitizenItemId, roostCell, cell);
                    }
                    // As in the citizen branch above, the placement ends once the target is
                    // allowed, even when there is no roost cell to move from.
                    exitPlaceCitizenMode();
                } else if (cell.getItem().isHabitat() && !cell.isBeingBuilt()) {
                    // A finished habitat that already holds citizens is reported as full; an empty
                    // one that still refuses is reported as not available.
                    if (cell.citizens != null && cell.citizens.size() > 0) {
                        MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_HABITAT_FULL));
                        ViewUtil.showOverlay(messageDialogView);
                    } else {
                        MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_HABITAT_NOT_AVAILABLE));
                        ViewUtil.showOverlay(messageDialogView);
                    }
                }
            }
        }

        // Runs on every path, so the tapped cell is always selected and focused, whether or not
        // the placement succeeded.
        gc.setSelectedCellWithCameraFocus(cell);
    }

    public void startContract(Cell cell) {
        // Ignores the passed cell; showMarketFromPlowed reads GameController.selectedCell.
        showMarketFromPlowed();
    }

    public void sellItem(Cell cell) {
        // Unsellable habitats and buildings get a specific message, other unsellable items get
        // none, and edit mode is left in every unsellable case. A sellable item opens a
        // confirmation that calls confirmedSellCell on this activity with the cell.
        if (!BoardManager.instance().canSellCell(cell)) {

            if (cell.getItem().isHabitat()) {
                MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_CANNOT_SELL_HABITAT));
                ViewUtil.showOverlay(messageDialogView);

            } else if (cell.getItem().isBuilding()) {
                MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_CANNOT_SELL_BUILDING));
                ViewUtil.showOverlay(messageDialogView);
            }

            exitEditMode(null);
        } else {
            // Uses the unrotated item id so the dialog shows the base item's name, selling price
            // and image.
            int selectedItemId = cell.getItem().getUnrotatedItemId();
            Item selectedItem = Item.loadById(selectedItemId);
            if (selectedItem != null) {
                CreatureConfirmDialogView dialog = CreatureConfirmDialogView.dialogWithItemName(
                        getContext(), selectedItem.name,
                        selectedItem.sellingPrice,
                        selectedItem.imagePath,
                        this,
                        "confirmedSellCell",
                        cell,
                        Cell.class);
                ViewUtil.showOverlay(dialog);
            }
        }
    }


    public void clickMenuInfo(Cell cell) {
        // Returns quietly for a null cell or a cell without an item.
        if (cell == null || cell.getItem() == null) {
            return;
        }
        final Item p = Item.loadById(cell.getItem().getUnrotatedItemId());
        MessageInfoDialogView m;

        boolean isHabitat = cell.getItem().isHabitat();
        if (isHabitat) {

            Item item = p;
            // A habitat that is being upgraded describes its base item, including the population
            // and coin capacity shown.
            if (cell.isBeingUpgraded()) {
                item = cell.getItem().baseItem();
            }
            // item, not p
            Resources resources = getResources();
            m = MessageInfo3DialogView.dialogWithImageName(getContext(), ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath), item.name, item.info.getString("info"),
                    resources.getString(R.string.S_POPULATION_CAPACITY), String.valueOf(item.population),
                    resources.getString(R.string.S_COIN_CAPACITY), String.valueOf(item.income));

            // The dialog's four type icon views are filled from the item's type images;
            // populateImageTypeIcons expects no more than four images.
            ArrayList<S8ImageView> imageViews = new ArrayList<S8ImageView>();
            imageViews.add(m.typeIcon1);
            imageViews.add(m.typeIcon2);
            imageViews.add(m.typeIcon3);
            imageViews.add(m.typeIcon4);

            populateImageTypeIcons(imageViews, item.typeImages());

        } else {
            m = MessageInfoDialogView.dialogWithImageName(getContext(),
                    p.imagePath, p.name,
                    p.info.getString("info"));
        }
        ViewUtil.showOverlay(m);
    }

    public void moveItem(Cell cell) {

        // Does nothing unless GameActivity is the current activity.
        if (RootAppBase.instance().currentActivity() instanceof GameActivity) {
            setMoveMode(null);
            ItemMoveView moveView = ItemMoveView.instance();
            moveView.update(cell);
            moveView.show();
            Cursor c = Cursor.instance();
            // The cursor holds the board's own cell looked up by point and item id, not the cell
            // passed in.
            c.setAttachedCell(GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId));
            setMovingItem(true);
            StormHashMap info = new StormHashMap();
            info.put("cell", cell);
            ContextMenu.menu().showMenuWithTarget("modify-menu", this, info);

            // The modify menu offers sell only for cells BoardManager allows to be sold.
            if (!BoardManager.instance().canSellCell(cell)) {
                ContextMenu.menu().hideMenuItem("sell");
            }
        }
    }

    public void fertilizeContract(Cell cell) {

        // A cell that cannot be sped up just gets its contextual menu refreshed. Otherwise a
        // FertilizeView is shown, unless one is already up.
        if (!cell.canFertilizeContract()) {
            GameController.instance().refreshContextualMenu(cell);
        } else if (!ViewUtil.showingOverlay(FertilizeView.class)) {
            FertilizeView bav = new FertilizeView(getContext());
            bav.initWithCell(cell);
            ViewUtil.showOverlay(bav);
        }
    }

    public void fertilizeBuilding(Cell cell) {
        // Unlike fertilizeContract, this shows a FertilizeView with no check for one already on
        // screen.
        FertilizeView bav = new FertilizeView(getContext());
        bav.initWithCell(cell);
        ViewUtil.showOverlay(bav);
    }

    public void breedCreature(Cell cell) {
        // Hands the current board's citizen map and the cell to the breeding page's
        // setupWithCitizens callback before the jump.
        S8ActivityBase.registerOnCreateCallBack("CreatureBreedingActivity", "setupWithCitizens", Map.class, Board.currentBoard().citizens, Cell.class, cell);
        AppBase.jumpToPage("CreatureBreedingActivity", R.anim.zoom_in, 0, AppBase.menuFlipOverSound);
    }

    public void buyEgg(Cell cell) {

        // Only a cell that can take another egg opens the market, on category 1 and subcategory 0.
        // The cell is cached on SelectionHelper for the market to use.
        if (cell.canAddEgg()) {
            CallCenter.set("MarketActivity", "currentCategory", 1);
            CallCenter.set("MarketActivity", "currentSubcategory", 0);
            SelectionHelper selectionHelper = SelectionHelper.instance();
            selectionHelper.cachedCellForMarket = cell;

            AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, 0);
        }
    }

    public void finishBreeding(Cell cell) {

        // The board's copy of the cell is used; nothing happens unless its breeding can be
        // collected.
        Cell c = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        if (c.canCollectBreeding()) {
            Cell roostCell = BoardManager.instance().firstUnfullRoostCell();
            if (roostCell != null) {
                CreatureBoardManager creatureBoardManager = CreatureBoardManager.instance();
                // With exactly one roost that has room, and that roost can take the egg, the egg
                // moves there at once. Otherwise a Roost placement starts with the breeding cave
                // as the previous cell, so placeCitizenToCell moves the egg from it.
                if (creatureBoardManager.numberofUnfullRoostCell() == 1 && roostCell.canAddEgg()) {
                    BoardManager.instance().MoveEggFromBreedingCaveToRoost(c.secondaryItemId, c, roostCell);
                    GameController.instance().setSelectedCellWithCameraFocus(roostCell);
                } else {
                    enterPlaceCitizenMode(PlaceCitizenMode.Roost, 0, c.secondaryItemId, c, roostCell);
                }
            } else {
                // No roost with room leads to showNoRoostDialog.
                showNoRoostDialog(getContext());
            }
        }
    }

    public void finishMorphing(Cell cell) {

        Cell c = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);

        if (c.canCollectMetamorphosis()) {
            // The cave's first citizen is the one being collected; the caller has to ensure that a
            // collectable cave holds at least one.
            int citizenId = c.citizens.get(0);
            Citizen citizen = GameContext.instance().board.citizens.get(String.valueOf(citizenId));
            if (citizen != null) {

                Cell habitatCell = BoardManager.instance().habitatOfCitizen(citizen);

                // The citizen goes back to its recorded habitat, and only when one exists and the
                // cell really is a metamorphosis cave.
                if (habitatCell != null && c.getItem() != null && c.getItem().isMetamorphosisCave()) {
                    BoardManager.instance().moveCitizenFromMetamorphosisCaveToHabitat(citizen, c, habitatCell);
                }
            }
        }
    }

    public void fertilizeMetamorphosisCave(Cell cell) {
        // A finished morph is collected right away; a running one gets the speed-up view. Non-cave
        // cells are ignored.
        if (cell.getItem().isMetamorphosisCave()) {
            if (cell.canCollectMetamorphosis()) {
                finishMorphing(cell);
            } else {
                FertilizeView bav = new FertilizeView(getContext());
                bav.initWithCell(cell);
                ViewUtil.showOverlay(bav);
            }
        }
    }

    public Cell firstAvailableFarm() {
        // Returns the first factory cell, in getCells order, whose secondary item id is zero or
        // negative, or null if there is none.
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem().isFactory() && cell.secondaryItemId <= 0) {
                return cell;
            }
        }
        return null;
    }

    public void selectAvailableFarm() {
        Cell cell = firstAvailableFarm();
        if (cell != null) {
            selectCellAndFocus(cell);
        }
    }

    public void selectDragonForMetamorphosisCave(Cell cell) {
        // The selection page receives the current board's citizen map and the cave cell under the
        // key "cell_".
        CallCenter.set("CreatureSelectActivity", "citizenDict", Board.currentBoard().citizens);
        CallCenter.set("CreatureSelectActivity", "cell_", cell);
        AppBase.jumpToPage("CreatureSelectActivity", R.anim.zoom_in, 0, 0);
    }

    @Override
    public void exitExpandMode() {
        // Only acts while the cancel menu is current, that is during expansion selection or
        // citizen placement.
        if ("cancel-menu".equals(ContextMenu.menu().currentMenu)) {
            menuClickCancel();
        }
    }

    public void menuClickCancel() {
        // Restores the main menu, then leaves whichever of the two cancelable modes is active;
        // exitPlaceCitizenMode is called even when no placement was in progress.
        ContextMenu.menu().showMenuWithTarget("main-menu", this);

        if (selectExpansionMode) {
            exitSelectExpansionMode();
        } else {
            exitPlaceCitizenMode();
        }
        setMode(0);
    }

    public void menuClickCitizen(Citizen citizen) {
        // A citizen at home opens its details page; otherwise its current location is selected and
        // focused. The citizen's sound plays in both cases.
        if (BoardManager.instance().isCitizenHome(citizen.citizenId)) {
            CallCenter.set("CitizenDetailsActivity", "citizenId", citizen.citizenId);
            Intent intent = CallCenter.getActivityIntent(CallCenter.getGameActivity(), "CitizenDetailsActivity");
            startActivity(intent, R.anim.slide_up, AppBase.menuSlideOutSound);
        } else {
            Cell cell = BoardManager.instance().locationOfCitizen(citizen);
            GameController.instance().setSelectedCellRaw(cell);
            GameController.instance().focusCameraOnPoint(cell.point());
        }
        BoardManager.instance().playDragonSound(citizen, "");
    }

    public void menuClickMoveCitizen(Citizen citizen) {

        Item c = Item.loadById(citizen.itemId);
        Cell cell;
        // Looks for a habitat with room among the citizen's item types. If one is found, placement
        // starts with the citizen's current habitat as the previous cell and the camera on the
        // candidate.
        cell = BoardManager.instance().firstUnfullHabitatCellAmongTypes(c.types, citizen.citizenId);

        if (cell != null) {
            ContextMenu contextMenu = ContextMenu.menu();
            contextMenu.hideMenu();
            enterPlaceCitizenMode(PlaceCitizenMode.Habitat, citizen.citizenId, citizen.itemId, BoardManager.instance().habitatOfCitizen(citizen), cell);
        } else {
            // With no free habitat, a matching habitat under construction gets its own message;
            // otherwise the message offers a market jump through the action string "showMarket:4".
            cell = BoardManager.instance().firstHabitatIsBeingBuiltCellAmongTypes(c.types, citizen.citizenId);

            MessageFailureDialogView habitatMessageDialogView;
            if (cell == null) {
                habitatMessageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_NO_OTHER_HABITAT_AVAILABLE),
                        getResources().getString(R.string.S_GO_TO_MARKET), String.format("showMarket:%d", 4));
                if (habitatMessageDialogView != null) {
                    ViewUtil.showOverlay(habitatMessageDialogView);
                }
            } else {
                habitatMessageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_HABITAT_UNDERCONSTRUCTION));
                if (habitatMessageDialogView != null) {
                    ViewUtil.showOverlay(habitatMessageDialogView);
                }
            }
        }
    }

    public void menuClickSellCitizen(Citizen citizen) {
        Item c = Item.loadById(citizen.itemId);
        String citizenThumbnailImagePath = citizen.getThumbNailImagePath();
        // The confirmation calls sellCitizen on BoardManager with the citizen, not a method on
        // this activity.
        CreatureConfirmDialogView dialog = CreatureConfirmDialogView.dialogWithItemName(
                getContext(), c.name, c.sellingPrice, citizenThumbnailImagePath,
                BoardManager.instance(), "sellCitizen", citizen,
                Citizen.class);
        ViewUtil.showOverlay(dialog);
    }

    public void menuClickFoliageStartRemoval(Cell cell) {
        // The board's copy of the cell is used. Removal starts only if both the favor cost and the
        // cash cost are affordable; the cash check is skipped once the favor check fails.
        cell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        if (cell.getItem().isFoliage()) {
            PurchaseManager purchaseManager = PurchaseManager.instance();
            if (purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.REMOVE_FOLIAGE, cell.getItem().favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, cell.getItem().id) && purchaseManager.checkIfUserCanAfford(PurchaseManager.PurchaseType.REMOVE_FOLIAGE, cell.getItem().cost, PurchaseManager.CurrencyType.CASH, cell.getItem().id)) {
                BoardManager.instance().startFoliageRemovalAtCell(cell);
            }
        }
    }

    public void menuClickFoliageFertilizeRemoval(final Cell cell) {
        // Non-foliage cells are ignored.
        if (cell.getItem().isFoliage()) {
            FertilizeView bav = new FertilizeView(getContext());
            bav.initWithCell(cell);
            ViewUtil.showOverlay(bav);
            // show the main menu again
            setMode(0);
            // The main menu is reshown right after the speed-up view is opened.
            ContextMenu.menu().showMenuWithTarget("main-menu", this);
        }
    }

    public void menuClickBuyEgg(Cell cell) {
        // Opens market category 1, using the habitat's own subcategory when the cell is a habitat
        // and 0 otherwise. Unlike buyEgg, there is no check that the cell can take an egg.
        CallCenter.set("MarketActivity", "currentCategory", 1);
        if (cell.getItem().isHabitat()) {
            CallCenter.set("MarketActivity", "currentSubcategory", cell.getItem().subcategory);
        } else {
            CallCenter.set("MarketActivity", "currentSubcategory", 0);
        }
        AppBase.jumpToPage("MarketActivity", R.anim.slide_up, 0, 0);
    }

    public void upgradeMenuSelected(final Cell cell) {
        // A cell with no upgrade just has its menu refreshed. Habitat upgrades are checked under a
        // different purchase type from other upgrades, and both currencies must be affordable
        // before the confirmation appears. On confirm the dialog calls readyUpgradeAndMoveCell
        // with the cell.
        Item result = ItemUpgradeHelper.instance().upgradedItem(cell.getItem().getUnrotatedItemId());
        if (result == null) {
            GameController.instance().refreshContextualMenu(cell);
            return;
        }
        PurchaseManager.PurchaseType purchaseType = PurchaseManager.PurchaseType.UPGRADE_BUILDING;
        if (result.isHabitat()) {
            purchaseType = PurchaseManager.PurchaseType.UPGRADE_HABITAT;
        }
        PurchaseManager purchaseManager = PurchaseManager.instance();
        if (!purchaseManager.checkIfUserCanAfford(purchaseType, result.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, result.id) ||
                !purchaseManager.checkIfUserCanAfford(purchaseType, result.cost, PurchaseManager.CurrencyType.CASH, result.id)) {
            return;
        }

        CreatureConfirmDialogView dialog = CreatureConfirmDialogView.dialogWithItem(
                getContext(), result,
                getString(R.string.S_UPGRADE_COST),
                getString(R.string.S_UPGRADE),
                getString(R.string.S_CANCEL),
                this,
                "readyUpgradeAndMoveCell",
                cell,
                Cell.class);
        ViewUtil.showOverlay(dialog);
    }

    // upgrades the cell in place if possible, otherwise lets the user move the upgraded item
    public void readyUpgradeAndMoveCell(Cell cell) {

        Item result = ItemUpgradeHelper.instance().upgradedItem(cell.getItem().getUnrotatedItemId());
        if (result == null) {
            return;
        }
        Cell c = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        // Keeps the cell's offset from its unrotated id. For example, itemId 1203 with unrotated
        // 1201 gives an offset of 2, and an upgrade whose unrotated id is 1301 becomes 1303.
        int upgradedItemId = result.getUnrotatedItemId() + (cell.itemId - cell.getItem().getUnrotatedItemId());

        // If the upgrade fits where it stands, the cell is updated in place. Otherwise the board
        // cell temporarily takes the new id and is attached to the cursor for the player to move.
        if (BoardManager.instance().canUpdateCell(c, upgradedItemId)) {
            BoardManager.instance().updateCell(c, upgradedItemId);

            GameController.instance().refreshContextualMenu(c);
        } else {
            // show the user the board to move this one
            // save the original id
            int originalId = c.itemId;
            // The original id stays on the cursor so completeUpgradeCell can find the board's cell
            // again after the drop.
            c.setItemId(upgradedItemId);
            setMoveMode(null);

            // setMode(25) comes after setMoveMode, so the mode ends up as 25 whatever setMoveMode
            // sets.
            setMode(25);
            ItemMoveView moveView = ItemMoveView.instance();
            moveView.update(c);
            moveView.show();

            Cursor cursor = Cursor.instance();
            // Cells may lie outside the allowed area only while this single attach call runs.
            cursor.setAllowedOutside(true);
            cursor.setAttachedCell(c);
            cursor.setAllowedOutside(false);
            cursor.originalCellItemId = originalId;

            setMovingItem(true);
            ContextMenu.menu().hideMenu();
        }

        // Citizens of the cell have their graphics paths rebuilt against the board cell on both
        // the in-place and the move path.
        if (cell.citizens != null) {
            for (Integer citizenId : cell.citizens) {
                Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));

                if (citizen != null) {
                    CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, c);
                }
            }
        }
    }

    // upgrades and moves the cell on the board and then updates the contextual menu
    public void completeUpgradeCell(Cell cell) {
        final Cursor cursor = Cursor.instance();
        // The cell arrives with the upgraded id and the drop point. Both are saved before the cell
        // is rewritten back to the original id and the cursor's original position, which identify
        // the board's old cell. The passed cell keeps the original values afterwards.
        int itemId = cell.itemId;
        Vertex point = cell.point();
        // restore the original item and position to look up the old cell in the board
        cell.setItemId(Cursor.instance().originalCellItemId);
        cell.setPoint(Cursor.instance().originalCellPosition());
        Cell oldCell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        // On success the old cell is redrawn if it differs from the cell now at the drop point.
        // The new cell is then redrawn, its citizens' paths are rebuilt, its menu is refreshed and
        // a level-up sound plays. On failure only the cursor's attached cell is redrawn.
        if (CreatureBoardManager.instance().upgradeAndMoveCell(oldCell, point, itemId)) {
            Cell newCell = Board.currentBoard().getCell(point);
            if (oldCell != newCell) {
                oldCell.refreshView();
            }
            newCell.refreshView();
            if (newCell.citizens != null) {
                for (Integer citizenId : newCell.citizens) {
                    Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));

                    if (citizen != null) {
                        CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, newCell);
                    }
                }
            }
            GameController.instance().refreshContextualMenu(newCell);
            SoundEffect.play("level_up");
        } else {
            cursor.getAttachedCell().refreshView();
        }

        // On both outcomes the cursor is detached and redrawn, and the moving flag is cleared.
        cursor.setAttachedCell(null);
        Cursor.instance().associatedView().refresh();
        setMovingItem(false);
    }

    public void goHome(View view) {
        // Calls the base gotoMyFarm, not this class's override, so the deferred call below does
        // not schedule itself again.
        super.gotoMyFarm(view);
        returnMainMenu();
    }

    /**
     * Show player's home board.
     */
    @Override
    public void gotoMyFarm(final View view) {
        // The processing indicator goes up at once; goHome runs later through a game-loop timer
        // selector.
        ViewUtil.setProcessing(true);
        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.gotoBoard(String)", new Runnable() {
            @Override
            public void run() {
                goHome(view);

                GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("HomeBoardProcessing", new Runnable() {
                    int count = 0;

                    @Override
                    public void run() {
                        ++count;
                        // Polled through the "HomeBoardProcessing" selector. The indicator comes
                        // down and the selector removes itself once the frame rate reaches 8 or on
                        // the tenth run, whichever comes first.
                        if (count >= 10 || CallCenter.getGameActivity().glview.getCurrentFrameRate() >= 8) {
                            ViewUtil.setProcessing(false);
                            GameController.instance().removeGameLoopTimerSelector("HomeBoardProcessing");
                        }
                    }
                }, 0.5, 0.5, true));

            }
        }, 0.6, 0, true));
    }

    public void exitMode() {
        // Cancels an active placement or expansion selection; otherwise only mode 6 leaves edit
        // mode. In any other mode nothing happens.
        if (selectExpansionMode || placeCitizenMode != PlaceCitizenMode.None) {
            menuClickCancel();
        } else if (mode == 6) {
            exitEditMode(null);
        }
    }

    public void displayCannotUseFeature(int level) {
        // The level is formatted into the localized message, and the mode is reset to 0 before the
        // message is shown.
        String _Messsage = getResources().getString(R.string.s_cannot_use_feature);
        String displayMessage = String.format(_Messsage, level);
        setMode(0);
        MessageFailureDialogView messageDialogView = MessageFailureDialogView.viewWithDescription(getContext(), displayMessage);

        ViewUtil.showOverlay(messageDialogView);
    }

    @Override
    public void goToCashStore() {
        // All three store jumps share these gates: not in the tutorial and at least
        // homeFavorButtonMinLevel. Below that, the tap is ignored. exitMode runs first, back has
        // no target page and closing returns to GameActivity; only the registered view-loading
        // callback differs.
        if (!TutorialParser.instance().isUserInTutorial()) {
            int level = GameContext.instance().appConstants.homeFavorButtonMinLevel;
            if (GameContext.instance().userInfo.getLevel() >= level) {

                exitMode();

                CallCenter.set("StoreActivity", "onBackPageName", null);
                CallCenter.set("StoreActivity", "onClosePageName", "GameActivity");
                S8ActivityBase.registerOnCreateCallBack("StoreActivity", "loadAndroidCashStoreView");
                AppBase.jumpToPage("StoreActivity", R.anim.slide_up, 0, 0);
            }
        }
    }

    @Override
    public void goToFPStore() {
        // Same gates as goToCashStore; loads the standard store view.
        if (!TutorialParser.instance().isUserInTutorial()) {
            int level = GameContext.instance().appConstants.homeFavorButtonMinLevel;
            if (GameContext.instance().userInfo.getLevel() >= level) {

                exitMode();

                CallCenter.set("StoreActivity", "onBackPageName", null);
                CallCenter.set("StoreActivity", "onClosePageName", "GameActivity");
                S8ActivityBase.registerOnCreateCallBack("StoreActivity", "loadAndroidStoreView");
                AppBase.jumpToPage("StoreActivity", R.anim.slide_up, 0, 0);
            }
        }
    }

    public void goToFoodStore() {
        // Same gates as goToCashStore; loads the food store view.
        if (!TutorialParser.instance().isUserInTutorial()) {
            int level = GameContext.instance().appConstants.homeFavorButtonMinLevel;
            if (GameContext.instance().userInfo.getLevel() >= level) {

                exitMode();

                CallCenter.set("StoreActivity", "onBackPageName", null);
                CallCenter.set("StoreActivity", "onClosePageName", "GameActivity");
                S8ActivityBase.registerOnCreateCallBack("StoreActivity", "loadAndroidFoodStoreView");
                AppBase.jumpToPage("StoreActivity", R.anim.slide_up, 0, 0);
            }
        }
    }

    public void returnMainMenu() {
        setMode(0);
        ContextMenu.menu().showMenuWithTarget("main-menu", this);
    }

    public void updateContextMenu() {
        // Stores the selected cell's formatted income under "details", together with
        // "collect_coins", in the context menu.
        ContextMenu.menu().setAttribute("details", displayStringIncomeFromCell(GameController.instance().selectedCell), "collect_coins");
    }

    @Override
    public void updateNeighborGiftingButton() {
        // Only on a foreign board. The gift item is shown when that profile is a neighbor and
        // gifting is allowed; otherwise it is hidden.
        if (GameContext.instance().isCurrentBoardForeign()) {
            if (isForeignProfileNeighbor() && cachedCanGiftNeighbor) {
                ContextMenu.menu().showMenuItem("gift");
            } else {
                ContextMenu.menu().hideMenuItem("gift");
            }
        }
    }

    // ui menu and floating info
    public String displayStringIncomeFromCell(final Cell cell) {
        // Anything other than a habitat shows "0", without the dollar sign.
        if (cell == null || cell.getItem() == null || !cell.getItem().isHabitat()) {
            return "0";
        }

        // Income is computed at the current time, raised by the watering bonus when the cell is
        // watered, then capped at the item's holding capacity. A habitat being upgraded uses its
        // base item's capacity.
        int income = BoardManager.instance().incomeFromCell(cell, GameContext.instance().nowInMilliseconds());
        if (cell.isWatered()) {
            income = BoardManager.instance().applyWateringBonusToCash(income, cell);
        }
        
        int holdingCapacity = cell.getItem().income;
        if (cell.isBeingUpgraded()) {
            holdingCapacity = cell.getItem().baseItem().income;
        }

        income = Math.min(income, holdingCapacity);
        
        String displayString;

        String suffix = "";
        // Amounts from a million up are floored to millions with "M". From ten thousand up they
        // are floored to thousands with "K", and smaller amounts are shown whole. So 9999 gives
        // "$9999", 12345 gives "$12K" and 2500000 gives "$2M".
        if (income >= 1000000) {
            income = (int) Math.floor((double) income / 1000000.0d);

            suffix = "M";
        } else if (income >= 10000) {
            income = (int) Math.floor((double) income / 1000.0d);

            suffix = "K";
        }
        displayString = "$" + String.valueOf(income) + suffix;
        return displayString;
    }

    public void showNoRoostDialog(Context context) {

        // Three cases are tried in order. A nursing roost gets a dialog that calls
        // selectAndSpeedUpEgg, a roost that can hatch gets one that calls selectCellAndFocus, and
        // otherwise a dialog offers to buy a nest through a market action string.
        Cell roostCell = BoardManager.instance().firstRoostNursingCell();
        if (roostCell != null) {
            MessageFailureDialogView dialog = MessageFailureDialogView.viewWithItem(context, Item.itemByCategory(3, 6),
                    getResources().getString(R.string.S_NEED_TO_HATCH_EGG), getResources().getString(R.string.S_VIEW_NEST), this, "selectAndSpeedUpEgg", roostCell, Cell.class);

            ViewUtil.showOverlay(dialog);
        } else {
            roostCell = BoardManager.instance().firstRoostCanHatchCell();
            if (roostCell != null) {
                MessageFailureDialogView dialog = MessageFailureDialogView.viewWithItem(context,
                        Item.itemByCategory(3, 6),
                        getResources().getString(R.string.S_NEED_TO_HATCH_EGG),
                        getResources().getString(R.string.S_VIEW_NEST),
                        this, "selectCellAndFocus", roostCell, Cell.class);

                ViewUtil.showOverlay(dialog);
            } else {
                Item roostMarketItem = Item.itemByCategory(3, 6);

                // The action string carries category 3, subcategory 6 and the roost market item's
                // id.
                String buyRoostAction = String.format("showMarket:%d,%d,i,%d", 3, 6, roostMarketItem.id);
                MessageFailureDialogView dialog = MessageFailureDialogView.viewWithItem(context,
                        Item.itemByCategory(3, 6),
                        getResources().getString(R.string.S_NO_AVAILABLE_ROOST),
                        "BUY NEST", buyRoostAction);

                ViewUtil.showOverlay(dialog);
            }
        }
    }

    public void selectAndSpeedUpEgg(final Cell cell) {
        // Returns to the game page and focuses the cell. The speed-up view is opened later through
        // a game-loop selector; selectAndSpeedUpBuilding and selectAndSpeedUpMorph use the same
        // selector name.
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);

        GameController.instance().setSelectedCellWithCameraFocus(cell);

        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.fertilizeContract()", new Runnable() {
            @Override
            public void run() {
                fertilizeContract(cell);
            }
        }, 0.8, 0, true));
    }

    public void selectAndSpeedUpBuilding(final Cell cell) {
        // Same sequence as selectAndSpeedUpEgg, but the deferred step calls fertilizeBuilding.
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);

        GameController.instance().setSelectedCellWithCameraFocus(cell);

        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.fertilizeContract()", new Runnable() {
            @Override
            public void run() {
                fertilizeBuilding(cell);
            }
        }, 0.8, 0, true));
    }

    public void selectCellAndFocus(Cell cell) {

        // Unlike the speed-up helpers, this selects the cell raw and then focuses the camera, with
        // no page animation.
        AppBase.jumpToPage("GameActivity", 0, 0, 0);
        GameController.instance().setSelectedCellRaw(cell);
        GameController.instance().focusCameraOnPoint(cell.point());
    }

    public void selectAndSpeedUpMorph(final Cell cell) {

        // A finished morph only needs its cave selected; a running one gets the deferred speed-up.
        if (cell.canCollectMetamorphosis()) {
            selectCellAndFocus(cell);

        } else {
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, 0);
            GameController.instance().setSelectedCellWithCameraFocus(cell);

            GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.fertilizeContract()", new Runnable() {
                @Override
                public void run() {
                    fertilizeMetamorphosisCave(cell);
                }
            }, 0.8, 0, true));
        }
    }

    @Override
    public void cancelMove() {
        // After the base class cancels the move, edit mode is also left.
        super.cancelMove();
        exitEditMode(null);

    }

    @Override
    public void placeItemInWorldWithGameMode(int gameMode, String source) {
        // In the tutorial the item is forced to a fixed spot. The first habitat position is used
        // while the next citizen id is 1, the second position after that; each is divided by 120
        // and snapped to the grid.
        if (TutorialParser.instance().isUserInTutorial()) {
            AppConstants constants = GameContext.instance().appConstants;
            Vertex targetP = Vertex.make();
            if (BoardManager.instance().nextAvailableCitizenId() == 1) {
                targetP = Vertex.make(constants.tutorialHabitatPositionX / 120, 0, constants.tutorialHabitatPositionZ / 120);
            } else {
                targetP = Vertex.make(constants.tutorialHabitat2PositionX / 120, 0, constants.tutorialHabitat2PositionZ / 120);
            }
            targetP.snapToGrid();

            placeItemInWorldWithGameMode(gameMode, targetP, source);
        } else {
            super.placeItemInWorldWithGameMode(gameMode, source);
        }
    }

    /**
     * Scratch vertex that startMorphStage1 fills with the citizen's particle position.
     */
    private Vertex worldPos = Vertex.make();

    public void startMorphStage1(int citizenId, Cell cell) {

        // Expects the citizen to exist on the current board and its view to be a CitizenDriveStar.
        Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));

        CitizenDriveStar citizenDriveStar = (CitizenDriveStar) citizen.associatedView();

        StormHashMap eventParticles = GameContext.instance().driveStarData.getDictionary("eventParticles");

        // worldPos is the display position plus the citizen's position, with x and z each nudged
        // by scale / 9. A scale of 9 moves the point by 1 on both axes.
        Vertex offset = citizenDriveStar.displayPosition();
        offset.x += citizen.scale / 9.0f;
        offset.z += citizen.scale / 9.0f;

        Vertex result = citizenDriveStar.position();
        offset.add(result, worldPos);

        // ensure world pos is onscreen
        GameController.instance().focusCameraOnPoint(worldPos);

        // hatching particles
        String hatchingTexture = eventParticles.getString("metamorphosisA");
        // The same texture and the value 101 are used again for the particle on the cave cell
        // below.
        citizen.showEventParticle(hatchingTexture, worldPos, 101);

        // kill the billboard
        citizenDriveStar.motionBillboard().setHidden(true);

        // play particle effect on the cave
        Cell c = cell;
        GameController.instance().setSelectedCellWithCameraFocus(c);

        // hatching particles
        c.showEventParticle(hatchingTexture, kZeroVertex, 101);

        // The list order matters: startMorphStage2 reads the citizen id at index 0 and the cell at
        // index 1.
        List<Object> parameters = Arrays.asList(new Object[]{citizenId, c});

        startMorphStage2(parameters);
    }

    public void startMorphStage2(List<Object> parameters) {

        Object obj = parameters.get(1);
        Cell cell = (Cell) obj;
        // The board's own cell is looked up, and the citizen's current habitat comes from
        // CreatureBoardManager, before the move into the cave.
        Cell lookupedCell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        obj = parameters.get(0);

        Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(obj));

        Cell oldCell = CreatureBoardManager.instance().habitatOfCitizen(citizen);

        BoardManager.instance().moveCitizenFromHabitatToMetamorphosisCave(citizen, oldCell, lookupedCell);

    }

    public boolean showPromotionAdBillboard() {
        // Promotion billboards are suppressed while CitizenDetailsActivity is current.
        return !(AppBase.instance().currentActivity() instanceof CitizenDetailsActivity);
    }

    public void showMainMenu() {
        // The no-argument wrappers below call their view-taking versions with a null view.
        super.showMainMenu(null);
    }

    public void gotoMyFarm() {
        gotoMyFarm(null);
    }

    @SuppressWarnings("unused")
    public void showProfileComments() {
        super.showProfileComments(null);
    }

    public void socialButtonTapped() {
        super.socialButtonTapped(null);
    }

    /**
     * Hides every view first, then fills them in order, one image per view. Unused views stay
     * hidden, and the images must not outnumber the views.
     */
    public void populateImageTypeIcons(ArrayList<S8ImageView> imageViewArray, List<String> images) {
        // hide them all first
        for (S8ImageView imageView : imageViewArray) {
            imageView.setVisibility(View.INVISIBLE);
        }
        int i = 0;
        for (String imageName : images) {
            S8ImageView imageView = imageViewArray.get(i);
            imageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imageName));
            imageView.setVisibility(View.VISIBLE);
            i++;
        }
    }

    public void showOfferWall(String viewName) {
        // The processing indicator stays up until showOfferWallCallBack runs with the API result.
        ViewUtil.setProcessing(true);
        StormApi.instance().getOffersWithDelegate(new StormApiRequestDelegate() {
            @Override
            public void apiCalledWithResult(StormHashMap result) {
                showOfferWallCallBack(result);
            }
        }, viewName);
    }

    @SuppressWarnings("unused")
    public void showOfferWallCallBack(StormHashMap result) {
        ViewUtil.setProcessing(false);
        // A successful result opens OfferActivity; any other result shows a no-offers message.
        if (result.getBoolean("success")) {
            AppBase.jumpToPage("OfferActivity", 0, 0, 0);
        } else {
            MessageDialogView view = MessageDialogView.getViewWithFailureMessage(getContext(), "There are no current offers.  Please check back later!");
            view.show();
        }
    }
}
