/*
 * Runs the main game screen: it inflates and wires the HUD over a GL board view, switches between
 * numbered edit modes and display states that decide which HUD parts are visible, and keeps header
 * counters, notices, gifting and quest buttons in step with the shared GameContext. Startup either
 * shows a title screen while login and config parsing begin, or goes straight through initialize.
 * initialize builds the GL view, the overlay views and the header refresh timer in a fixed order.
 * Game loop timers drive the header refresh and the stepwise coin and experience count-ups. Quest
 * manager notifications feed arrows, quest buttons and a queue of intro dialogs that a two-second
 * timer shows one at a time. Mode changes all pass through setMode, which clears selection and
 * cursor state before applying mode menus and refreshing board overlays.
 */
package com.belratix.dolphin.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.app.view.ItemMoveView;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;
import com.belratix.base.DisplayNotice;
import com.belratix.base.JsonParserYajl;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.BackgroundActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.promotion.view.PromotionButtonView;
import com.belratix.base.promotion.view.PromotionNewsIconView;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.OptionalNotice;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.view.ConfirmSellDialogView;
import com.belratix.dolphin.view.FertilizeBuildingDialogView;
import com.belratix.dolphin.view.GameAppListView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.ItemMoveViewBase;
import com.belratix.dolphin.view.LevelUpView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.belratix.dolphin.view.MarketTabView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.ReviveCropsDialogView;
import com.belratix.dolphin.view.SaleDialogView;
import com.belratix.dolphin.view.TitleScreenView;
import com.belratix.dolphin.view.UnsupportedHardwareDialogView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the game screen activity. It acts as a game data update delegate (only the
 * availableGameApps update does anything here), as the target for floating reward labels, and as a
 * quest manager observer. Most fields below are view handles looked up in initializeContentView.
 * Many of them are optional in the layout and are null-checked before use, while a few, such as
 * the notice and gifts buttons, are assumed to exist.
 */
public class GameActivityBase extends S8Activity implements PostGameDataUpdateDelegate, AnimatedLabelInterface, QuestManager.NotificationObserver, BackgroundActivity {
    /**
     * Tick length in milliseconds for the header count-ups. coinsAnimation and experienceAnimation
     * subtract it from their remaining time on each tick.
     */
    public final static int HUD_ANIMATION_INTERVAL = 250; // 1/4 second
    /**
     * Time budget in milliseconds for one header count-up. With 250 per tick, a full 1500 budget
     * gives six ticks, with 7, 6, 5, 4, 3 and 2 intervals left. The tick that brings the time to
     * zero jumps straight to the target value.
     */
    public final static int HUD_ANIMATION_LENGTH   = 1500;

    /**
     * Screen points where reward animations finish. initRewardPositions fills all five together on
     * the first request, and they are not recomputed afterwards.
     */
    private CGPoint cashRewardPosition;
    private CGPoint expRewardPosition;
    private CGPoint foodRewardPosition;
    private CGPoint karmaRewardPosition;
    private CGPoint itemRewardPosition;

    /**
     * Registered for both userInfo and availableGameApps in initializeContentView. Only a new game
     * app list does any work here: it reapplies the last requested MisaVik button visibility
     * through refreshMisaVikButton.
     */
    @Override
    public void gameDataDidUpdate(String updatedDataName) {
        if (updatedDataName.equals("availableGameApps")) {
            refreshMisaVikButton();
        }
    }

    // Display State
    public enum GameDisplayState {
        /**
         * setDisplayState gives Home and Foreign their own sets of HUD views, and Digging shows
         * only the MisaVik button and quests. Design, Unstore, BuyFromMarket, CashFpStore and
         * Mission match no case there, so they keep everything that displayStateHideAll hid.
         */
        Home, Foreign, Digging, Design, Unstore, BuyFromMarket, CashFpStore,Mission
    };

    /**
     * Static bundle shared by every instance of this activity. saveGameStates and
     * restoreGameStates touch it only when it is non-null, so nothing is kept across instances
     * until some code assigns a bundle here.
     */
    protected static Bundle savedStates = null;

    protected TitleScreenView titleScreenView;
    /**
     * Created by startOpenGL during initialize and null before that. This is why queueGLEvent
     * buffers events and isCurrentGLThread reports true while it is missing.
     */
    public GLView glview;
    protected ViewGroup contentView;
    /**
     * Quests whose mandatory intro is waiting for its alert dialog. questManagerNotification adds
     * each quest at most once, matching by quest id, and showQuestIntroNotice takes one per timer
     * tick.
     */
    private ConcurrentLinkedQueue<Quest> questsToAlertQueue = new ConcurrentLinkedQueue<Quest>();

    protected ViewGroup dynamicInfoView;
    protected ItemDetailsView itemDetailsView;
    protected ItemModifyView itemModifyView;
    
    protected String  hotTipImageUrl;
    protected S8ImageView hotTipImageView;
    protected View hotTipView;


    protected View navigationView;
    protected ImageButton socialButton, hudButton;
    protected ImageButton cameraButton;

    protected ViewGroup marketView;
    public MarketTabView marketTabView;

    protected ImageView favorSaleImageView;

    private ViewGroup hudView;

    public View topHeaderView;
    protected S8AutoResizeTextView infoLabel;
    protected S8AutoResizeButton cashButton;
    protected S8AutoResizeButton favorButton;
    protected S8AutoResizeButton happinessImageView;
    protected S8AutoResizeButton populationButton;
    protected S8AutoResizeButton experienceButton;
    protected S8AutoResizeButton levelButton;
    protected View experienceBarView;
    protected View experienceBarBackgr;
    protected View visitorHeader;
    protected S8AutoResizeTextView visitorNameLabel;
    protected S8AutoResizeTextView visitorLevelLabel;
    protected S8AutoResizeTextView wateringLabel;
    public Button visitorHomeButton;
    protected S8AutoResizeButton visitorSocialButton;
    protected S8AutoResizeButton utilityButton;
    public View utilityMenuView;
    protected View toolMenuView;
    protected S8AutoResizeButton toolMenuButton;
    protected S8ImageView marketMenuItemImageView;
    protected S8ImageView storageItemImageView;
    protected S8AutoResizeButton modeActionButton;
    protected ImageButton neighborGiftingButton;
    protected View modeActionMenuView;
    protected View friendMenuView;
    public Button mainMenuButton;
    protected S8AutoResizeButton exitMarketModeButton;
    protected S8AutoResizeButton commentButton;
    protected View homeMenuView;
    protected ImageButton myGiftsButton;
    protected S8AutoResizeTextView myGiftsLabel;
    protected View myGiftsView;
    protected S8ImageButton noticeButton;
    public Button marketButton;
    protected S8AutoResizeButton toggleSoundButton;
    protected S8AutoResizeTextView framesPerSecLabel;
    protected S8AutoResizeTextView cropInfoTitle;
    protected S8AutoResizeTextView buildLabel;
    protected S8AutoResizeTextView foodLabel;
    protected S8AutoResizeTextView toolLabel;
    protected S8AutoResizeTextView giftingLabel;

    protected ImageButton questManagerButton;
    protected ImageView  questManagerArrowImageView;
    protected ArrayList<S8ImageButton> externalQuestButtons;
    protected ArrayList<ImageView>     externalQuestArrowImageViews;

    protected S8ImageButton misaVikButton;
    protected GameAppListView misaVikView;
    protected ViewGroup misaVikContentView;
    protected PromotionButtonView promotionButtonView;
    protected PromotionNewsIconView promotionNewsIconView;
    protected View editMenuView;
    protected S8AutoResizeButton exitEditModeButton;
    protected S8AutoResizeButton editMoveButton;
    protected S8AutoResizeButton editSellButton;
    protected View karmaView;
    protected View karmaLowLevelView;
    protected View karmaMaxLevelView;
    protected View karmaBarView;
    protected View karmaBarBackgr;
    protected S8AutoResizeTextView karmaBarLabel;
    protected S8AutoResizeTextView karmaBarMaxLevelLabel;

    protected View tutorialView;
    public S8AutoResizeTextView tutorialLabel;
    protected S8AutoResizeButton tutorialPopulationOverlayButton;
    protected View fullScreenPopulationOverlay;
    protected ImageView populationGlow;
    protected View fullScreenHappinessOverlay;
    protected ImageView happinessGlow;
    protected ImageView tutorialQuestArrow;
    public ImageView visitorHomeArrowView;

    protected View questView; // The group containing the quest buttons

    /**
     * True from onResume until onPause, and read through isActive.
     */
    protected boolean active;
    
    /**
     * Set at the end of initialize's one-time setup. onResume, onPause, key dispatch, the options
     * menu and back handling all check it before they touch views or leave the screen.
     */
    protected boolean initialized;
    /**
     * Index into GameContext optionalNotices of the notice behind the notice button, or -1 when
     * there is none. updateNoticeButton sets it and showNoticeDialog consumes it.
     */
    protected int currentOptionalNoticeIndex;
    /**
     * Last state given to setDisplayState. updateNoticeButton shows notices only while it is Home.
     */
    protected GameDisplayState displayState;

    // Old values are used to track changes in these information
    // so they can animate visually
    protected long oldCashValue = -1;
    /**
     * Each of these starts at -1, so the first refreshHeader sees a difference and paints the
     * header. oldCashValue and oldExperienceValue then hold the value currently on screen while
     * the animations step it toward the real one.
     */
    protected int oldFavorValue = -1;
    protected int oldExperienceValue = -1;
    protected int oldPopulationValue = -1;
    protected int oldHappinessValue = -1;

    /**
     * The unprocessed gift counts are only saved and restored with the game states in this class.
     */
    protected int unprocessedGiftCount;
    protected int oldUnprocessedGiftCount;

    // count down timer for displaying animated cash value
    public int timeForCashAnimation;

    // count down timer for displaying animated exp value
    public int timeForExpAnimation;

    // store the offset of how much tools are translated from origin
    public float toolsOffset;

    // shows if tool menu is out or not
    public boolean toolMenuOpen;

    // Current edit mode
    public int mode = 0;
    /**
     * Item chosen for placement or for the market button. getCurrentItemId returns 2 instead
     * whenever this is 0, and whenever plow mode 7 is active or suggested.
     */
    public int currentItemId = 0;
    public Cell selectedCell;

    public boolean fadeAllButRacks;
    public boolean fadeAllButDisplays;
    /**
     * Set by setMarketTabMode and refreshMarketTabMode and cleared by hideMarketTabMode.
     * inMovingEditingMode treats it as an editing mode, and both the back key and showMainMenu
     * leave market tab mode before doing anything else.
     */
    public boolean marketTabMode = false;
    /**
     * Changed only through their setters, which mark the current scene dirty only when the value
     * actually changes.
     */
    private boolean placingGroundTile = false;
    private boolean placingWallItems = false;
    public boolean selectExpansionMode = false;
    public boolean placingCitizen = false;

    /**
     * Can only be true while the cursor holds a cell, because setMovingItem forces it to false
     * otherwise.
     */
    public boolean movingItem;

    protected Toast activeToast = null;
    /**
     * Pool of four reusable labels, created lazily by getAnimatedLabelLoop. Each request takes the
     * head of the queue and puts it back at the tail, so the label used longest ago is reused
     * first.
     */
    protected Queue<AnimatedLabelView> animatedLabelLoop = null;
    /**
     * Labels gathered by addNewAnimatedLabel until showDynamicAnimatedLabels animates them
     * together and drops the list.
     */
    protected List<AnimatedLabelView> dynamicLabelLoop = null;
    /**
     * Runnables queued before the GL view exists. initialize passes them to the view in arrival
     * order once rendering has started, then clears the list.
     */
    private List<Runnable> queuedGLEvents = new ArrayList<Runnable>();
    // remembers the last requested visibility of the promotion button
    private boolean wasMisaVikButtonShown;
    
    /**
     * Game loop timer that calls refreshHeader, registered under the name
     * GameActivity.refreshHeader(). onPause removes it by that name and nulls this field, so
     * onResume or initialize can each create it again, once.
     */
    private GameLoopTimerSelector refreshHeaderTimer;
    /**
     * java.util.Timer that polls the intro queue every two seconds. startQuestTimer creates it,
     * and it is cancelled when the queue runs empty or the activity is destroyed.
     */
    private Timer questTimer;

    /**
     * Used as the delay of the one-shot game loop timer that hides a new-quest arrow when the
     * questArrowDismiss feature is on.
     */
    private static final double NEW_QUEST_ARROW_SHOWING_PERIOD = 28; // in seconds
    /**
     * Inverse of the last flag passed to showQuestView. While it is true, refreshQuestButtons
     * keeps the whole quest view hidden whatever quests exist.
     */
    private boolean forceQuestViewHidden;
    

    public void handleExitMarketMode(int currentMarketMode) {
    }

    /**
     * The suggestion, the selected cell and the cursor attachment are cleared before the switch,
     * so every mode change starts with nothing picked. Callers that need a cell attached, such as
     * placeItemInWorldWithGameMode, must attach it after this call. Passing the current mode again
     * reapplies its menus, which is how initialize restores a saved mode.
     */
    public void setMode(int newMode) {
        ConfirmModel.instance().removeSuggestion();
        GameController.instance().setSelectedCell(null);
        Cursor.instance().setAttachedCell(null);

        int oldMode = mode;
        mode = newMode;

        // Modes 2 and 6 show the market menu, 3 harvest, 7 plow with item 2, 8 sell, and 9 and 10
        // the move buttons. Mode 11 handles fertilizer. Mode 0 and any number not listed only
        // refresh the board below.
        switch (mode) {
            case 0:
                break;
            case 2:
            case 6:
                showMarketMenu();
                break;
            case 3:
                showHarvestMode();
                break;
            case 7:
                // Plow mode always works with item 2, the same fallback that getCurrentItemId
                // uses.
                currentItemId = 2;
                showPlowMode();
                break;
            case 8:
                showSellMode();
                break;
            case 9:
                // Unstore is entered only when arriving from a mode other than 9 and outside
                // market tab mode. Calling mode 9 again therefore keeps whatever display state is
                // already showing.
                if ((oldMode!=9) && !this.isMarketTabMode()) {
                    this.setDisplayState(GameDisplayState.Unstore);
                }
                showMoveMode();
                OnBoardExpansion.instance().refreshView();
                break;
            case 10:
                // Same guard as mode 9. Coming from mode 9, or being in market tab mode, leaves
                // the display state alone; any other path sets Design.
                if ((oldMode!=9) && !this.isMarketTabMode()) {
                    this.setDisplayState(GameDisplayState.Design);
                }
                showMoveMode();
                OnBoardExpansion.instance().refreshView();
                break;
            case 11:
                // One game variant skips this entirely. Otherwise the configured fertilizer item
                // becomes current, so the market menu shows its thumbnail.
                if (!AppBase.ZOO_STORY()) {
                    setCurrentItemId(GameContext.instance().appConstants.fertilizerItemId);
                    showMarketMenu();
                }
                break;
            default:
                break;
        }

        // After the mode changes, the on-board expansion and block reward views, the frame check
        // and each citizen's view are refreshed so they pick up the new mode. All of this is
        // skipped when there is no current board.
        if (Board.currentBoard() != null) {
            Board.currentBoard().refreshOnBoardExpansionsView();
            Board.currentBoard().refreshBlockExpansionRewardsView();
            GameController.instance().checkForUpdatedFrame();
            if (Board.currentBoard().citizens != null) {
                Iterator<Citizen> itr = Board.currentBoard().citizens.values().iterator();
                while (itr.hasNext()) {
                    itr.next().refreshView();
                }
            }
        }

        // The promotion billboard is refreshed even when no board exists.
        PromotionAdBillboardModel.instance().refreshView();
    }

    /**
     * Defers the board switch to the game loop with a 0.6 delay. The instance initializer copies
     * the profile id into the anonymous runnable. When the runnable fires, it calls gotoBoard on
     * the game activity registered in CallCenter rather than on this instance.
     */
    public void gotoFriendsBoard(String profileId) {
        System.gc();


        GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivity.gotoBoard(String)", new Runnable() {
            String pid;

            {
                pid = profileId;
            }

            @Override
            public void run() {
                CallCenter.getGameActivity().gotoBoard(pid);
            }
        }, 0.6, 0, true));
    }

    public void exitExpandMode() {
    }

    public void gotoBoard(String profileId) {

        // The id me goes straight home through gotoMyFarm. Any other id hides messages and
        // overlays, raises the processing overlay, leaves expand mode and asks the server for that
        // profile's board.
        if (profileId.equals("me")) {
            gotoMyFarm(null);
        }
        else {
            hideInfoMessage();
            ViewUtil.hideAllOverlays();
            ViewUtil.setProcessing(true);
            exitExpandMode();

            // The request is asynchronous, so the setMode(0) below runs before the response
            // arrives. Only the response handler clears the processing overlay.
            StormApi.instance().getBoardForProfileId(profileId, new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap callResult) {
                    GameController.instance().receiveForeignBoardResponse(callResult);

                    // keep the processing overlay until the frame rate recovers or 10 checks have passed
                    GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("ForeignBoardProcessing", new Runnable() {
                        // count lives in the runnable instance, so it keeps growing across ticks
                        // of the same selector. The removal uses the same ForeignBoardProcessing
                        // name the selector was registered under.
                        int count = 0;

                        @Override
                        public void run() {
                            count++;
                            if (count >= 10 || CallCenter.getGameActivity().glview.getCurrentFrameRate() >= 8) {
                                ViewUtil.setProcessing(false);
                                GameController.instance().removeGameLoopTimerSelector("ForeignBoardProcessing");
                            }
                        }
                    }, 0.5, 0.5, true));
                }
            });
            setMode(0);
        }
    }

    public void sendDevicePerfDataToServer() {
    }

    /**
     * Flushes pending state changes before the board type flips to Home, then reads
     * Board.currentBoard() after that flip and switches to it. Finally it records a gohome action
     * stamped with the game's current time, after resetting to mode 0 and showing the home HUD.
     */
    public void gotoMyFarm(View button) {
        sendDevicePerfDataToServer();
        hideInfoMessage();
        GameController.instance().flushPendingStateChanges();
        GameContext.instance().setBoardType(CurrentBoardType.Home);
        Board myBoard = Board.currentBoard();
        setMode(0);
        GameController.instance().switchToNewBoard(myBoard);
        showMyFarm();

        ChangeEvent.PerformAction action = new ChangeEvent.PerformAction();
        action.time = GameContext.instance().now();
        action.action = "gohome";
        GameContext.instance().addChangeEvent(action);
    }

    public void showMarketFromPlowed() {
    }

    public void showMarket() {
        // The market page reads these on its way back: it returns to GameActivity with no enter
        // animation and a slide-down exit.
        CallCenter.set("MarketActivity", "onBackPageName", "GameActivity");
        CallCenter.set("MarketActivity", "onBackEnterAnimation", 0);
        CallCenter.set("MarketActivity", "onBackExitAnimation", R.anim.slide_down);

        Intent newActivity = CallCenter.getActivityIntent(this, "MarketActivity");
        startActivity(newActivity, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void setMarketMode() {
        hideMarketItemButton();
    }

    public void setMoveMode(View button) {
        setMode(10);
    }

    public void setSellMode(View view) {
        setMode(8);
        showInfoMessage("Tap on items to sell them", 0, 3);
    }

    public void setNoneMode() {
        setMode(0);
    }

    public void setHarvestMode(View button) {
        setMode(3);
        if (TutorialParser.instance().isUserInTutorial() == false)
            showInfoMessage("Tap on items to collect them", 0, 3);
    }

    public void setPlowMode(View button) {
        setMode(7);
        if (!TutorialParser.instance().isUserInTutorial())
            showInfoMessage(this.getResources().getString(R.string.S_BASE_SETUP_TILE), 0, 3);
    }

    public void setFertilizeMode() {
        setMode(11);
    }

    /**
     * Mode 2 replays the touch that opened the market and shows the chosen item's button. Mode 6
     * shows the market menu again, and any other mode does nothing.
     */
    public void marketViewDidClose() {
        if (mode == 2) {
            SelectionHelper.instance().marketReplayTouch();
            showMarketItemButton();
        }
        else if (mode == 6) {
            showMarketMenu();
        }
    }

    public void updateKarmaBar() {
        updateKarmaBar(GameContext.instance().userInfo.karmaAmount);
    }

    public void updateWateringLabel() {
        updateWateringLabel(GameContext.instance().foreignProfileInfo.water);
    }

    /**
     * Tells the tutorial about the new level only while the user is in it. The quest manager is
     * always notified before the level-up view is shown.
     */
    public void showLevelUpMessage(int level) {
        LevelUpView view = new LevelUpView(this);

        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().leveledUpTo(level);
        }

        QuestManager.instance().levelUp();

        view.show();
    }

    public void showMainMenu(View view) {
        if (isMarketTabMode()) {
            hideMarketTabMode();
        }
        Intent newActivity = CallCenter.getActivityIntent(this, "MainMenuActivity");
        startActivity(newActivity, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    public void showMainMenuButton() {
        if (mainMenuButton != null)
            mainMenuButton.setVisibility(View.VISIBLE);
        if (modeActionButton != null)
            modeActionButton.setVisibility(View.VISIBLE);
    }

    public void hideMainMenuButton() {
        if (mainMenuButton != null)
            mainMenuButton.setVisibility(View.INVISIBLE);
        if (modeActionButton != null)
            modeActionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only when the request differs from the glow's current state. With hidden true and the
     * glow visible, the check (false != true) holds, and both the glow and its full-screen overlay
     * are hidden. Showing also copies the population onto the overlay button and flashes the glow.
     * The overlay and button are expected whenever the glow exists.
     */
    public void setPopulationGlowHidden(boolean hidden) {
        if (populationGlow != null && (populationGlow.getVisibility() != View.VISIBLE) != hidden) {
            populationGlow.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            fullScreenPopulationOverlay.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            tutorialPopulationOverlayButton.setText(String.valueOf(GameContext.instance().userInfo.population));

            if (!hidden) {
                TutorialParser.flashArrow(populationGlow, 5.5f);
            }
        }
    }

    /**
     * Same change-only guard as the population glow, without the count copy. Showing flashes the
     * happiness glow with the same 5.5 value.
     */
    public void setHappinessGlowHidden(boolean hidden) {
        if (happinessGlow != null && (happinessGlow.getVisibility() != View.VISIBLE) != hidden) {
            happinessGlow.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            fullScreenHappinessOverlay.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

            if (!hidden) {
                TutorialParser.flashArrow(happinessGlow, 5.5f);
            }
        }
    }

    /**
     * Rebuilds the list from the current available game apps each time it is shown. Hiding uses
     * GONE, so the list takes no layout space.
     */
    public void showMisaVikView(boolean flag) {
        if (misaVikView != null) {
            if (flag == true) {
                misaVikView.setup(GameContext.instance().availableGameApps);
            }
            misaVikView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    public void showMisaVikButton(boolean flag) {
        // The request is kept even without a promotion view, so refreshMisaVikButton can reapply
        // it after new game app data or a HUD show or hide.
        wasMisaVikButtonShown = flag;
        if (promotionButtonView != null) {
            promotionButtonView.showPromotionButton(flag);
        }
    }

    public void immediatelyHidePromotionMenu() {
        promotionButtonView.showPromotionMenu(false, false);
    }

    public void refreshMisaVikButton() {
        showMisaVikButton(wasMisaVikButtonShown);
    }

    public void toggleToolMenu(View button) {
        if (toolMenuOpen)
            hideToolMenu();
        else
            showToolMenu();
    }

    /**
     * Hides the action bar with its market image and exit button, and also disables the action
     * button. showActionModeMenu leaves the button disabled too, so only the market variants
     * enable it.
     */
    public void hideActionModeMenu() {
        if (modeActionMenuView != null)
            modeActionMenuView.setVisibility(View.INVISIBLE);
        if (modeActionButton != null)
            modeActionButton.setVisibility(View.INVISIBLE);
        if (marketMenuItemImageView != null)
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        if (exitMarketModeButton != null)
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        if (modeActionButton != null) {
            modeActionButton.setEnabled(false);
        }
    }

    /**
     * Shows the bar with the given background on the action button, but keeps the market image and
     * exit button hidden and the button disabled; the market callers turn those on afterwards.
     * Passing 0 clears the button's background, as Android does for resource id 0.
     */
    public void showActionModeMenu(int backgroundImage) {
        if (modeActionMenuView != null)
            modeActionMenuView.setVisibility(View.VISIBLE);
        if (modeActionButton != null)
            modeActionButton.setVisibility(View.VISIBLE);
        if (marketMenuItemImageView != null)
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        if (exitMarketModeButton != null)
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        if (modeActionButton != null) {
            modeActionButton.setEnabled(false);
            modeActionButton.setBackgroundResource(backgroundImage);
        }
    }

    /**
     * Slides the tool menu in by placing it at x 0 and a top offset of 60 dp in its
     * AbsoluteLayout, then flips the arrow. It then closes any action menu, resets to mode 0 and
     * plays the slide sound. Both views are assumed to be in the layout.
     */
    public void showToolMenu() {
        this.hideInfoMessage();

        toolMenuOpen = true;

        ViewGroup toolsView = (ViewGroup) this.contentView.findViewById(ResourceHelper.getId("tool_menu_view"));
        Button toolsButton = (S8AutoResizeButton) this.contentView.findViewById(ResourceHelper.getId("tools_button"));
        float scale = getResources().getDisplayMetrics().density;
        // Offsets are in dp, scaled by screen density: at density 1.5 the top offset is 90 pixels.
        toolsView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, (int) (60 * scale)));
        toolsButton.setBackgroundResource(R.drawable.left_arrow);

        hideActionModeMenu();
        setNoneMode();

        AppBase.instance().playSound(AppBase.toolsSlideSound);
    }

    /**
     * Pushes the tool menu 280 dp to the right, keeping the 60 dp top offset, so at density 2.0 it
     * lands at x 560 and y 120 pixels. Missing views are skipped, but the slide sound plays either
     * way.
     */
    public void hideToolMenu() {
        toolMenuOpen = false;

        ViewGroup toolsView = (ViewGroup) this.contentView.findViewById(ResourceHelper.getId("tool_menu_view"));
        Button toolsButton = (S8AutoResizeButton) this.contentView.findViewById(ResourceHelper.getId("tools_button"));

        if (toolsView != null) {
            float scale = this.getResources().getDisplayMetrics().density;

            float x = 280;

            float dx = x * scale;

            toolsView.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) (dx), (int) (60 * scale)));
        }
        if (toolsButton != null) {
            toolsButton.setBackgroundResource(R.drawable.right_arrow);
        }
        AppBase.instance().playSound(AppBase.toolsSlideSound);
    }

    /**
     * Same view changes as showMarketMenu except that the tool menu is not closed. The item comes
     * from getCurrentItemId, so an unset id shows item 2, and that item is expected to load.
     */
    public void showMarketItemButton() {
        showActionModeMenu(0);

        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.VISIBLE);
        }
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }

        Item currentItem = Item.loadById(this.getCurrentItemId());
        if (marketMenuItemImageView != null) {
            String url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(currentItem.imagePath);
            marketMenuItemImageView.setImageUrl(url);
        }
    }

    public void hideMarketItemButton() {
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.INVISIBLE);
        }
        if (exitMarketModeButton != null) {
            exitMarketModeButton.setVisibility(View.INVISIBLE);
        }
        hideActionModeMenu();
    }

    /**
     * Closes the tool menu and shows the current item's thumbnail beside an enabled action button.
     * Unlike showMarketItemButton it uses the raw currentItemId, and an item that cannot be loaded
     * leaves the previous image in place.
     */
    public void showMarketMenu() {
        showActionModeMenu(0);

        hideToolMenu();

        if (marketMenuItemImageView != null)
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        if (exitMarketModeButton != null)
            exitMarketModeButton.setVisibility(View.VISIBLE);
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }

        Item currentItem = Item.loadById(currentItemId);

        if (currentItem != null && marketMenuItemImageView != null) {
            String url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(currentItem.imagePath);
            marketMenuItemImageView.setImageUrl(url);
        }
    }

    /**
     * Sets mode 10 through the game activity in CallCenter, then applies Design directly, even
     * when the mode 10 branch of setMode skipped it because the previous mode was 9.
     */
    public void editButtonTapped(View button) {
        CallCenter.getGameActivity().setMode(10);
        this.setDisplayState(GameDisplayState.Design);
    }

    void showEditMenuButton() {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }
        if (exitEditModeButton != null) {
            exitEditModeButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideTools() {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }

        if (marketButton != null) {
            marketButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showTools() {
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }

        if (marketButton != null) {
            marketButton.setVisibility(View.VISIBLE);
        }
    }

    protected void showEditMenu() {
        if (editMenuView != null)
            editMenuView.setVisibility(View.VISIBLE);
        if (modeActionMenuView != null)
            modeActionMenuView.setVisibility(View.INVISIBLE);
        hideToolMenu();
    }

    /**
     * Undoes showEditMenu by hiding the edit menu and bringing the action bar back, and also
     * clears any info message.
     */
    protected void hideEditMenu() {
        this.hideInfoMessage();
        if (editMenuView != null)
            editMenuView.setVisibility(View.INVISIBLE);
        if (modeActionMenuView != null)
            modeActionMenuView.setVisibility(View.VISIBLE);
    }

    public void showProfileComments(View view) {
        Intent newActivity = CallCenter.getActivityIntent(this, "VisitingActivity");
        startActivity(newActivity, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void showFriendMenu() {
        this.setDisplayState(GameDisplayState.Foreign);
    }

    /**
     * Same change-only guard as the glows, with no flashing.
     */
    public void setVisitorHomeArrowHidden(boolean hidden) {
        if (visitorHomeArrowView != null && (visitorHomeArrowView.getVisibility() != View.VISIBLE) != hidden) {
            visitorHomeArrowView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setMeterArrowHidden(boolean hidden) {
    }

    /**
     * Unlike displayStateShowHome, this shows the main menu button even during the tutorial.
     */
    public void showHome() {
        topHeaderView.setVisibility(View.VISIBLE);

        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }
        showSocialButton();

        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * At the top karma level only the max-level view and its number show. Below that, the
     * low-level view shows the level number and a bar sized by the progress to the next level.
     */
    public void updateKarmaBar(int karmaAmount) {
        int karmaLevel = KarmaHelper.getKarmaLevel(karmaAmount);
        if (KarmaHelper.isKarmaLevelAtMax(karmaLevel)) {
            karmaBarMaxLevelLabel.setText(String.valueOf(karmaLevel));
            karmaMaxLevelView.setVisibility(View.VISIBLE);
            karmaLowLevelView.setVisibility(View.INVISIBLE);
        }
        else {
            karmaMaxLevelView.setVisibility(View.INVISIBLE);
            karmaLowLevelView.setVisibility(View.VISIBLE);
            if (karmaBarLabel != null) {
                karmaBarLabel.setText(String.valueOf(karmaLevel));
            }
            if (karmaBarView != null && karmaBarBackgr != null) {
                RelativeLayout.LayoutParams layoutParams_backgr = (RelativeLayout.LayoutParams) karmaBarBackgr.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams_karma = (RelativeLayout.LayoutParams) karmaBarView.getLayoutParams();
                // Three game variants scale the bar from the background's layout width. The others
                // use a fixed full width of 88, so 40 percent progress gives (int) 35.2 = 35.
                if (AppBase.RESTAURANT_STORY() || AppBase.NIGHTCLUB_STORY() || AppBase.FASHION_STORY()) {
                    layoutParams_karma.width = (int) (layoutParams_backgr.width * KarmaHelper.getKarmaPercentToNextLevel(karmaAmount));
                }
                else {
                    layoutParams_karma.width = (int) ((float) 88 * KarmaHelper.getKarmaPercentToNextLevel(karmaAmount));
                }

                karmaBarView.setLayoutParams(layoutParams_karma);
            }
        }
    }

    /**
     * The HUD container is enabled or disabled before the base class applies its own handling.
     */
    @Override
    public void setUIEnabled(boolean enabled) {
        if (this.hudView != null) {
            this.hudView.setEnabled(enabled);
        }
        super.setUIEnabled(enabled);
    }

    
    /**
     * Any pending market touch replay is cancelled before the category page opens.
     */
    public void showCategory(View view) {
        SelectionHelper.instance().cancelMarketReplay();

        Intent newActivity = CallCenter.getActivityIntent(this, "CategoryActivity");
        startActivity(newActivity, R.anim.slide_up, AppBase.menuSlideOutSound);
    }

    public void showPlowMode() {
        // Each of these two modes gives the action button its own background and closes the tool
        // menu.
        showActionModeMenu(R.drawable.plow_button);
        hideToolMenu();
    }

    public void showHarvestMode() {
        showActionModeMenu(R.drawable.harvest_button);
        hideToolMenu();
    }

    /**
     * Highlights the sell button and clears the move highlight. showMoveMode does the reverse, so
     * each call leaves exactly one of the two buttons selected when both exist.
     */
    void showSellMode() {
        if (editSellButton != null) {
            editSellButton.setSelected(true);
            editSellButton.setBackgroundResource(R.drawable.delete_button_selected);
        }

        if (editMoveButton != null) {
            editMoveButton.setSelected(false);
            editMoveButton.setBackgroundResource(R.drawable.move_button);
        }
    }

    public void showStorageMode() {
        this.setDisplayState(GameDisplayState.Unstore);
        this.showInfoMessage(R.string.S_BASE_TAP_ON_EMPTY_TO_PLACE, 0, 3);
    }

    void showMoveMode() {
        if (editSellButton != null) {
            editSellButton.setSelected(false);
            editSellButton.setBackgroundResource(R.drawable.delete_button);
        }

        if (editMoveButton != null) {
            editMoveButton.setSelected(true);
            editMoveButton.setBackgroundResource(R.drawable.move_button_selected);
        }
    }

    /**
     * Tells the storage page to return to GameActivity with a slide-in-to-right exit. When the
     * NEW_ITEM_MOVE_MODE config is on, any item being moved is cancelled first, and the move and
     * modify panels are hidden.
     */
    public void showStorage(View view) {
        CallCenter.set("StorageActivity", "onBackEnterAnimation", 0);
        CallCenter.set("StorageActivity", "onBackExitAnimation", R.anim.slide_in_to_right);
        CallCenter.set("StorageActivity", "onBackPageName", "GameActivity");

        ConfigManager cm = ConfigManager.instance();
        if (cm.boolValue("NEW_ITEM_MOVE_MODE") == true) {
            ItemMoveViewBase itemMoveView = (ItemMoveViewBase)cm.getValue("ItemMoveView");
            Cursor.instance().cancelMovingCell();
            this.setMovingItem(false);
            itemMoveView.hide();
            ItemModifyView.instance().hide();
        }

        Intent newActivity = CallCenter.getActivityIntent(this, "StorageActivity");
        startActivity(newActivity, R.anim.slide_out_from_right, AppBase.menuSlideOutSound);
    }

    public void socialButtonTapped(View view) {
        Intent newActivity = CallCenter.getActivityIntent(this, "SocialActivity");
        startActivity(newActivity, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    /**
     * Opens the offer wall with the icon source tag, through the game activity registered in
     * CallCenter.
     */
    public void hudButtonTapped(View view) {
        CallCenter.getGameActivity().showOfferWall("icon");
    }

    public void showMyFarm() {
        this.setDisplayState(GameDisplayState.Home);
        InteractiveReward.instance().interactiveRewardDriveStar().setVisible(true);
        showInfoMessage(getResources().getString(R.string.S_WELCOME_HOME), 1, 2);
    }

    public void updateWateringLabel(int water) {
        if (wateringLabel != null) {
            wateringLabel.setText(StringUtil.stringWithAmount(water));
        }
    }

    public void wateringButtonTapped() {
        showInfoMessage(this.getResources().getString(R.string.S_WATERING_BUTTON_TAPPED), 1, 2);
    }

    /**
     * Camera, MisaVik and quest views stay hidden during the tutorial. The social and offer
     * buttons apply their own tutorial checks inside their show methods.
     */
    public void showNavigationView() {
        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }

        showSocialButton();
        showHudButton();

        boolean inTutorial = TutorialParser.instance().isUserInTutorial();
        int flag = inTutorial ? View.INVISIBLE : View.VISIBLE;

        if (cameraButton != null)
            cameraButton.setVisibility(flag);

        showMisaVikButton(!inTutorial);
        if (misaVikContentView != null) {
            misaVikContentView.setVisibility(flag);
        }
        showQuestView(!inTutorial);
    }

    /**
     * Hides everything showNavigationView shows, with no tutorial checks.
     */
    public void hideNavigationView() {
        if (navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }

        hideSocialButton();
        hideHudButton();

        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        showMisaVikButton(false);
        if (misaVikContentView != null) {
            misaVikContentView.setVisibility(View.INVISIBLE);
        }
        showQuestView(false);
    }

    /**
     * Reads back exactly the keys saveGameStates writes, so a key added to one must be added to
     * the other. A missing key gets the Bundle default of 0, false or null; cash restored that way
     * is 0 rather than the initial -1.
     */
    protected void restoreGameStates() {
        if (savedStates != null) {
            this.hotTipImageUrl = savedStates.getString("hotTipImageUrl");
            this.oldCashValue = savedStates.getLong("oldCashValue");
            this.oldFavorValue = savedStates.getInt("oldFavorValue");
            this.oldExperienceValue = savedStates.getInt("oldExperienceValue");
            this.oldPopulationValue = savedStates.getInt("oldPopulationValue");
            this.oldHappinessValue = savedStates.getInt("oldHappinessValue");
            this.cachedCanGiftNeighbor = savedStates.getBoolean("cachedCanGiftNeighbor");
            this.oldCachedCanGiftNeighbor = savedStates.getBoolean("oldCachedCanGiftNeighbor");
            this.cachedIsForeignPlayerANeighbor = savedStates.getBoolean("cachedIsForeignPlayerANeighbor");
            this.unprocessedGiftCount = savedStates.getInt("unprocessedGiftCount");
            this.oldUnprocessedGiftCount = savedStates.getInt("oldUnprocessedGiftCount");
            this.currentOptionalNoticeIndex = savedStates.getInt("currentOptionalNoticeIndex");
            this.timeForCashAnimation = savedStates.getInt("timeForCashAnimation");
            this.timeForExpAnimation = savedStates.getInt("timeForExpAnimation");
            this.toolsOffset = savedStates.getFloat("toolsOffset");
            this.toolMenuOpen = savedStates.getBoolean("toolMenuOpen");
            this.mode = savedStates.getInt("mode");
            this.currentItemId = savedStates.getInt("currentItemId");
            this.movingItem = savedStates.getBoolean("movingItem");
        }
    }

    /**
     * Writes the same fields into the shared static bundle. With no bundle assigned, nothing is
     * saved.
     */
    protected void saveGameStates() {
        if (savedStates != null) {
            savedStates.putString("hotTipImageUrl", this.hotTipImageUrl);
            savedStates.putLong("oldCashValue", this.oldCashValue);
            savedStates.putInt("oldFavorValue", this.oldFavorValue);
            savedStates.putInt("oldExperienceValue", this.oldExperienceValue);
            savedStates.putInt("oldPopulationValue", this.oldPopulationValue);
            savedStates.putInt("oldHappinessValue", this.oldHappinessValue);
            savedStates.putBoolean("cachedCanGiftNeighbor", this.cachedCanGiftNeighbor);
            savedStates.putBoolean("oldCachedCanGiftNeighbor", this.oldCachedCanGiftNeighbor);
            savedStates.putBoolean("cachedIsForeignPlayerANeighbor", this.cachedIsForeignPlayerANeighbor);
            savedStates.putInt("unprocessedGiftCount", this.unprocessedGiftCount);
            savedStates.putInt("oldUnprocessedGiftCount", this.oldUnprocessedGiftCount);
            savedStates.putInt("currentOptionalNoticeIndex", this.currentOptionalNoticeIndex);
            savedStates.putInt("timeForCashAnimation", this.timeForCashAnimation);
            savedStates.putInt("timeForExpAnimation", this.timeForExpAnimation);
            savedStates.putFloat("toolsOffset", this.toolsOffset);
            savedStates.putBoolean("toolMenuOpen", this.toolMenuOpen);
            savedStates.putInt("mode", this.mode);
            savedStates.putInt("currentItemId", this.currentItemId);
            savedStates.putBoolean("movingItem", this.movingItem);
        }
    }

    /**
     * On first launch it shows the title screen and starts login and config parsing behind it,
     * without calling initialize here. When the app has already loaded, a new instance initializes
     * at once. The music volume stream is selected so the phone's volume keys control game audio.
     */
    @Override
    protected void onCreate() {
        super.onCreate();

        // this allows the music and sound volume buttons on phones to control the music and sound volumes for the
        // game, even when the game did not start the music or sound
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Cleared so that initialize performs its full setup for this instance.
        this.initialized = false;

        GameController.initiateMusic();

        StoreManager.instance().setContext(this);

        // show the title screen and do all the initializations behind it.
        if (AppBase.hasLoaded == false) {
            showTitleScreen();
            AppBase.instance().login();
            // parse all the config data.
            JsonParserYajl.instance();
        }
        else {
            this.initialize();
        }

    }

    /**
     * Offers the revive dialog only when login asked for it and a revive item id is configured.
     * The dialog is given that item's favor cost.
     */
    public void suggestFertilizeAll() {
        // suggest reviving the crops when the login info asks for it
        LoginInfo loginInfo = GameContext.instance().loginInfo;
        if (loginInfo.suggestsFertilizeAll && GameContext.instance().appConstants.fertilizeAllItemId != 0) {
            Item reviveItem = Item.loadById(GameContext.instance().appConstants.fertilizeAllItemId);
            ReviveCropsDialogView confirmDialog = new ReviveCropsDialogView(this, reviveItem.favorCost);
            confirmDialog.show();
        }
    }

    protected void showTitleScreen() {
        titleScreenView = new TitleScreenView(this);
        this.setContentView(titleScreenView);
    }

    /**
     * setContentView replaces the title screen with the GL view. Each overlay is then added on top
     * in this order, so misaVikContentView ends up above marketView, dynamicInfoView and
     * contentView. Finally the title view's drawables are unbound and the reference dropped before
     * a garbage collection request.
     */
    public void hideTitleScreen() {
        if (glview != null) {
            setContentView(glview);
        }
        if (contentView != null) {
            addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        if (dynamicInfoView != null) {
            addContentView(dynamicInfoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        if (marketView != null) {
            addContentView(marketView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        if (misaVikContentView != null) {
            addContentView(misaVikContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        S8ActivityBase.unbindDrawables(titleScreenView);
        titleScreenView = null;
        System.gc();
    }

    /**
     * Check the system requirements and give error if the system has insufficient resources/hardware.
     * @return true if the system satisfies all requirements, else false
     */
    protected boolean checkSystemRequirements() {
        // Screens narrower than 480 or shorter than 320 pixels fail, while an 800 by 480 display
        // passes. On failure the dialog's close finishes the activity. false is returned right
        // away, without waiting for the dialog.
        boolean success = false;

        // need to make sure the resolution is big enough to show all the UI.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String errorMessage = null;
        if (dm.widthPixels < 480 || dm.heightPixels < 320) {
            errorMessage = String.format(this.getString(R.string.unsupported_screen_resolution), this.getString(R.string.app_name));
        }

        if (errorMessage != null) {
            UnsupportedHardwareDialogView dialog = UnsupportedHardwareDialogView.getView(this, errorMessage);
            dialog.show(new DialogView.Delegate() {

                @Override
                public void dialogDidClose(View sender) {
                    GameActivityBase.this.finish();
                }
            });
        }
        else {
            success = true;
        }

        return success;
    }

    protected void setUpDelegate() {
    }

    /**
     * Reports true while no GL view exists yet, so code that runs before startOpenGL treats its
     * caller as the GL thread.
     */
    public boolean isCurrentGLThread() {
        return glview == null || glview.isCurrentGLThread();
    }

    /**
     * Creates the GL view with the raw input handler, then tells the engine and the screen metrics
     * the content size, measured at call time. The size is swapped so that width is the larger
     * side: a 480 by 800 content area is reported as 800 by 480.
     */
    protected void startOpenGL() {

        glview = new GLView(this, RawInputHandler.instance());
        glview.orientation = Surface.ROTATION_270;

        View contentView = this.getWindow().findViewById(android.R.id.content);
        int width = contentView.getWidth();
        int height = contentView.getHeight();

        // we always want to have a wider screen when in landscape mode.
        if (width < height) {
            int temp = width;
            width = height;
            height = temp;
        }

        DriveEngine.instance.setViewSize(width, height);

        ScreenMetrics.setNativeDimensions(width, height);
    }

    public GLView getGLView() {
        return glview;
    }

    /**
     * Builds the overlay that hosts the item details panel, the item modify panel and the animated
     * labels. Both panels start GONE, and subclasses add more views through addOtherViews.
     */
    protected void initializeDynamicInfoView() {
        dynamicInfoView = new RelativeLayout(this);
        itemDetailsView = new ItemDetailsView(this);
        dynamicInfoView.addView(itemDetailsView);
        itemDetailsView.setVisibility(View.GONE);

        itemModifyView = new ItemModifyView(this);
        dynamicInfoView.addView(itemModifyView);
        itemModifyView.setVisibility(View.GONE);
        addOtherViews(dynamicInfoView);
    }

    /**
     * Hook for subclasses to add views to the dynamic info overlay; it does nothing here.
     */
    public void addOtherViews(ViewGroup dynamicInfoView2) {
    }

    /**
     * Sets up all the HUD views of the game screen.
     */
    protected void initializeContentView() {
        // Inflate content view
        contentView = (ViewGroup) S8LayoutInflater.getInflater(getContext()).inflate(R.layout.main_activity, null, false);

        // Set up classes for all views
        navigationView = contentView.findViewById(R.id.navigation_view);
        // hudView is the container that showHUD, hideHUD and setUIEnabled toggle.
        hudView = (ViewGroup) contentView.findViewById(R.id.content_view);
        infoMessageView = contentView.findViewById(R.id.info_message_view);
        infoMessageLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.info_message_label);
        infoMessageView.setVisibility(View.GONE);
        topHeaderView = contentView.findViewById(R.id.top_header_view);
        infoLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.info_label);
        // refreshHeader clears this label and makes it visible once user info exists.
        infoLabel.setVisibility(View.INVISIBLE);
        cashButton = (S8AutoResizeButton) contentView.findViewById(R.id.cash_button);
        favorButton = (S8AutoResizeButton) contentView.findViewById(R.id.favor_button);
        experienceButton = (S8AutoResizeButton) contentView.findViewById(R.id.experience_button);

        // add touch selection feedback
        ViewUtil.addTouchFeedback(experienceButton);
        // Looked up by name through ResourceHelper, so a layout may leave it out. refreshHeader
        // checks levelButton for null before writing the level.
        levelButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("level_button"));
        ViewUtil.addTouchFeedback(levelButton);
        experienceBarBackgr = contentView.findViewById(R.id.experience_bar_backgr);
        experienceBarView = contentView.findViewById(R.id.experience_bar_view);

        socialButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("social_button"));

        hudButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("hud_button"));

        // Show the offer button only when Aarki offers are enabled
        if (hudButton != null && GameContext.instance().appConstants.isAarkiOffersEnabled) {
            showHudButton();
        } else {
            hideHudButton();
        }

        cameraButton = (ImageButton) contentView.findViewById(R.id.camera_button);

        if (cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cameraButtonPressed();
                }
            });
        }

        this.toolMenuView = contentView.findViewById(ResourceHelper.getId("tool_menu_view"));
        // Looked up only when not already set, so a subclass that assigned these before this call
        // keeps its own views.
        if (toolMenuButton == null) {
            toolMenuButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("tools_button"));
        }

        if (marketMenuItemImageView == null) {
            marketMenuItemImageView = (S8ImageView) contentView.findViewById(ResourceHelper.getId("market_menu_item_image_view"));
        }

        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setUsePrivateDrawable(true);
            marketMenuItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two game variants open the market page directly. The others open the
                    // category page, but only when the build has one and the user is outside the
                    // tutorial.
                    if (AppBase.FARM_STORY() || AppBase.ZOO_STORY()) {
                        GameActivityBase.this.showMarket();
                    }
                    else
                        if (AppBase.HAS_CATEGORY_ACTIVTIY() && !TutorialParser.instance().isUserInTutorial()) {
                            GameActivityBase.this.showCategory(null);
                        }
                }
            });
        }

        storageItemImageView = (S8ImageView) contentView.findViewById(ResourceHelper.getId("storage_item_image_view"));
        if (storageItemImageView != null) {
            storageItemImageView.setUsePrivateDrawable(true);
        }
        modeActionButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("mode_action_button"));

        if (modeActionButton != null) {
            modeActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action button does nothing during the tutorial and otherwise opens the
                    // market.
                    if (!TutorialParser.instance().isUserInTutorial())
                        GameActivityBase.this.showMarket();
                }
            });
        }

        modeActionMenuView = contentView.findViewById(ResourceHelper.getId("mode_action_menu_view"));
        this.mainMenuButton = (S8AutoResizeButton) contentView.findViewById(R.id.main_menu_button);
        this.exitMarketModeButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("exit_market_mode_button"));
        this.visitorHeader = contentView.findViewById(R.id.visitor_header);
        this.visitorLevelLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.visitor_level_label);
        this.visitorNameLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.visitor_name_label);
        this.visitorHomeButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("visitor_home_button"));

        // friend menu buttons
        friendMenuView = contentView.findViewById(R.id.friend_menu_view);
        commentButton = (S8AutoResizeButton) contentView.findViewById(R.id.comments_button);
        wateringLabel = (S8AutoResizeTextView) contentView.findViewById(ResourceHelper.getId("watering_label"));
        neighborGiftingButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("neighbor_gifting_button"));
        if (neighborGiftingButton != null) {
            neighborGiftingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    giftingButtonTapped();
                }
            });
        }
        View wateringButton = contentView.findViewById(ResourceHelper.getId("watering_button"));
        if (wateringButton != null) {
            wateringButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    wateringButtonTapped();
                }
            });
        }

        // The cash and favor buttons open their stores. Each store method applies its own level 3
        // and tutorial gate.
        this.cashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameActivityBase.this.goToCashStore();
            }
        });

        this.favorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GameActivityBase.this.goToFPStore();
            }
        });
        karmaView = contentView.findViewById(R.id.karma_view);
        karmaLowLevelView = contentView.findViewById(R.id.karma_low_level_view);
        karmaMaxLevelView = contentView.findViewById(R.id.karma_max_level_view);
        karmaBarView = contentView.findViewById(ResourceHelper.getId("karma_bar_view"));
        karmaBarBackgr = contentView.findViewById(ResourceHelper.getId("karma_bar_backgr"));
        karmaBarLabel = (S8AutoResizeTextView) contentView.findViewById(ResourceHelper.getId("karma_bar_label"));
        karmaBarMaxLevelLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.karma_bar_max_level_label);

        myGiftsView = contentView.findViewById(R.id.my_gifts_view);
        myGiftsButton = (ImageButton) contentView.findViewById(R.id.my_gifts_button);
        // myGiftsButton and noticeButton are used without null checks, here and in
        // updateNoticeButton, so the layout must provide them.
        myGiftsButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View sender) {
                GameActivityBase.this.myGiftsButtonPressed();
            }
        });
        myGiftsLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.my_gifts_label);

        noticeButton = (S8ImageButton) contentView.findViewById(R.id.notice_button);
        noticeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GameActivityBase.this.showNoticeDialog();
            }
        });
        marketButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("market_button"));

        editMenuView = contentView.findViewById(ResourceHelper.getId("edit_menu_view"));
        exitEditModeButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("exit_edit_mode_button"));
        editMoveButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("edit_move_button"));
        editSellButton = (S8AutoResizeButton) contentView.findViewById(ResourceHelper.getId("edit_sell_button"));

        // initial visibilities
        this.visitorHeader.setVisibility(View.INVISIBLE);
        this.friendMenuView.setVisibility(View.INVISIBLE);

        if (this.commentButton != null) {
            this.commentButton.setVisibility(View.INVISIBLE);
        }

        if (this.karmaView != null)
            this.karmaView.setVisibility(View.INVISIBLE);
        if (this.editMenuView != null)
            this.editMenuView.setVisibility(View.INVISIBLE);

        this.tutorialView = contentView.findViewById(R.id.tutorial_view);
        this.tutorialLabel = (S8AutoResizeTextView) contentView.findViewById(R.id.tutorial_label);
        this.visitorHomeArrowView = (ImageView) contentView.findViewById(R.id.tutorial_home_arrow);

        tutorialView.setVisibility(View.INVISIBLE);
        if (visitorHomeArrowView != null) {
            visitorHomeArrowView.setVisibility(View.INVISIBLE);
        }

        // Outside the tutorial the tutorial view is taken out of layout with GONE. showTutorial
        // can still make it visible again later.
        if (!TutorialParser.instance().isUserInTutorial() && tutorialView != null) {
            this.tutorialView.setVisibility(View.GONE);
        }

        this.favorSaleImageView = (ImageView) contentView.findViewById(R.id.sale_tag);
        // The sale tag shows only when products are on sale and the user is outside the tutorial.
        // refreshHeader repeats this check on every refresh.
        if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
            favorSaleImageView.setVisibility(View.VISIBLE);
        }
        else {
            favorSaleImageView.setVisibility(View.INVISIBLE);
        }

        questView = contentView.findViewById(ResourceHelper.getId("all_quest_button_view"));
        questManagerButton = (ImageButton) contentView.findViewById(ResourceHelper.getId("quest_manager_button"));
        ViewUtil.addTouchFeedback(questManagerButton);
        if (questManagerButton != null) {
            questManagerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    GameActivityBase.this.questManagerButtonTapped();
                }
            });
        }
        questManagerArrowImageView = (ImageView)contentView.findViewById(ResourceHelper.getId("quest_manager_arrow_image_view"));
        externalQuestButtons = new ArrayList<S8ImageButton>();
        externalQuestArrowImageViews = new ArrayList<ImageView>();
        // quest_button1 to quest_button4 are kept only when their matching arrow also exists. This
        // keeps externalQuestButtons and externalQuestArrowImageViews index-aligned, which the tap
        // and notification handlers rely on when they pair them by position. Each kept button and
        // arrow starts hidden.
        for (int ii=1; ii<=4; ii++) {
            View button = contentView.findViewById(ResourceHelper.getId("quest_button"+ii));
            View arrow = contentView.findViewById(ResourceHelper.getId("new_quest_arrow_image_view"+ii));
            if ((button != null) && (arrow != null)) {
                externalQuestButtons.add((S8ImageButton)button);
                button.setVisibility(View.INVISIBLE);
                arrow.setVisibility(View.INVISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameActivityBase.this.externalQuestButtonTapped(v);
                    }
                });
                externalQuestArrowImageViews.add((ImageView)arrow);
            }
        }

        promotionButtonView = (PromotionButtonView) contentView.findViewById(ResourceHelper.getId("promotion_button_view"));
        promotionNewsIconView = (PromotionNewsIconView) contentView.findViewById(ResourceHelper.getId("promotion_news_icon_view"));
        tutorialQuestArrow = (ImageView) contentView.findViewById(ResourceHelper.getId("tutorial_quest_arrow"));

        GameController gc = GameController.instance();
        // onDestroy undoes both registrations. gameDataDidUpdate acts only on the second.
        gc.registerPostGameDataUpdateDelegate("userInfo", this);
        gc.registerPostGameDataUpdateDelegate("availableGameApps", this);
        
        startUIEnabledMonitoring();
    }

    /**
     * Gated on level 3 or above, no tutorial and in-app purchases enabled. It borrows a
     * MarketActivity instance from the base activity's registry to open the store and releases it
     * right after.
     */
    public void goToFPStore() {
        GameContext gcontext = GameContext.instance();
        if (gcontext.userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial() && AppConfig.ENABLE_IAP) {
            MarketActivity activity = S8ActivityBase.instance(MarketActivity.class);
            activity.goToFPStore(null);
            S8ActivityBase.releaseInstance(activity);
        }
    }

    /**
     * Behind the same level and tutorial gate, and only when a cash store category is configured,
     * it builds CashStoreView by reflection. That class must offer a public constructor taking a
     * Context and public no-argument refresh and show methods. Any failure along the way is
     * logged, and the tap has no other effect.
     */
    public void goToCashStore() {
        GameContext gcontext = GameContext.instance();
        if (gcontext.userInfo.getLevel() >= 3 && !TutorialParser.instance().isUserInTutorial()) {
            AppConstants ac = GameContext.instance().appConstants;
            if (ac.cashStoreCategory != 0) {

                try {
                    Class<?> viewClass = Class.forName("com.belratix.dolphin.view.CashStoreView");
                    Constructor<?> ctor = viewClass.getConstructor(Context.class);
                    Object instance = ctor.newInstance(this);
                    Method refresh = viewClass.getMethod("refresh");
                    refresh.invoke(instance);
                    Method show = viewClass.getMethod("show");
                    show.invoke(instance);
                }
                catch (Exception e) {
                    Log.e("Storm8", "GameActivityBase: Override goToCashStore in GameActivity or add CashStoreView in build path.", e);
                }

            }
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Runs its body once per instance, and the order matters. Density must be set before the views
     * are built, and the GL view must exist before hideTitleScreen stacks the overlays on it.
     * Rendering must start before buffered GL events are handed over, and initialized is set
     * before showHUD and the header timer.
     */
    public void initialize() {
        if (this.initialized == false) {

            ScreenMetrics.density = this.getResources().getDisplayMetrics().density;

            setUpDelegate();
            startOpenGL();
            initializeDynamicInfoView();
            initializeContentView();

            GameContext gcontext = GameContext.instance();

            {
                // Makes sure the optional notices contain a receiveGift: entry, which
                // updateNoticeButton uses to decide on the gifts button. An entry that already
                // exists is kept and not duplicated.
                boolean needReceiveGiftNotice = true;

                ArrayList<DisplayNotice> notices = gcontext.optionalNotices;
                for (int ii = 0; ii < notices.size(); ii++) {
                    DisplayNotice notice = notices.get(ii);
                    if (notice.action != null && notice.action.startsWith("receiveGift:")) {
                        needReceiveGiftNotice = false;
                        break;
                    }
                }

                if (needReceiveGiftNotice) {
                    OptionalNotice notice = new OptionalNotice();
                    notice.action = "receiveGift:";
                    notices.add(notice);
                }
            }

            this.suggestFertilizeAll();

            this.refreshHeader();
            // Runs after the first header refresh, so the bar shows half full until a later
            // refresh recomputes it while the shown experience still differs from the real value.
            this.updateLevelBar(0.5f);

            // The display state follows the board type. Foreign or rival boards get Foreign, home
            // gets Home and an RPG area gets Mission. Any other type keeps the current state.
            if (gcontext.isCurrentBoardForeign() || gcontext.isCurrentBoardRival()) {
                setDisplayState(GameDisplayState.Foreign);
            }
            else
                if (gcontext.isCurrentBoardHome()) {
                    setDisplayState(GameDisplayState.Home);
                }
                else
                    if (gcontext.isCurrentBoardRpgArea()) {
                        setDisplayState(GameDisplayState.Mission);
                    }

            // Reapplies the current mode, which restoreGameStates may have set, so its menus and
            // board overlays match it.
            setMode(mode);

            hideTitleScreen();

            LoginInfo loginInfo = GameContext.instance().loginInfo;

            // Checking the controller's flag while synchronized on it lets QuestManager.start run
            // once, even across separate game activity instances.
            synchronized (GameController.instance().questManagerStarted) {
                if (GameController.instance().questManagerStarted == false) {
                    QuestManager.instance().start();
                    GameController.instance().questManagerStarted = true;
                }
            }

            // A non-empty daily gift suggestion from login opens its own page.
            StormHashMap suggestion = loginInfo.dailyGiftSuggestion;
            if (suggestion != null && !suggestion.isEmpty()) {
                AppBase.jumpToPage("DailyGiftSuggestionActivity", 0, 0, 0);
            }

            glview.startRendering();
            glview.requestRender();

            // Events buffered by queueGLEvent before the GL view existed are handed to it in
            // arrival order.
            for (Runnable event : this.queuedGLEvents) {
                glview.queueEvent(event);
            }
            this.queuedGLEvents.clear();

            this.initialized = true;

            this.showHUD();

            // Create timer only once
            if (this.refreshHeaderTimer == null) {
                refreshHeaderTimer = GameLoopTimerSelector.timerSelector("GameActivity.refreshHeader()", new Runnable() {
                    @Override
                    public void run() {
                        GameActivityBase.this.refreshHeader();
                    }
                }, 0.0, 0.2, true);
                GameController.instance().addGameLoopTimerSelector(this.refreshHeaderTimer);
            }

            StoreManager.instance().ping(this);

            // The activity starts observing the quest manager, and notifications are unblocked,
            // only now that the quest buttons and arrows exist.
            QuestManager.instance().addObserver(this);
            QuestManager.instance().setBlockNotifications(false);

            // Sounds load on a separate thread, so initialize returns without waiting for them.
            new Thread() {
                @Override
                public void run() {
                    AppBase.instance().loadSound();
                }
            }.start();

            AppBase.markTime("Game loaded!!!");
        }
    }

    public void releaseOpenGLResource() {
        if (glview != null) {
            glview.releaseResource();
        }
    }

    /**
     * Before startOpenGL, events wait in queuedGLEvents and reach the view in arrival order once
     * initialize drains them. After that they go straight to the GL view.
     */
    public void queueGLEvent(Runnable event) {
        if (glview != null) {
            glview.queueEvent(event);
        }
        else {
            this.queuedGLEvents.add(event);
        }
    }

    public void renderGLFrame() {
        if (glview != null) {
            glview.requestRender();
        }
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Restarts rendering and rebuilds the MisaVik list from the current app data when the activity
     * comes back from stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (glview != null) {
            glview.startRendering();
        }

        if (misaVikView != null) {
            misaVikView.setup(GameContext.instance().availableGameApps);
        }
    }

    /**
     * Only an initialized instance re-enables its views, sets the game loop update rate to 30,
     * shows the HUD and recreates the header timer that onPause removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.active = true;

        if (this.initialized == true) {
            if (contentView != null) {
                contentView.setEnabled(true);
            }

            if (dynamicInfoView != null) {
                dynamicInfoView.setEnabled(true);
            }

            GameController.instance().setUpdateRate(30);

            this.showHUD();

            if (this.refreshHeaderTimer == null) {
                this.refreshHeaderTimer = GameLoopTimerSelector.timerSelector("GameActivity.refreshHeader()", new Runnable() {
                    @Override
                    public void run() {
                        GameActivityBase.this.refreshHeader();
                    }
                }, 0.0, 0.2, true);
                GameController.instance().addGameLoopTimerSelector(this.refreshHeaderTimer);
            }

            System.gc();
        }
    }

    @Override
    protected void onPause() {
        // The header timer is removed before the base pause runs. Nulling the field tells onResume
        // to rebuild it.
        if (this.refreshHeaderTimer != null) {
            this.refreshHeaderTimer = null;
            GameController.instance().removeGameLoopTimerSelector("GameActivity.refreshHeader()");
        }
        super.onPause();

        this.active = false;
        if (this.initialized == true) {
            if (contentView != null) {
                contentView.setEnabled(false);
            }

            if (dynamicInfoView != null) {
                dynamicInfoView.setEnabled(false);
            }

            this.hideHUD();

        }
    }

    /**
     * gameStopped is reported only once the app has loaded, while rendering stops in either case.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (AppBase.hasLoaded) {
            GameController.instance().gameStopped();
        }

        if (glview != null) {
            glview.stopRendering();
        }
    }

    /**
     * Rendering keeps going during internal activity transitions and stops otherwise.
     */
    public void stopGlView() {
        if (glview != null) {
            if (!isInternalActivityTransition()) {
                glview.stopRendering();
            }
        }
    }

    public void startGlView() {
        if (glview != null) {
            glview.startRendering();
            glview.postInvalidate();
        }
    }

    /**
     * Cancels the intro timer and detaches from the quest manager and from both game data
     * delegates registered in initializeContentView, before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        cancelQuestTimer();
        QuestManager.instance().removeObserver(this);
        GameController.instance().unregisterPostGameDataUpdateDelegate("userInfo", this);
        GameController.instance().unregisterPostGameDataUpdateDelegate("availableGameApps", this);
        super.onDestroy();
    }

    /**
     * The scene's low-memory handling is posted to the GL thread instead of running on the UI
     * thread.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Runnable r = new Runnable() {
            public void run() {
                DriveEngine.currentScene.onLowMemory();
            }
        };
        AppBase.runOnGLThread(r);
    }

    /**
     * Serves as the menu-key hook. When the network is up, the activity is initialized and the
     * user is outside the tutorial, it leaves edit mode and opens the main menu. Returning false
     * tells Android not to show an options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppBase.isNetworkAlive && this.isInitialized() && !TutorialParser.instance().isUserInTutorial()) {
            this.exitEditMode(null);
            this.showMainMenu(null);
        }
        return false;
    }

    /**
     * Each step consumes the press in turn: open overlays, market tab mode, move modes 9 and 10,
     * which swallow the press and stay, any other non-zero mode, which resets to 0, the MisaVik
     * list, and finally a foreign board, which returns home. Only when none applies, or before
     * initialization or during the tutorial, does the app exit.
     */
    @Override
    public void onBackPressed() {
        if (this.initialized && !TutorialParser.instance().isUserInTutorial()) {
            // ViewUtil returning true means it used the press itself.
            if (ViewUtil.handleBackPressed()) {
                return;
            }
            if (isMarketTabMode()) {
                hideMarketTabMode();
                return;
            }

            if (mode == 10 || mode == 9) {
                return;
            }
            if (mode != 0) {
                this.setMode(0);
                return;
            }
            else
                if (misaVikView != null && misaVikView.getVisibility() == View.VISIBLE) {
                    misaVikView.setVisibility(View.GONE);
                    return;
                }
                else
                    if (GameContext.instance().isCurrentBoardForeign()) {
                        this.gotoMyFarm(null);
                        return;
                    }
        }
        RootAppBase.instance().exit();
    }

    /**
     * Called every 0.2 by the header timer. Coins and experience animate through headerAnimation,
     * while favor, population and happiness update at once. The sale tag, the notice button and
     * the gifting button are refreshed on every call, even when user info is still missing.
     */
    public void refreshHeader() {

        // check if the user has leveled up or not.
        GameController.instance().checkIfUserLeveledUp();

        UserInfo userInfo = GameContext.instance().userInfo;

        // this method could be called even before the api returns.
        if (userInfo != null) {
            // The info label is emptied and made visible on each refresh.
            infoLabel.setText("");
            infoLabel.setVisibility(View.VISIBLE);

            // cash
            if (this.oldCashValue != userInfo.cash) {
                // This only starts the animation; coinsAnimation steps oldCashValue and the button
                // text toward the real cash. The toString override names the timer, and
                // coinsAnimation removes it under that same name.
                headerAnimation(new Runnable() {
                    @Override
                    public void run() {
                        GameActivityBase.this.coinsAnimation();
                    }

                    public String toString() {
                        return "coinsAnimation";
                    }
                });
            }

            // favor
            if (this.oldFavorValue != userInfo.favorAmount) {
                // Favor is written straight to the button without a count-up.
                oldFavorValue = userInfo.favorAmount;
                favorButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
            }

            // population - happiness
            if (this.populationButton != null && this.happinessImageView != null) {

                // The happiness icon comes from happiness divided by population, so 30 happiness
                // with 40 population gives 0.75. A population of zero uses the configured neutral
                // ratio instead of dividing.
                if ((userInfo.population != oldPopulationValue) || (userInfo.happiness != oldHappinessValue)) {
                    oldPopulationValue = userInfo.population;
                    populationButton.setText(StringUtil.stringWithAmount(oldPopulationValue));

                    oldHappinessValue = userInfo.happiness;

                    float happinessRatio;
                    if (oldPopulationValue > 0) {
                        happinessRatio = (float) oldHappinessValue / oldPopulationValue;
                    }
                    else {
                        happinessRatio = GameContext.instance().appConstants.happinessNeutral;
                    }

                    String resourceName = UserInfo.happinessIconForRatio(happinessRatio);
                    int id = ImageUtil.getResourceIdByName(resourceName);
                    happinessImageView.setBackgroundResource(id);
                }
            }

            if (this.oldExperienceValue != userInfo.displayExperience) {
                this.headerAnimation(new Runnable() {
                    @Override
                    public void run() {
                        GameActivityBase.this.experienceAnimation();
                    }

                    public String toString() {
                        return "experienceAnimation";
                    }
                });

                // Level button displays the level as a number
                if (userInfo.getLevel() >= 2) {
                    // The level schedule is indexed by level minus 2 for the current threshold and
                    // level minus 1 for the next one. With thresholds 30 and 60 and 45 experience
                    // shown, the bar gets (45 - 30) / 30 = 0.5. Experience below the current
                    // threshold is raised to it in the user info itself.
                    int experienceForCurrentLevel = ((Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 2)).intValue();
                    int experienceForNextLevel = ((Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1)).intValue();
                    if (userInfo.displayExperience < experienceForCurrentLevel) { // Exp should never be less than
                                                                                  // experience for current level
                        userInfo.displayExperience = experienceForCurrentLevel;
                    }
                    float percent = ((float) (userInfo.displayExperience - experienceForCurrentLevel)) / (experienceForNextLevel - experienceForCurrentLevel);
                    updateLevelBar(percent);
                }
                else {
                    // Level 1 has no lower threshold, so progress is experience divided by the
                    // first threshold: 20 of 40 gives 0.5.
                    int experienceForNextLevel = ((Integer) GameContext.instance().levelSchedule.get(userInfo.getLevel() - 1)).intValue();
                    float percent = ((float) userInfo.displayExperience) / experienceForNextLevel;
                    updateLevelBar(percent);
                }

                if (levelButton != null) {
                    levelButton.setText(String.valueOf(userInfo.getLevel()));
                }
            }
        }

        // show sales if applicable
        if (StoreManager.instance().hasProductsOnSale() && !TutorialParser.instance().isUserInTutorial()) {
            favorSaleImageView.setVisibility(View.VISIBLE);
        }
        else {
            favorSaleImageView.setVisibility(View.INVISIBLE);
        }

        updateNoticeButton();
        updateNeighborGiftingButton();

    }

    /**
     * Adds a game loop timer named by the runnable's toString unless one with that name is already
     * running. Repeated header refreshes therefore never start a second coin or experience
     * animation.
     */
    protected void headerAnimation(Runnable r) {
        if (!GameController.instance().isInGameLoopTimedSelector(r.toString())) {
            GameLoopTimerSelector timer = new GameLoopTimerSelector(r.toString(), r, 0, 0.25, true);
            GameController.instance().addGameLoopTimerSelector(timer, false);
        }
    }

    public void setEditMode(View view) {
        hideToolMenu();
    }

    /**
     * Values above 1 are capped, but nothing is capped below. With a 200-pixel background, 0.5
     * gives a 100-pixel bar.
     */
    public void updateLevelBar(float percent) {

        if (percent > 1f) {
            percent = 1f;
        }
        ViewGroup.LayoutParams layoutParams_backgr = experienceBarBackgr.getLayoutParams();
        ViewGroup.LayoutParams layoutParams_exp = experienceBarView.getLayoutParams();

        layoutParams_exp.width = (int) (layoutParams_backgr.width * percent);
        experienceBarView.setLayoutParams(layoutParams_exp);
    }

    /**
     * Shows the view that contains the game's HUD.
     */
    public void showHUD() {

        if (hudView != null) {
            hudView.setVisibility(View.VISIBLE);
        }
        refreshMisaVikButton();
    }

    /**
     * Hides the view that contains the game's HUD.
     */
    public void hideHUD() {
        if (hudView != null) {
            hudView.setVisibility(View.INVISIBLE);
        }
        refreshMisaVikButton();
    }

    /**
     * Lazily creates four labels and adds them to dynamicInfoView, so it must first run after
     * initializeDynamicInfoView. Callers poll the head and offer it back to the tail, so a fifth
     * request reuses the label shown first.
     */
    public Queue<AnimatedLabelView> getAnimatedLabelLoop() {
        if (animatedLabelLoop == null) {
            animatedLabelLoop = new LinkedList<AnimatedLabelView>();

            AnimatedLabelView label1 = new AnimatedLabelView(this), label2 = new AnimatedLabelView(this), label3 = new AnimatedLabelView(this), label4 = new AnimatedLabelView(this);

            animatedLabelLoop.add(label1);
            animatedLabelLoop.add(label2);
            animatedLabelLoop.add(label3);
            animatedLabelLoop.add(label4);

            Iterator<AnimatedLabelView> labels = animatedLabelLoop.iterator();

            while (labels.hasNext()) {
                this.dynamicInfoView.addView(labels.next());
            }
        }
        return animatedLabelLoop;
    }

    /**
     * Prepares a label at once but holds back its animation until showDynamicAnimatedLabels.
     * Labels made this way are outside the four-label pool.
     */
    public void addNewAnimatedLabel(List<Long> resources, Vertex point) {
        AnimatedLabelView label = new AnimatedLabelView(this);
        label.setupAnimatedLabel(resources, point);

        this.dynamicInfoView.addView(label);

        if (dynamicLabelLoop == null) {
            dynamicLabelLoop = new LinkedList<AnimatedLabelView>();
        }
        dynamicLabelLoop.add(label);
    }

    /**
     * Starts every batched label, then drops the list, so the next addNewAnimatedLabel begins a
     * new batch. At least one label must have been added since the last call.
     */
    public void showDynamicAnimatedLabels() {
        Iterator<AnimatedLabelView> ite = dynamicLabelLoop.iterator();
        while (ite.hasNext()) {
            AnimatedLabelView label = ite.next();
            label.animateLabel();
        }
        dynamicLabelLoop = null;
    }

    @Override
    public void showAnimatedLabel(List<Long> resources, Vertex point) {
        AnimatedLabelView label = getAnimatedLabelLoop().poll();
        getAnimatedLabelLoop().offer(label);
        label.setupAnimatedLabel(resources, point);
        label.animateLabel();
    }

    @Override
    public void showAnimatedLabel(long coins, long gems, long experience, long karma, Vertex point) {
        showAnimatedLabel(coins, gems, experience, karma, 0, 0, point);
    }

    public void showAnimatedLabel(long coins, long gems, long experience, long karma, long water, Vertex point) {
        showAnimatedLabel(coins, gems, experience, karma, water, 0, point);
    }

    /**
     * Fills a pooled label with each non-zero amount, signed and grouped by the default locale:
     * 1500 becomes +1,500 and -20 stays -20. Cash or experience amounts also restart the full
     * header count-up time. The given point is snapped and shifted a quarter unit on x and z in
     * place, so the caller's vertex changes.
     */
    public void showAnimatedLabel(long coins, long gems, long experience, long karma, long water, int energy, Vertex point) {
        AnimatedLabelView label = getAnimatedLabelLoop().poll();
        getAnimatedLabelLoop().offer(label);
        label.initialize();

        if (coins != 0) {
            label.setCoins(String.format("%+,d", coins));
            timeForCashAnimation = HUD_ANIMATION_LENGTH;
        }

        if (gems != 0) {
            label.setGems(String.format("%+,d", gems));
        }

        if (experience != 0) {
            label.setExperience(String.format("%+,d", experience));
            timeForExpAnimation = HUD_ANIMATION_LENGTH;
        }

        if (karma != 0) {
            label.setKarma(String.format("%+,d", karma));
        }

        if (water != 0) {
            label.setWater(String.format("%+,d", water));
        }

        if (energy != 0) {
            label.setEnergy(String.format("%+,d", energy));
        }

        point.snapToGrid();
        point.x -= 0.25f;
        point.z -= 0.25f;

        // Show the label slightly offset from the snapped grid point.
        CGPoint position = DriveEngine.currentScene.screenCoordinatesForVertex(point);

        label.setCenter((int) position.x, (int) position.y);
        label.animateLabel();

    }

    public void setCurrentItemId(int itemId) {
        currentItemId = itemId;
    }

    /**
     * Falls back to item 2 when no item is chosen, or when plow mode 7 is active or suggested.
     * setMode(7) sets the same id.
     */
    public int getCurrentItemId() {
        if (currentItemId == 0 || ConfirmModel.instance().getSuggestedMode() == 7 || mode == 7) {
            return 2;
        }
        return currentItemId;
    }

    public void setPlantMode() {
      
    }


    /**
     * With the new move mode on, a moving item is committed when leaving mode 10 and cancelled
     * from any other mode. Touches are then cancelled, the tutorial is told market mode ended, and
     * mode 0 is set. Only a home board returns to the Home display state.
     */
    public void exitEditMode(View button) {
        ConfigManager cm = ConfigManager.instance();
        if (cm.boolValue("NEW_ITEM_MOVE_MODE") == true) {
            ItemMoveViewBase itemMoveView = (ItemMoveViewBase)cm.getValue("ItemMoveView");
            if (mode == 10) {
                Cursor.instance().doneMovingCell();
            } else {
                Cursor.instance().cancelMovingCell();
            }
            this.setMovingItem(false);
            itemMoveView.hide();
            ItemModifyView.instance().hide();
        }

        GameInputHandler.instance().cancelTouch();
        TutorialParser.instance().marketModeExited();
        setMode(0);

        if (GameContext.instance().isCurrentBoardHome()) {
            setDisplayState(GameDisplayState.Home);
        }
    }

    public void showAllMarketTabs() {
    }



    /**
     * Throttles panel refreshes. Item details refresh once their own timeSinceLastUpdate reaches
     * 1, and the modify and move panels at 0.1. The move panel comes from the ItemMoveView config
     * entry and may be missing.
     */
    public void updateDetailsView() {
        if (ItemDetailsView.instance().getVisibility() == View.VISIBLE && ItemDetailsView.instance().timeSinceLastUpdate() >= 1) {
            ItemDetailsView.instance().refresh();
        }

        if (ItemModifyView.instance().showing() && ItemModifyView.instance().timeSinceLastUpdate() >= 0.1) {
            ItemModifyView.instance().refresh();
        }
        ItemMoveView itemMoveView = (ItemMoveView)ConfigManager.instance().getValue("ItemMoveView");
        if (itemMoveView != null && itemMoveView.showing() && itemMoveView.timeSinceLastUpdate() >= 0.1) {
            itemMoveView.refresh();
        }
    }

    
    
    /**
     * Forces false whenever the cursor holds no cell, so the flag never claims a move with nothing
     * attached.
     */
    public void setMovingItem(boolean movingItem_) {
        if (Cursor.instance().getAttachedCell() == null) {
            movingItem = false;
        }
        else {
            movingItem = movingItem_;
        }
    }

    /**
     * Asks for confirmation when the item costs favor, costs at least the configured threshold, or
     * is a constructable that is no longer under construction. Anything else is sold at once
     * through confirmedSellCell.
     */
    public void sellCell(Cell cell) {
        Item item = Item.loadById(cell.itemId);
        if (item.favorCost > 0
                || item.cost >= GameContext.instance().appConstants.sellItemCostConfirmThreshold
                || (item.isConstructable() && !cell.isUnderConstruction())) {
            ConfirmSellDialogView confirmDialog = new ConfirmSellDialogView(this, cell);
            ViewUtil.showOverlay(confirmDialog);
        }
        else {
            confirmedSellCell(cell);
        }
    }

    /**
     * Reads cash before and after the sale to label the gain: 1000 before and 1150 after shows
     * +150 at the cell. The suggestion, selection and details panel are then cleared and the
     * delete sound played.
     */
    public void confirmedSellCell(Cell cell) {
        long delta = GameContext.instance().userInfo.cash;

        BoardManager.instance().sellCell(cell);

        delta = GameContext.instance().userInfo.cash - delta;

        this.showAnimatedLabel(delta, 0, 0, 0, cell.getPoint());

        ConfirmModel.instance().removeSuggestion();
        GameController.instance().setSelectedCell(null);
        ItemDetailsView.instance().update(null);
        AppBase.instance().playSound("delete_item");
    }

    public void rotateCell(Cell cell) {
        this.rotateCell(cell, true);
    }

    /**
     * Rotation is a move to the same point using the rotated item's id. If the board refuses it,
     * an info message shows and nothing changes. Items with no rotated form are left alone.
     */
    public void rotateCell(Cell cell, boolean createChangeEvent) {
        Item baseItem = cell.getItem();

        if (baseItem != null) {
            Item rotatedItem = baseItem.getRotatedItem();
            if (rotatedItem != null) {
                if (BoardManager.instance().canMoveCell(cell, cell.getPoint(), rotatedItem.id) == false) {
                    this.showInfoMessage(R.string.S_BASE_CANNOT_ROTATE, 1, 2);
                }
                else {
                    BoardManager.instance().moveCell(cell, cell.getPoint(), rotatedItem.id, createChangeEvent);

                    Cursor.instance().setAttachedCell(cell);
                    Cursor.instance().refreshView();
                    ItemModifyView.instance().update(cell);

                    // remember the rotated item id as the cursor's original one
                    if (createChangeEvent) {
                        Cursor.instance().originalCellItemId = cell.itemId;
                    }

                    AppBase.instance().playSound("plant_decoration");
                }
            }
        }
    }

    /**
     * The cursor and the modify panel are released only when storing succeeds; the delete sound
     * plays either way.
     */
    public void storeCell(Cell cell) {
        if (BoardManager.instance().storeCell(cell)) {
            Cursor.instance().setAttachedCell(null);
            ItemModifyView.instance().hide();
        }

        AppBase.instance().playSound("delete_item");
    }

    /**
     * Shows the unread news count. The gift icon is used when gift news make up more than half of
     * it, so 3 of 5 unread gives the gift icon and 2 of 5 the message icon. With no unread news
     * the gifts view is hidden.
     */
    protected void updateMyGiftsButton() {
        if (myGiftsLabel != null) {
            int unreadNewsCount = MessageCenterActivity.unreadNewsCount();
            myGiftsLabel.setText(String.valueOf(unreadNewsCount));
            if (unreadNewsCount > 0) {
                int unreadGiftNewsCount = MessageCenterActivity.unreadGiftNewsCount();
                if (unreadGiftNewsCount > unreadNewsCount / 2.0f) {
                    myGiftsButton.setImageResource(R.drawable.gifting_my_gifts_button);
                }
                else {
                    myGiftsButton.setImageResource(R.drawable.notice_message_button);
                }
                myGiftsView.setVisibility(View.VISIBLE);
            }
            else {
                myGiftsView.setVisibility(View.INVISIBLE);
            }
        }
    }



    /**
     * Starts with every indicator hidden and then shows at most one, and only in the Home state,
     * outside the tutorial, with the main menu button visible. A promotion news icon that is
     * showing wins. Otherwise the optional notices are scanned in list order.
     */
    public void updateNoticeButton() {
        noticeButton.setVisibility(View.INVISIBLE);
        myGiftsView.setVisibility(View.INVISIBLE); 
        if (promotionNewsIconView!=null) {
            promotionNewsIconView.setVisibility(View.INVISIBLE);
        }

        if ((displayState == GameDisplayState.Home) && (!TutorialParser.instance().isUserInTutorial()) && (mainMenuButton != null) && (mainMenuButton.getVisibility() == View.VISIBLE)) {
            if (promotionNewsIconView!=null) { promotionNewsIconView.refresh(); }
            // The promotion icon is refreshed first. If it ends up shown, it takes the slot and
            // the notices are not scanned.
            if (promotionNewsIconView==null || (!promotionNewsIconView.isIconShown())) {
                // Reset to -1 before the scan, so a scan that finds nothing leaves
                // showNoticeDialog doing nothing.
                this.currentOptionalNoticeIndex = -1;
                ArrayList<DisplayNotice> optionalNotices = GameContext.instance().optionalNotices;
    
                // check to see if we have any notices at all.
                for (int i = 0; optionalNotices != null && i < optionalNotices.size(); i++) {
                    DisplayNotice optionalNotice = optionalNotices.get(i);
                    // A receiveGift: entry ends the scan only when it makes the gifts view
                    // visible. With no unread news the scan moves on to later notices.
                    if (optionalNotice.action != null && optionalNotice.action.startsWith("receiveGift:")) {
                        updateMyGiftsButton();
                        if (myGiftsView.getVisibility() == View.VISIBLE) {
                            return;
                        }
                    }
                    else {
                        // Any other notice shows the generic news button and records its index for
                        // showNoticeDialog.
                        String buttonIcon = optionalNotice.icon;
    
                        int id = R.drawable.notice_news_button;
                        noticeButton.setImageResource(id);
                        noticeButton.setVisibility(View.VISIBLE);
                        this.currentOptionalNoticeIndex = i;
                        return;
                    }
                }
            }
            else {
                promotionNewsIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the dialog that matches the notice's exact class, so subclasses match no branch. It
     * then removes that notice and recomputes the button so the next one can surface. A quest
     * intro notice whose quest is no longer new is removed without a dialog.
     */
    protected void showNoticeDialog() {
        if (AppBase.hasLoaded && this.currentOptionalNoticeIndex >= 0) {
            ArrayList<DisplayNotice> optionalNotices = GameContext.instance().optionalNotices;

            DisplayNotice optionalNoticeTmp = optionalNotices.get(this.currentOptionalNoticeIndex);
            if (optionalNoticeTmp.getClass().equals(OptionalNotice.class)) {
                OptionalNotice optionalNotice = (OptionalNotice) optionalNoticeTmp;
                String headerImage;
                // An empty header image falls back to header_success.png, and an empty button
                // image or action becomes an empty string.
                if (optionalNotice.headerImage != null && optionalNotice.headerImage.length() > 0) {
                    headerImage = optionalNotice.headerImage;
                }
                else {
                    headerImage = "header_success.png";
                }
                String buttonImage;
                if (optionalNotice.buttonImage != null && optionalNotice.buttonImage.length() > 0) {
                    buttonImage = optionalNotice.buttonImage;
                }
                else {
                    buttonImage = "";
                }

                String action;
                if (optionalNotice.action != null && optionalNotice.action.length() > 0) {
                    action = optionalNotice.action;
                }
                else {
                    action = "";
                }

                MessageDialogView dialog = MessageDialogView.getView(this, headerImage, optionalNotice.text, null, buttonImage, action);
                dialog.show();
            }
            else
                if (optionalNoticeTmp.getClass().equals(SaleNotice.class)) {
                    SaleNotice saleNotice = (SaleNotice) optionalNoticeTmp;
                    SaleDialogView dialog = new SaleDialogView(this, saleNotice);
                    dialog.show();
                }
                else
                    if (optionalNoticeTmp.getClass().equals(GiftSaleNotice.class)) {
                        GiftSaleNotice giftSaleNotice = (GiftSaleNotice) optionalNoticeTmp;
                        GiftSaleDialogView dialog = new GiftSaleDialogView(this, giftSaleNotice);
                        dialog.show();
                    }
                    else
                        if (optionalNoticeTmp.getClass().equals(LimitedTimeItemNotice.class)) {
                            LimitedTimeItemNotice limtedTimeItemNotice = (LimitedTimeItemNotice) optionalNoticeTmp;
                            LimitedTimeItemDialogView dialog = new LimitedTimeItemDialogView(this, limtedTimeItemNotice);
                            dialog.show();
                        }
                        else
                            if (optionalNoticeTmp.getClass().equals(AnnouncementNotice.class)) {
                                AnnouncementNotice announcementNotice = (AnnouncementNotice) optionalNoticeTmp;
                                AnnouncementDialogView dialog = new AnnouncementDialogView(this, announcementNotice);
                                dialog.show();
                            }
                            else
                                if (optionalNoticeTmp.getClass().equals(QuestIntroNotice.class)) {
                                    QuestIntroNotice questIntroNotice = (QuestIntroNotice) optionalNoticeTmp;
                                    // Only show the intro for quests that are still new.
                                    if (questIntroNotice.quest.isNew()) {
                                        QuestAlertDialogView dialog = new QuestAlertDialogView(this, questIntroNotice.quest);
                                        dialog.show();
                                    }
                                }
                                else
                                    if (optionalNoticeTmp.getClass().equals(QuestCompletionNotice.class)) {
                                        QuestCompletionNotice questCompletionNotice = (QuestCompletionNotice) optionalNoticeTmp;
                                        QuestCompleteDialogView dialog = new QuestCompleteDialogView(this, questCompletionNotice.quest);
                                        dialog.show();
                                    }

            optionalNotices.remove(this.currentOptionalNoticeIndex);
            this.updateNoticeButton();
        }
    }

    /***********************************************************************************************
     ********************************** Social / Profile / Aarki Offer Wall ***********************************
     ***********************************************************************************************/

    public void showSocialButton() {
        if (socialButton != null) {
            socialButton.setVisibility(TutorialParser.instance().isUserInTutorial() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void hideSocialButton() {
        if (socialButton != null) {
            socialButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the offer button only when offers are enabled in the app constants, and keeps it
     * hidden during the tutorial.
     */
    public void showHudButton() {
        if(hudButton != null && GameContext.instance().appConstants.isAarkiOffersEnabled)
            hudButton.setVisibility(TutorialParser.instance().isUserInTutorial() ? View.INVISIBLE : View.VISIBLE);
    }

    public void hideHudButton() {
        if (hudButton != null) {
            hudButton.setVisibility(View.INVISIBLE);
        }
    }
    
    protected void cameraButtonPressed() {
        if (AppBase.hasLoaded) {
            AppBase.jumpToPage("ScreenShotActivity", 0, 0, 0);
        }
    }

    protected void myGiftsButtonPressed() {
        if (AppBase.hasLoaded) {
            CallCenter.set("MessageCenterActivity", "onBackEnterAnimation", 0);
            CallCenter.set("MessageCenterActivity", "onBackExitAnimation", 0);

            Intent newActivity = CallCenter.getActivityIntent(this, "MessageCenterActivity");
            this.startActivity(newActivity, R.anim.slide_right, AppBase.menuSlideOutSound);
        }
    }



    

    /**
     * Neighbor status is recomputed only when the foreign profile or the group member list is a
     * different object from the cached one. The profile's account id is matched against each
     * member's accountId. Off a foreign board, or for someone who is not a neighbor, the button
     * ends up hidden.
     */
    public void updateNeighborGiftingButton() {
        boolean hidden = true;
        int imageId = 0;
        if (GameContext.instance().isCurrentBoardForeign()) {
            if (cachedForeignProfileInfo != GameContext.instance().foreignProfileInfo || cachedGroupMembers != GameContext.instance().groupMembers) {
                cachedCanGiftNeighbor = false;
                cachedIsForeignPlayerANeighbor = false;
                cachedForeignProfileInfo = GameContext.instance().foreignProfileInfo;
                cachedGroupMembers = GameContext.instance().groupMembers;

                if (cachedForeignProfileInfo != null && cachedGroupMembers != null) {
                    Iterator<StormHashMap> iter = cachedGroupMembers.iterator();
                    while (iter.hasNext()) {
                        StormHashMap neighborItem = iter.next();
                        if (cachedForeignProfileInfo.accountId == neighborItem.getInt("accountId")) {
                            cachedIsForeignPlayerANeighbor = true;
                            cachedCanGiftNeighbor = neighborItem.getBoolean("canSendGift");

                            if (cachedCanGiftNeighbor) {
                                imageId = R.drawable.gifting_send_gift_button;
                            }
                            else {
                                imageId = R.drawable.gifting_send_gift_button_disabled;
                            }

                            neighborGiftingButton.setVisibility(View.VISIBLE);
                            neighborGiftingButton.setImageResource(imageId);
                            break;
                        }
                    }
                }
            }

            if (cachedIsForeignPlayerANeighbor) {
                // Between recomputes, the icon is chosen again only when the cached gift flag
                // differs from oldCachedCanGiftNeighbor.
                if (cachedCanGiftNeighbor != oldCachedCanGiftNeighbor) {
                    if (cachedCanGiftNeighbor) {
                        imageId = R.drawable.gifting_send_gift_button;
                    }
                    else {
                        imageId = R.drawable.gifting_send_gift_button_disabled;
                    }
                    neighborGiftingButton.setImageResource(imageId);
                }
                hidden = false;
            }
        }
        neighborGiftingButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Cache shared by updateNeighborGiftingButton, isForeignProfileNeighbor and
     * giftingButtonTapped. The flags are also saved and restored with the game states.
     */
    protected boolean cachedIsForeignPlayerANeighbor;
    protected boolean cachedCanGiftNeighbor;
    protected boolean oldCachedCanGiftNeighbor;
    protected ArrayList<StormHashMap> cachedGroupMembers;
    protected ProfileInfo cachedForeignProfileInfo;

    /**
     * Same cache refresh as updateNeighborGiftingButton, without touching the button. Either call
     * keeps the cache current for the other and for giftingButtonTapped.
     */
    protected boolean isForeignProfileNeighbor() {
        GameContext gcontext = GameContext.instance();
        if (gcontext.isCurrentBoardForeign()) {
            if (this.cachedForeignProfileInfo != gcontext.foreignProfileInfo || this.cachedGroupMembers != gcontext.groupMembers) {
                this.cachedCanGiftNeighbor = false;
                this.cachedIsForeignPlayerANeighbor = false;
                this.cachedForeignProfileInfo = gcontext.foreignProfileInfo;
                this.cachedGroupMembers = gcontext.groupMembers;

                if (this.cachedForeignProfileInfo != null && this.cachedGroupMembers != null) {
                    Iterator<StormHashMap> iter = this.cachedGroupMembers.iterator();
                    while (iter.hasNext()) {
                        StormHashMap neighborItem = iter.next();
                        if (this.cachedForeignProfileInfo.accountId == neighborItem.getInt("accountId")) {
                            this.cachedIsForeignPlayerANeighbor = true;
                            this.cachedCanGiftNeighbor = neighborItem.getBoolean("canSendGift");
                            break;
                        }
                    }
                }
            }

            return this.cachedIsForeignPlayerANeighbor;
        }
        return false;
    }

    /**
     * Works from the cache. A neighbor who can still receive a gift opens the gift page with their
     * account id, an empty return page and a slide-in-to-right close. Otherwise a dialog names
     * them and says a gift was already sent.
     */
    protected void giftingButtonTapped() {
        if (AppBase.hasLoaded) {
            if (this.cachedIsForeignPlayerANeighbor) {
                if (this.cachedCanGiftNeighbor) {
                    CallCenter.set("GiftActivity", "recipientAccountId", this.cachedForeignProfileInfo.accountId);
                    CallCenter.set("GiftActivity", "onClosePageName", "");
                    CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);

                    Intent newActivity = CallCenter.getActivityIntent(this, "GiftActivity");
                    this.startActivity(newActivity, R.anim.slide_out_from_right, AppBase.menuSlideInSound);
                }
                else {
                    MessageDialogView dialog = MessageDialogView.getView(this, "header_failure.png", this.getString(R.string.S_GIFT_ALREADY_SENT, this.cachedForeignProfileInfo.name), "", "", "");
                    dialog.show();
                }
            }
            else {
                Log.e("Storm8", "How can this be triggered for non-neighbor??");
            }
        }
    }

    public ViewGroup getContentView() {
        return this.contentView;
    }

    public ViewGroup getDynamicInfoView() {
        return this.dynamicInfoView;
    }

    public void showTutorial() {
        if (TutorialParser.instance().isUserInTutorial() == false) {
            this.hideTutorial();
        }
        else
            if (this.tutorialView.getVisibility() != View.VISIBLE) {
                this.tutorialView.setVisibility(View.VISIBLE);
            }
    }

    public void hideTutorial() {
        this.tutorialView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike setVisitorHomeArrowHidden, this assumes the arrow exists, and it flashes the arrow
     * with 1.0 when showing it.
     */
    public void setArrowHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        if (visitorHomeArrowView.getVisibility() != visibility) {
            visitorHomeArrowView.setVisibility(visibility);
            if (!hidden) {
                TutorialParser.flashArrow(visitorHomeArrowView, 1.0f);
            }
        }
    }

    public ItemDetailsView getItemDetailsView() {
        return itemDetailsView;
    }

    public ItemModifyView getItemModifyView() {
        return itemModifyView;
    }

    /*
     * Moves the displayed value towards the actual value in steps, one step every HUD_ANIMATION_INTERVAL,
     * finishing within HUD_ANIMATION_LENGTH.
     */
    public void coinsAnimation() {
        // Get the difference between the oldCashValue and the actual cash amount.
        UserInfo userInfo = GameContext.instance().userInfo;
        // Once the shown cash matches the real cash, the timer removes itself under the
        // coinsAnimation name and the remaining time is zeroed.
        if (userInfo.cash == this.oldCashValue) {
            this.timeForCashAnimation = 0;
            GameController.instance().removeGameLoopTimerSelector("coinsAnimation");
            return;
        }

        // setup the time for animation if it's not already set.
        if (this.timeForCashAnimation <= 0) {
            this.timeForCashAnimation = HUD_ANIMATION_LENGTH;
        }

        // calculate the delta cash to animate
        long numOfIntervals = (long) Math.floor(this.timeForCashAnimation / HUD_ANIMATION_INTERVAL) + 1;
        // Integer division gives the ticks left, counting this one: with 1500 remaining that is
        // 1500 / 250 + 1 = 7, and the time then drops to 1250.
        this.timeForCashAnimation = Math.max(0, this.timeForCashAnimation - HUD_ANIMATION_INTERVAL);

        long deltaCash;
        // Gaps smaller than the tick count move one unit per tick. Larger gaps move an even share,
        // truncated toward zero, so a 1000-coin gap over 7 ticks steps by 142.
        if (Math.abs(userInfo.cash - this.oldCashValue) < numOfIntervals) {
            deltaCash = userInfo.cash > this.oldCashValue ? 1 : -1;
        }
        else {
            deltaCash = (long) Math.floor((userInfo.cash - this.oldCashValue) / numOfIntervals);
        }
        // The last tick jumps straight to the target, so the count always ends exactly on the real
        // cash.
        if (this.timeForCashAnimation == 0) {
            deltaCash = userInfo.cash - this.oldCashValue;
        }
        this.oldCashValue += deltaCash;
        // Clamps the shown value so a step never passes the real cash in either direction.
        if (deltaCash > 0 && this.oldCashValue > userInfo.cash || deltaCash < 0 && this.oldCashValue < userInfo.cash) {
            this.oldCashValue = userInfo.cash;
        }

        // actually update the cash button
        this.cashButton.setText(StringUtil.stringWithAmount(this.oldCashValue));
    }

    /**
     * Same stepping as coinsAnimation, applied to displayExperience. Its timer is removed under
     * the experienceAnimation name, and the experience button shows the stepped value.
     */
    public void experienceAnimation() {
        // Get the difference between the oldExperienceValue and the actual experience amount.
        UserInfo userInfo = GameContext.instance().userInfo;
        if (userInfo.displayExperience == oldExperienceValue) {
            this.timeForExpAnimation = 0;
            GameController.instance().removeGameLoopTimerSelector("experienceAnimation");
            return;
        }

        // setup the time for animation if it's not already set.
        if (this.timeForExpAnimation <= 0) {
            timeForExpAnimation = HUD_ANIMATION_LENGTH;
        }

        // calculate the delta experience to animate.
        long numOfIntervals = (long) Math.floor(this.timeForExpAnimation / HUD_ANIMATION_INTERVAL) + 1;
        this.timeForExpAnimation = Math.max(0, this.timeForExpAnimation - HUD_ANIMATION_INTERVAL);
        long deltaExp;
        if (Math.abs(userInfo.displayExperience - this.oldExperienceValue) < numOfIntervals) {
            deltaExp = userInfo.displayExperience > this.oldExperienceValue ? 1 : -1;
        }
        else {
            deltaExp = (long) Math.floor((userInfo.displayExperience - this.oldExperienceValue) / numOfIntervals);
        }
        if (this.timeForExpAnimation == 0) {
            deltaExp = userInfo.displayExperience - this.oldExperienceValue;
        }
        this.oldExperienceValue += deltaExp;
        if (deltaExp > 0 && this.oldExperienceValue > userInfo.displayExperience || deltaExp < 0 && this.oldExperienceValue < userInfo.displayExperience) {
            this.oldExperienceValue = userInfo.displayExperience;
        }

        // actually update the experience button
        this.experienceButton.setText(StringUtil.stringWithAmount(this.oldExperienceValue));
    }

    public boolean getMarketTabMode() {
        return this.marketTabMode;
    }

    /**
     * Enters move mode 10 and hides the header, social, offer, camera, MisaVik, quest and
     * navigation views. The flag is set before the board cells, the collection target and the
     * expansion view are refreshed.
     */
    public void setMarketTabMode() {

        this.setMode(10);
        topHeaderView.setVisibility(View.INVISIBLE);
        hideSocialButton();
        hideHudButton();

        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }

        showMisaVikButton(false);
        if (misaVikContentView!=null) {
            misaVikContentView.setVisibility(View.INVISIBLE);
        }
        showQuestView(false);

        if (navigationView != null) {
            navigationView.setVisibility(View.INVISIBLE);
        }

        marketTabMode = true;
        BoardManager.instance().refreshAllCells();

        InteractiveReward.instance().interactiveRewardDriveStar().updateCollectionTarget();
        OnBoardExpansion.instance().refreshView();
    }
    
    /**
     * Reapplies the hidden HUD of market tab mode without changing the mode or refreshing the
     * board.
     */
    public void refreshMarketTabMode() {
      topHeaderView.setVisibility(View.INVISIBLE);
      hideSocialButton();
      hideHudButton();

      if (cameraButton != null) {
          cameraButton.setVisibility(View.INVISIBLE);
      }

      showMisaVikButton(false);
      if (navigationView != null) {
          navigationView.setVisibility(View.INVISIBLE);
      }
      showQuestView(false);

      marketTabMode = true;
    }    

    public boolean isMarketTabMode() {
        return marketTabMode;
    }

    /**
     * Undoes setMarketTabMode: it returns to mode 0, brings back the header and buttons, clears
     * the flag, refreshes the board and restores the Home state, then releases cached images. The
     * camera keeps its tutorial check through displayStateShowCamera.
     */
    public void hideMarketTabMode() {
       
        this.setNoneMode();
        topHeaderView.setVisibility(View.VISIBLE);
        showSocialButton();
        showHudButton();

        displayStateShowCamera();


        showMisaVikButton(true);
        showQuestView(true);

        if (navigationView != null) {
            navigationView.setVisibility(View.VISIBLE);
        }
        marketTabMode = false;
        refresh();
        BoardManager.instance().refreshAllCells();
        TutorialParser.instance().marketClosedNoSelection();

        this.setDisplayState(GameDisplayState.Home);

        InteractiveReward.instance().interactiveRewardDriveStar().updateCollectionTarget();
        OnBoardExpansion.instance().refreshView();
        ImageUtil.instance().releaseImages();
    }
    
    public void minimizeMarketTabs() {
        
    }
    

 
    
    public boolean marketTabVisible() {        return false;    }

    /**
     * The scene is marked dirty only on an actual change, so repeated calls with the same value
     * cause no redraw work.
     */
    public void setPlacingGroundTile(boolean value) {
        if (placingGroundTile == value) {
            return;
        }
        placingGroundTile = value;
        DriveEngine.currentScene.dirtyScene();
    }

    public boolean isPlacingGroundTile() {
        return placingGroundTile;
    }

    public void setPlacingWallItems(boolean value) {
        if (placingWallItems == value) {
            return;
        }
        placingWallItems = value;
        DriveEngine.currentScene.dirtyScene();
    }

    public boolean isPlacingWallItems() {
        return placingWallItems;
    }

    public void misaVikButtonTapped(View view) {
        misaVikView.setVisibility(View.VISIBLE);
    }
    
    /*
     * Starts an app, given an android package name
     */
    public void startGameApp(String packageName) {
        try {
            Intent intent = CallCenter.getGameAppIntent(this, packageName);
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe) {
        }

        if (misaVikView != null) {
            misaVikView.setVisibility(View.GONE);
        }
    }

    /**
     * After initialization, keys the game input handler can consume are queued for it and reported
     * as handled. Everything else goes through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (initialized && GameInputHandler.instance().canConsume(event)) {
            GameInputHandler.instance().enqueueInput(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Baseline for every setDisplayState call. It hides the visitor, friend, karma, comment, home,
     * notice, camera and storage views and turns off MisaVik and quests. friendMenuView,
     * visitorHeader and noticeButton must exist.
     */
    protected void displayStateHideAll() {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.INVISIBLE);
        }
        friendMenuView.setVisibility(View.INVISIBLE);
        if (karmaView != null) {
            karmaView.setVisibility(View.INVISIBLE);
        }
        if (commentButton != null) {
            commentButton.setVisibility(View.INVISIBLE);
        }
        visitorHeader.setVisibility(View.INVISIBLE);
        if (visitorHomeButton != null) {
            visitorHomeButton.setVisibility(View.INVISIBLE);
        }
        displayStateHideHome();
        noticeButton.setVisibility(View.INVISIBLE);
        if (cameraButton != null) {
            cameraButton.setVisibility(View.INVISIBLE);
        }
        if (storageItemImageView != null) {
            storageItemImageView.setVisibility(View.INVISIBLE);
        }
        showMisaVikButton(false);
        showQuestView(false);
    }

    /**
     * Fills the visitor header from the foreign profile when one is present. The karma bar shows
     * the player's own karma amount, not the visited player's.
     */
    protected void displayStateShowFriendMenu() {
        if (mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
        showSocialButton();
        friendMenuView.setVisibility(View.VISIBLE);
        if (karmaView != null) {
            karmaView.setVisibility(View.VISIBLE);
        }
        if (commentButton != null) {
            if (TutorialParser.instance().isUserInTutorial()) {
                commentButton.setVisibility(View.INVISIBLE);
            }
            else {
                commentButton.setVisibility(View.VISIBLE);
            }
        }
        visitorHeader.setVisibility(View.VISIBLE);
        if (visitorHomeButton != null) {
            // The tutorial decides whether the visitor home button may show.
            if (TutorialParser.instance().homeButtonAllowed()) {
                visitorHomeButton.setVisibility(View.VISIBLE);
            }
            else {
                visitorHomeButton.setVisibility(View.INVISIBLE);
            }
        }
        GameContext gcontext = GameContext.instance();
        ProfileInfo foreignProfileInfo = gcontext.foreignProfileInfo;
        if (foreignProfileInfo != null) {
            visitorNameLabel.setText(foreignProfileInfo.name);
            visitorLevelLabel.setText(String.valueOf(foreignProfileInfo.level));
            updateWateringLabel(foreignProfileInfo.water);
        }
        updateKarmaBar(gcontext.userInfo.karmaAmount);
    }

    /**
     * Same view changes and thumbnail source as showMarketItemButton.
     */
    protected void displayStateShowMarketItemButton() {
        showActionModeMenu(0);
        if (marketMenuItemImageView != null) {
            marketMenuItemImageView.setVisibility(View.VISIBLE);
        }
        exitMarketModeButton.setVisibility(View.VISIBLE);
        if (modeActionButton != null) {
            modeActionButton.setEnabled(true);
        }
        Item currentItem = Item.loadById(this.getCurrentItemId());
        if (marketMenuItemImageView != null) {
            String url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(currentItem.imagePath);
            marketMenuItemImageView.setImageUrl(url);
        }
    }

    /**
     * Outside the tutorial the main menu button follows the home views; during the tutorial its
     * visibility is left unchanged.
     */
    protected void displayStateShowHome() {
        topHeaderView.setVisibility(View.VISIBLE);
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.VISIBLE);
        }
        showSocialButton();
        if (!TutorialParser.instance().isUserInTutorial() && mainMenuButton != null) {
            mainMenuButton.setVisibility(View.VISIBLE);
        }
    }

    protected void displayStateHideHome() {
        topHeaderView.setVisibility(View.INVISIBLE);
        if (toolMenuView != null) {
            toolMenuView.setVisibility(View.INVISIBLE);
        }
        hideSocialButton();
        if (!TutorialParser.instance().isUserInTutorial() && mainMenuButton != null) {
            mainMenuButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void displayStateShowCamera() {
        if (cameraButton != null) {
            cameraButton.setVisibility(TutorialParser.instance().isUserInTutorial() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Shows the thumbnail of the item from getCurrentItemId, or hides the button when that item
     * cannot be loaded.
     */
    protected void displayStateShowStorageItemButton() {
        if (storageItemImageView != null) {
            Item currentItem = Item.loadById(this.getCurrentItemId());
            if (currentItem != null) {
                storageItemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(currentItem.imagePath));
                storageItemImageView.setVisibility(View.VISIBLE);
            }
            else {
                storageItemImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void displayStateHideStorageItemButton() {
        if (storageItemImageView != null) {
            storageItemImageView.setVisibility(View.INVISIBLE);
        }
    }

    public GameDisplayState displayState() {
        return displayState;
    }

    /**
     * The new state is stored before any view changes, so updateNoticeButton, called for Home,
     * already sees it. Foreign also closes the tool, edit and action menus and shows the MisaVik
     * button even during the tutorial.
     */
    public void setDisplayState(GameDisplayState state) {
        displayState = state;
        displayStateHideAll();
        switch (displayState) {
            case Home:
                displayStateShowHome();
                displayStateShowCamera();
                updateNoticeButton();
                showMisaVikButton(!TutorialParser.instance().isUserInTutorial());
                showQuestView(true);
                break;
            case Foreign:
                displayStateShowFriendMenu();
                displayStateShowCamera();
                hideToolMenu();
                hideEditMenu();
                hideActionModeMenu();
                showQuestView(false);
                showMisaVikButton(true);
                break;
            case Digging:
                showMisaVikButton(true);
                showQuestView(true);
                break;
            default:
                break;
        }
    }

    /**
     * A cell under construction opens the construction page, with the cell and the return
     * animations left in CallCenter. The mode resets to 0 and true is returned; any other cell
     * returns false and nothing changes.
     */
    public boolean showConstructableActionsIfNeeded(Cell cell) {
        if (cell != null && cell.isUnderConstruction()) {
            CallCenter.set("ConstructableActivity", "cell", cell);
            CallCenter.set("ConstructableActivity", "onClosePageName", "GameActivity");
            CallCenter.set("ConstructableActivity", "onCloseEnterAnimation", R.anim.slide_out_from_right);
            CallCenter.set("ConstructableActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
            AppBase.jumpToPage("ConstructableActivity", R.anim.slide_out_from_right, R.anim.slide_in_to_right, AppBase.menuSlideOutSound);
            setMode(0);
            return true;
        }
        return false;
    }

    /**
     * A cell still being built shows the fertilize building dialog, resets to mode 0 and returns
     * true.
     */
    public boolean showBuildActionsIfNeeded(Cell cell) {
        if (cell != null && cell.isBeingBuilt()) {
            FertilizeBuildingDialogView.getViewWithCell(this, cell).show();
            setMode(0);
            return true;
        }
        return false;
    }

    public void updateMarketTabView() {
    }

    protected void customQuestProgressUpdate(QuestTask task) {}

    protected void customQuestCompleteUpdate(Quest quest) {}

    /**
     * Stops the flashing animation as well as hiding the arrow.
     */
    protected void hideQuestArrow(View arrowImageView) {
        if(arrowImageView != null) {
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.INVISIBLE);
        }
    }

    public void animateQuestArrow(View arrowImageView, int count) {
        TutorialParser.flashArrow(arrowImageView, count, true);
    }

    /**
     * With the questArrowDismiss feature, the arrow flashes with a count of 20 and a one-shot game
     * loop timer hides it after NEW_QUEST_ARROW_SHOWING_PERIOD. Without the feature it flashes
     * with a count of 100 and stays.
     */
    public void showNewQuestArrow(ImageView arrowImageView) {
        arrowImageView.setImageResource(ResourceHelper.getDrawable("new_quest_arrow"));
        arrowImageView.setVisibility(View.VISIBLE);

        if (GameController.instance().checkFeature("questArrowDismiss")) {
            animateQuestArrow(arrowImageView, 20);
            GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameActivityBase.hideQuestArrow()", new Runnable() {
                @Override
                public void run() {
                    hideQuestArrow(arrowImageView);
                }
            }, NEW_QUEST_ARROW_SHOWING_PERIOD, 0.0, false));
        }
        else {
            animateQuestArrow(arrowImageView, 100);
        }
    }

    /**
     * Callers that want the flash to restart hide the arrow first, as the progress notification
     * does.
     */
    public void showProgressQuestArrow(ImageView arrowImageView) {
        //only show the progress arrow if it isn't showing
        if( !arrowImageView.isShown() ) {
            arrowImageView.setImageResource(ResourceHelper.getDrawable("progress_quest_arrow"));
            arrowImageView.setVisibility(View.VISIBLE);
            animateQuestArrow(arrowImageView, 10);
        }
    }
    
    /**
     * During the tutorial, the tutorial must allow the quest button or the view stays hidden.
     * Buttons are refreshed only on a change from hidden to shown, and forceQuestViewHidden
     * records the final request.
     */
    public void showQuestView(boolean flag) {
        if (questView != null) {
            if (TutorialParser.instance().isUserInTutorial() && !TutorialParser.instance().questButtonAllowed()) {
                flag = false;
            }
            
            boolean wasItShown = (questView.getVisibility() == View.VISIBLE);
            
            if (flag) {
                questView.setVisibility(View.VISIBLE);
            }
            else {
                questView.setVisibility(View.INVISIBLE);
            }
            
            forceQuestViewHidden = !flag;

            if( !wasItShown && flag) {
                refreshQuestButtons();
            }
        }
    }

    public void showTutorialQuestArrow() {
        if (tutorialQuestArrow != null) {
            tutorialQuestArrow.setVisibility(View.VISIBLE);
            TutorialParser.flashArrow(tutorialQuestArrow, 11.0f);
        }
    }

    public void hideTutorialQuestArrow() {
        if (tutorialQuestArrow != null) {
            tutorialQuestArrow.setVisibility(View.GONE);
        }
    }
    
    private static void refreshQuestButton(S8ImageButton button, Quest quest) {
        button.setVisibility(View.INVISIBLE);
        button.setTag(null);
    }
    
    /**
     * Hook for subclasses. Returning true keeps the quest view hidden outside the tutorial.
     */
    protected boolean hideQuestInCurrentMode() { return false; }
    
    /**
     * The view shows when at least one current quest is both shown by QuestMenuActivity and not
     * hidden; during the tutorial it shows whenever the tutorial allows quest buttons. Quests with
     * an external priority other than -1 that are neither expired nor hidden are sorted by that
     * priority and walked against the quest buttons by position.
     */
    public void refreshQuestButtons() {
        if (questView != null) {
            if (TutorialParser.instance().questButtonAllowed() && !forceQuestViewHidden) {
                boolean questButtonViewHidden = true;
                HashSet<Quest> quests=null;
                if (TutorialParser.instance().isUserInTutorial()) {
                    questButtonViewHidden = !TutorialParser.instance().questButtonAllowed();
                }
                else {
                    // Outside the tutorial, a refresh of the current quests is requested before
                    // they are read.
                    QuestManager.instance().requestRefreshingCurrentQuests();
                    quests = QuestManager.instance().currentQuests();
                    if (!hideQuestInCurrentMode() && (quests!=null)) {
                        for (Quest quest : quests) {
                            if (QuestMenuActivity.isShownQuest(quest) && !quest.isHidden()) {
                                questButtonViewHidden = false;
                                break;
                            }
                        }
                    }
                }
                if (questButtonViewHidden) {
                    questView.setVisibility(View.INVISIBLE);
                }
                else {
                    questView.setVisibility(View.VISIBLE);
                }
                if (!questButtonViewHidden) {
                    ArrayList<Quest> externalQuests = new ArrayList<Quest>();
                    if (quests!=null) {
                        for (Quest quest : quests) {
                            if ((quest.externalPriority!=-1) && !quest.isExpired() && !quest.isHidden()) {
                                externalQuests.add(quest);
                            }
                        }
                    }
                    Collections.sort(externalQuests, Quest.ExternalPriorityComparator.instance);
                    ArrayList<S8ImageButton> buttons = externalQuestButtons;
                    
                    // Now refresh the button tags
                    int ii;
                    // Pairs quests and buttons by position, and the shorter list ends the pairing.
                    // Buttons past the quest count are passed null afterwards.
                    for (ii=0; ii<externalQuests.size() && ii<buttons.size(); ++ii) {
                        Quest quest = externalQuests.get(ii);
                        S8ImageButton button = buttons.get(ii);
                        refreshQuestButton(button, quest);
                    }
                    
                    for (int jj=externalQuests.size(); jj<buttons.size(); ++jj) {
                        S8ImageButton button = buttons.get(jj);
                        refreshQuestButton(button, null);
                    }
                }
            }
            else {
                questView.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Works only in the new move mode. It cancels the cursor's move, then runs the same cleanup as
     * a finished move.
     */
    public void cancelMove() {
        ConfigManager cm = ConfigManager.instance();
        if (cm.boolValue("NEW_ITEM_MOVE_MODE") == true) {
            Cursor.instance().cancelMovingCell();
            doneWithMovingItem();
        }
    }

    /**
     * Mode 9 returns to mode 10. Mode 6 resets the item to 2 and leaves edit mode, and other modes
     * stay as they are. The moving flag and the cursor attachment are cleared afterwards.
     */
    public void doneWithMovingItem() {
        ConfigManager cm = ConfigManager.instance();
        if (cm.boolValue("NEW_ITEM_MOVE_MODE") == true) {
            if (this.mode == 9) {
                this.setMode(10);
            } else if (this.mode == 6) {
                this.setCurrentItemId(2);
                this.exitEditMode(null);
            }
            this.setMovingItem(false);
            Cursor.instance().setAttachedCell(null);
        }
    }

    public void confirmMove(Cell cell) {
    }

    public boolean shouldStopInputAfterRewards() {
        return false;
    }

    /**
     * Cell status is hidden in modes 10, 8, 6 and 9, and while the current activity is
     * ScreenShotActivity.
     */
    public boolean shouldShowCellStatus() {
        return (this.mode != 10) && (this.mode != 8) && (this.mode != 6) && (this.mode != 9) && !(RootAppBase.instance().currentActivity() instanceof ScreenShotActivity);
    }

    /**
     * Scores a candidate from 0 to 3. It earns one point for fitting on the board, a second if the
     * cell can be added there, and a third if the cell on the far side of the original point holds
     * the same item. Each point needs the one before it.
     */
    private int evaluatePoint(Vertex point, Vertex oppositePoint, Item item) {
        int score = 0;

        if (Board.currentBoard().isOnBoard(point, item)) {
            score++;
            if (BoardManager.instance().canAddCell(point, item.id)) {
                score++;

                Cell oppositeCell = Board.currentBoard().getCell(oppositePoint);
                if (oppositeCell != null) {
                    if (oppositeCell.itemId == item.id) {
                        score++;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Looks one item size away in each direction, where size is width or height divided by 120, so
     * a 240-wide item gives candidates 2.0 to the left and right. Left wins ties. Otherwise the
     * first of right, down and up with the top score is taken, so scores of left 1, right 3, down
     * 3 and up 0 pick right.
     */
    private Vertex recommendedNearPoint(Vertex point) {
        Item item = Item.loadById(this.getCurrentItemId());

        float itemWidth = item.width / 120.0f;
        float itemHeight = item.height / 120.0f;

        Vertex right = Vertex.make(point.x + itemWidth, point.y, point.z);
        Vertex down = Vertex.make(point.x, point.y, point.z + itemHeight);
        Vertex left = Vertex.make(point.x - itemWidth, point.y, point.z);
        Vertex up = Vertex.make(point.x, point.y, point.z - itemHeight);

        int leftScore = evaluatePoint(left, right, item);
        int rightScore = evaluatePoint(right, left, item);
        int downScore = evaluatePoint(down, up, item);
        int upScore = evaluatePoint(up, down, item);

        Vertex result = left;
        if (leftScore < rightScore || leftScore < downScore || leftScore < upScore) {
            if (rightScore >= leftScore && rightScore >= downScore && rightScore >= upScore) {
                result = right;
            }
            else
                if (downScore >= leftScore && downScore >= rightScore && downScore >= upScore) {
                    result = down;
                }
                else {
                    result = up;
                }
        }

        return result;
    }

        /**
         * Places the current item next to the given point, on the neighbouring spot that scores best.
         */
        public void placeItemInWorldWithGameModeNearPoint(int mode, Vertex near) {
            Vertex point = recommendedNearPoint(near);
    
            placeItemInWorldWithGameMode(mode, point);
        }
    
        /**
         * Places the current item at the center of the screen with the given info text.
         */
        public void placeItemInWorldWithGameMode(int mode, String info) {
            // The screen centre is projected into the world and snapped to the grid before
            // placing.
            CGPoint screenPoint = ScreenMetrics.center();
            Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
            point.snapToGrid();
            placeItemInWorldWithGameMode(mode, point, info);
        }
    
        /**
         * Places the current item at the center of the screen.
         */
        public void placeItemInWorldWithGameMode(int mode) {
            placeItemInWorldWithGameMode(mode, "");
        }
    
        /**
         * Places the current item at the given point.
         */
        public void placeItemInWorldWithGameMode(int mode, Vertex point) {
            placeItemInWorldWithGameMode(mode, point, "");
        }
        /**
         * The type of item is set in currentItemId.
         */
        public void placeItemInWorldWithGameMode(int mode, Vertex point, String info) {
            // setMode runs first because it clears the cursor attachment, and the phantom cell is
            // attached after it. setMovingItem(true) only takes effect because the cursor now
            // holds a cell.
            setMode(mode);
    
            Cell cell = Cell.cellSnappedToGrid(point, currentItemId);
            cell.phantom = true;
    
            Cursor.instance().setAllowedOutside(true);
    
            Cursor.instance().setAttachedCell(cell);
    
            // The move panel from config is optional. When present, it receives the attached cell
            // and the info text and is shown.
            ConfigManager.ItemMoveViewProtocol itemMoveView = (ConfigManager.ItemMoveViewProtocol) ConfigManager.instance().getValue("ItemMoveView");
            if (itemMoveView != null) {
                itemMoveView.update(Cursor.instance().getAttachedCell(), info);
                itemMoveView.show();
            }
    
            this.setMovingItem(true);
        }
    
        /**
         * Stored items are keyed by the item id as a string. A missing entry or a zero count means
         * the gift cannot be used.
         */
        public boolean canUseGift(int giftItemId) {
            UserItem giftItem = GameContext.instance().storedItems().get(String.valueOf(giftItemId));
    
            return (giftItem != null && giftItem.count > 0);
        }

        /**
         * Hides every view, then fills them in order, one image each, so the images must not
         * outnumber the views. With four views and two images, only the first two show.
         */
        public void populateImageViewSequence(ArrayList<ImageView> imageViewArray, List<Integer> images) {
            // Hide all image views first
            for (ImageView view : imageViewArray) {
                view.setVisibility(View.INVISIBLE);
            }
    
            // Show and populate the image views in sequence
            int imageIndex = 0;
            for (Integer image : images) {
                ImageView imageView = imageViewArray.get(imageIndex);
                imageView.setImageResource(image);
                imageView.setVisibility(View.VISIBLE);
                imageIndex++;
            }
        }

        public void exitMoveMode() {
    
        }

    public void placeCitizenToCell(Cell cell) { }

    /**
     * Computed once, keyed on cashRewardPosition still being unset, from the views' window
     * locations. A view missing from the layout gives a default point.
     */
    protected void initRewardPositions() {
        if (cashRewardPosition==null) {
            this.cashRewardPosition = calculateRewardPosition(this.cashButton);
            this.expRewardPosition =  calculateRewardPosition(this.experienceButton);
            this.karmaRewardPosition = calculateRewardPosition(this.karmaView);
            this.foodRewardPosition = calculateRewardPosition(this.foodLabel);
            this.itemRewardPosition = calculateRewardPosition(this.mainMenuButton);
        }
    }
	
    /**
     * Uses a square the size of the view's height, anchored at its left edge. A view at (100, 20)
     * that is 120 wide and 40 tall gives the centre (120, 40).
     */
    protected CGPoint calculateRewardPosition(View view) {

        CGPoint result;
        if (view==null) { result = new CGPoint(); } 
        else {
            int[] location = new int[2];
            view.getLocationInWindow(location);

            Rect r = new Rect(location[0], location[1], view.getMeasuredWidth(), view.getMeasuredHeight());

            // Use a square area because some views are wider than tall
            r.width = r.height;
            result = new CGPoint(r.x+r.width/2.0f, r.y+r.height/2.0f);
        }
        return result;
    }

    /**
     * On foreign boards the cash, experience, food and collection positions all point at the karma
     * view. The item and karma positions never switch.
     */
    public CGPoint cashRewardPosition() {
        initRewardPositions();
        GameContext gcontext = GameContext.instance();
        return (gcontext.isCurrentBoardForeign()) ? karmaRewardPosition : cashRewardPosition;
    }

    public Size cashRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint expRewardPosition() {
        initRewardPositions();
        GameContext gcontext = GameContext.instance();
        return (gcontext.isCurrentBoardForeign()) ? karmaRewardPosition : expRewardPosition;
    }

    public Size expRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint foodRewardPosition() {
        initRewardPositions();

        GameContext gcontext = GameContext.instance();
        return (gcontext.isCurrentBoardForeign()) ? karmaRewardPosition : foodRewardPosition;
    }

    public Size foodRewardSize() {  return new Size(0.45f, 0.45f); }

    /**
     * Delegates to cashRewardPosition, which applies the same foreign board rule.
     */
    public CGPoint collectionRewardPosition() {
        initRewardPositions();
        GameContext gcontext = GameContext.instance();
        return (gcontext.isCurrentBoardForeign()) ? karmaRewardPosition : cashRewardPosition();
    }

    public Size collectionRewardSize() {
        return cashRewardSize();
    }

    public CGPoint karmaRewardPosition() {
        initRewardPositions();
        return karmaRewardPosition;
    }

    public Size karmaRewardSize() {
        return new Size(0.45f, 0.45f);
    }

    public CGPoint itemRewardPosition() {
        initRewardPositions();
        return itemRewardPosition;
    }

    public Size itemRewardSize() {
        return new Size(1.0f, 0.5f);
    }



    public void refreshMarketTabView() {
    }

    protected String currentHint;

    public void setCurrentHint(String newHint) {
        currentHint = newHint;
    }

    public String currentHint() {
        return currentHint;
    }



    /**
     * True in modes 10, 8, 6, 23, 9 and 25, and in market tab mode.
     */
    public boolean inMovingEditingMode() {
        return (mode == 10) || (mode == 8) || (mode == 6) || (mode == 23) || (mode == 9)
        || (mode == 25) || marketTabMode;
    }

    public void setUserAvatar(String avatar) {
        setUserAvatar(avatar, false);
    }

    public void receivedSetUserAvatar(StormHashMap callResult) {
        ViewUtil.setProcessing(false);
        GameController.instance().updatePlayerAvatar();
        TutorialParser.instance().userAvatarSet();
    }

    /**
     * With apiCall, the server request runs under the processing overlay, and the player and
     * tutorial are updated in receivedSetUserAvatar once it returns. Otherwise the change is
     * queued as a change event stamped with the game time and applied locally at once.
     */
    public void setUserAvatar(String avatar, boolean apiCall) {
        if( apiCall ) {
            ViewUtil.setProcessing(true);
            StormApi instance = StormApi.instance();
            instance.setUserAvatar(avatar, new StormApiRequestDelegate() {
                @Override
                public void apiCalledWithResult(StormHashMap callResult) { receivedSetUserAvatar(callResult); }
            });
        }
        else {
            GameContext gc = GameContext.instance();
            ChangeEvent.SetAvatar action = new ChangeEvent.SetAvatar();
            action.time = gc.now();
            action.avatar = avatar;
            gc.addChangeEvent(action);
            UserInfo userInfo = gc.userInfo;
            userInfo.avatar = avatar;
            GameController.instance().updatePlayerAvatar();
            TutorialParser.instance().userAvatarSet();

        }
    }

    /**
     * The tutorial quest arrow is stopped and removed and the manager arrow hidden before the
     * quest menu opens.
     */
    protected void questManagerButtonTapped() {
        // hide any arrows (cancel their animations)
        if (tutorialQuestArrow != null) {
            tutorialQuestArrow.clearAnimation();
            tutorialQuestArrow.setVisibility(View.GONE);
        }

        if (questManagerArrowImageView != null) {
            questManagerArrowImageView.setVisibility(View.INVISIBLE);
        }

        Intent newQuestMenuActivity = CallCenter.getActivityIntent(this, "QuestMenuActivity");
        this.startActivity(newQuestMenuActivity, R.anim.slide_right, AppBase.menuSlideOutSound);
    }

    /**
     * The button's tag holds the quest id as an Integer. The arrow at the same position as the
     * tapped button is hidden. The quest page then opens with the quest passed through CallCenter,
     * unless the quest is new and has an intro view.
     */
    protected void externalQuestButtonTapped(View sender) {
        int questId = (Integer) sender.getTag();

        Quest quest = Quest.loadById(questId);

        if (quest != null) {
            // hide the arrow for this quest button
            ArrayList<S8ImageButton> buttons = externalQuestButtons;
            ArrayList<ImageView> arrows = externalQuestArrowImageViews;
            for (int ii=0; ii<buttons.size() && ii<arrows.size(); ++ii) {
                if (buttons.get(ii) == sender) {
                    arrows.get(ii).setVisibility(View.INVISIBLE);
                }
            }

            if (!quest.isNew() || quest.introView == null) {
                CallCenter.set("QuestPartActivity", "quest", quest);
                AppBase.jumpToPage("QuestPartActivity", R.anim.slide_right, 0, 0);
            }

        }
    }

    /**
     * Shows at most one intro per tick, and only when nothing competes: no dialog timer, no
     * overlay, the game activity in front, no internal transition and mode 0. An empty queue stops
     * the timer. A quest that is no longer new is dropped without a dialog.
     */
    private void showQuestIntroNotice() {
        if (AppBase.instance().dialogTimer == null &&
                !ViewUtil.showingOverlay() &&
                (AppBase.instance().currentActivity() == CallCenter.getGameActivity()) &&
                !S8ActivityBase.isInternalActivityTransition() &&
                (CallCenter.getGameActivity().mode == 0)) {

            Quest quest = questsToAlertQueue.poll();
            if (quest == null) {
                cancelQuestTimer();
            }
            else
                // The player may have opened the quest in the meantime, so check it is still new.
                if (quest.isNew()) {
                    // The dialog flips in with the flip_show animation and is displayed directly.
                    QuestAlertDialogView dialog = new QuestAlertDialogView(this, quest);
                    dialog.startAnimation(AnimationUtils.loadAnimation(this, ResourceHelper.getAnim("flip_show")));
                    dialog.display();
                }
        }
    }

    /**
     * Keeps at most one timer. It first fires after 2000 ms and then every 2000 ms on the timer's
     * own thread, so each tick moves to the UI thread before it touches views.
     */
    private void startQuestTimer() {
        if (questTimer == null) {
            questTimer = new Timer();
            questTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    RootAppBase.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showQuestIntroNotice();
                        }
                    });
                }
            }, 2000, 2000);
        }
    }

    private void cancelQuestTimer() {
        if (questTimer != null) {
            questTimer.cancel();
            questTimer = null;
        }
    }

    @Override
    public void questManagerNotification(QuestManager.Notification notification) {
        // Quest buttons are refreshed first, so their tags match the current quests before arrows
        // are matched to them by quest id.
        this.refreshQuestButtons();
        if( notification.name().equals("progressedQuestTasks")) {
            boolean showProgressArrow = false;
            // Custom quests get the subclass hook. Each matching quest button's arrow is reset and
            // flashed, and the manager arrow flashes when any task belongs to a quest the menu
            // shows.
            ArrayList<QuestTask> questTasks = (ArrayList<QuestTask>) notification.info().getArray("progressedQuestTasks");
            for( QuestTask questTask : questTasks) {
                if( questTask.quest().customType != Quest.CustomType.None ) {
                    this.customQuestProgressUpdate(questTask);
                }
                if( !showProgressArrow && QuestMenuActivity.isShownQuest(questTask.quest()) ) {
                    showProgressArrow = true;
                }
                // Show an arrow for the button of each task's quest if needed.
                ArrayList<S8ImageButton> buttons = externalQuestButtons;
                ArrayList<ImageView> arrows = externalQuestArrowImageViews;
                for (int ii=0; ii<buttons.size() && ii<arrows.size(); ++ii) {
                    if (Integer.valueOf(questTask.questId).equals(buttons.get(ii).getTag())) {
                        //Hide the progress arrow, so show progress will resume it.
                        arrows.get(ii).setVisibility(View.INVISIBLE);
                        this.showProgressQuestArrow(arrows.get(ii));
                    }
                }
            }
            if( showProgressArrow ) {
                this.showProgressQuestArrow(questManagerArrowImageView);
            }
        }
        else if( notification.name().equals("unstartedQuests")) {
            //All of the unstarted quests
            boolean showNewArrow = false;
            ArrayList<Quest> newQuests = (ArrayList<Quest>) notification.info().getArray("unstartedQuests");
            for( Quest quest : newQuests) {
                if( QuestMenuActivity.isShownQuest(quest) ) {
                    // Mandatory intros close an open quest page. The quest is then queued once by
                    // id, and the two-second timer that shows it is started.
                    if ((quest.introView != null) && quest.introView.getBoolean("mandatory") && quest.isNew() && !quest.isHidden()) {
                        S8ActivityBase activity = RootAppBase.instance().currentActivity();
                        if (activity instanceof QuestPartActivity) {
                            RootAppBase.instance().previousActivity();
                        }

                        boolean isQuestQueued = false;
                        // A linear scan of the queue by quest id keeps each quest queued at most
                        // once.
                        for (Quest dialogQuest : questsToAlertQueue) {
                            if (dialogQuest.questId == quest.questId) {
                                isQuestQueued = true;
                                break;
                            }
                        }

                        if (!isQuestQueued) {
                            questsToAlertQueue.add(quest);
                            startQuestTimer();
                        }
                    }
                    // The manager arrow uses the new-quest style when any shown quest is still
                    // new.
                    if( !showNewArrow ) {
                        showNewArrow = quest.isNew();
                    }
                    ArrayList<S8ImageButton> buttons = externalQuestButtons;
                    ArrayList<ImageView> arrows = externalQuestArrowImageViews;
                    for (int ii=0; ii<buttons.size() && ii<arrows.size(); ++ii) {
                        if (Integer.valueOf(quest.questId).equals(buttons.get(ii).getTag())) {
                            this.showNewQuestArrow(arrows.get(ii));
                        }
                    }
                }
            }
            
            if( showNewArrow ) {
                this.showNewQuestArrow(questManagerArrowImageView);
            }
        }
        else if( notification.name().equals("completedQuests")) {
            // Each completed quest that the menu shows gets a completion dialog, built on the
            // activity beneath any open quest page.
            ArrayList<Quest> completedQuests = (ArrayList<Quest>) notification.info().getArray("completedQuests");
            for( Quest quest : completedQuests) {
                if( quest.customType != Quest.CustomType.None ) {
                    this.customQuestCompleteUpdate(quest);
                }
                
                if( QuestMenuActivity.isShownQuest(quest) ) {
                    ArrayList<Object> mandatoryNotices = GameContext.instance().mandatoryNotices;
                    if( mandatoryNotices == null ) {
                        mandatoryNotices = new ArrayList<Object>();
                    }

                    // Put the completion dialog over the activity below the quest page.
                    S8ActivityBase activity = RootAppBase.instance().currentActivity();
                    if (activity instanceof QuestPartActivity) {
                        activity = RootAppBase.instance().previousActivity();
                    }

                    QuestCompleteDialogView dialog = new QuestCompleteDialogView(activity, quest);
                    dialog.startAnimation(AnimationUtils.loadAnimation(this, ResourceHelper.getAnim("flip_show")));
                    dialog.display();
                }
            }
        }
    }
}
