/*
 * Runs the per-frame game logic on top of the root controller and manages which board is shown.
 * Each update collects finished rewards, ticks music, fires and prunes the timed selectors, checks
 * for a level-up, starts a re-login or ad refresh once their configured timeouts pass, and opens
 * the message center once after loading. New server data passes through preUpdateGameData and then
 * postUpdateGameData. The second notifies listeners registered per data key and calls
 * switchToNewBoard when the current board has changed. Switching tears down the old board, clears
 * selection and avatars, and resizes the scene on the GL thread. Taps are matched to avatars or
 * citizens by casting a camera ray against their billboards.
 */
package com.belratix.dolphin.controllers;

import android.graphics.Point;

import com.belratix.app.AppConfig;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.InputHandling.GameInputHandler;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ProductInfo;
import com.belratix.base.util.StoreManager;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.FpsTracker;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleSystem;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.view.NeighborVisitBonusView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;



public class GameControllerBase extends RootGameController
{
    /**
     * Cell whose details are shown. It is set only through setSelectedCell, where the tutorial can
     * veto it. It is cleared on a board switch and when new board data arrives.
     */
    public Cell selectedCell;
    /**
     * Board currently added to the world. postUpdateGameData compares it with Board.currentBoard()
     * to decide whether to switch.
     */
    public Board displayedBoard;
    public boolean placingWallItems;
    public boolean placingGroundTile;
    /**
     * Set on each board switch from whether the shown board has an unfinished user expansion.
     */
    public boolean hasIncompleteExpansion;
    /**
     * resetAvatars clears this; nothing in this class sets it.
     */
    public boolean hostAvatarAdded;
    /**
     * Last user level seen by checkIfUserLeveledUp. A value of 0 means nothing has been recorded
     * yet, so the first check only stores the level and shows no level-up.
     */
    public int level;
    /**
     * Frames since the last board switch. switchToNewBoard resets it to 0, and
     * performTimedOutLogin waits until it reaches 300.
     */
    public long totalUpdates;
    
    private static final long REPORT_CYCLE_FOR_MEM_USAGE = 1000L;
    private static final long REPORT_CYCLE = 60*1000L;
    private long reportTimeForMemUsage = 0;    
    private long updates = 0;
    private long reportTime = 0;    
    /**
     * Becomes true once the message center check has run. It is reset after a timed-out login so
     * the check runs again after the new login.
     */
    private boolean   messageCenterShownBefore = false;    
    /**
     * At most one promotion avatar exists at a time. addAvatarToWorld creates one only when this
     * is null, and resetAvatars sends it away and nulls it.
     */
    private PromoterAvatar promoterAvatar;
    
    /**
     * Context menu item ids the tutorial leaves enabled. It is replaced through
     * setAllowedTutorialContextMenuItems so the old items get disabled first.
     */
    public List<String> allowedTutorialContextMenuItems;
    /**
     * Compared with System.currentTimeMillis() in needsPromotionAd, so it must hold a time in
     * milliseconds.
     */
    public double lastPromotionClickTime = 0;
    /**
     * Makes sure QuestManager.start runs only on the first processed login.
     */
    public Boolean questManagerStarted = false;
    /**
     * Ratio passed to the scene's minimum zoom in the constructor. Logins overwrite it from the
     * configured game context.
     */
    public float currentZoomMinRatio = 0.255f;
    public float currentZoomMaxModifier = 1.0f;
    
    /**
     * Avatars reset, refreshed and hit-tested together. The promotion avatar is kept separately
     * and added only when testing.
     */
    public ArrayList<Avatar> knownAvatars;
    /**
     * Maps a game-data key to the listeners notified when an update contains that key. Each list
     * holds a given listener at most once.
     */
    private Map<String, List<PostGameDataUpdateDelegate>> postGameDataUpdateDelegates;
    
    /**
     * Fits the scene to the allowed bounding box in grid points before applying zoom limits. The
     * min bounds modifier of 3.0 stays until resetBounds sets it to 0 at login.
     */
    protected GameControllerBase ()
    {
        super();
        DriveScene currentScene = DriveEngine.currentScene;
        Rect bounds = BoardManager.instance().allowedBoundingBox();
        BoardBase.rectConvertToGridPoint(bounds);
        currentScene.resizeToRect(bounds,false);
        currentScene.setZoomMinByRatio(currentZoomMinRatio);
        currentScene.setZoomMaxModifier(currentZoomMaxModifier);
        currentScene.setMinBoundsModifier(3.0f);
        knownAvatars = new ArrayList<Avatar>();
        postGameDataUpdateDelegates = new HashMap<String, List<PostGameDataUpdateDelegate>>();
    }
    
    /**
     * Order matters here: the base update runs first, then rewards and music, then the timed
     * selectors. After those come the level check, the login and ad timeouts, the action queue
     * view, and the one-time message center check.
     */
    public void updateGameState(double deltaTime)
    {
        super.updateGameState(deltaTime);
        
        InteractiveReward.instance().interactiveRewardDriveStar().removeCollectedRewards();
        totalUpdates++;
        
        MusicController.instance().handleFrame(deltaTime);
        
      
        // The list is locked for both passes so firing and pruning see the same contents.
        synchronized (timedSelectors)
        {
            // The count is read once, so selectors appended to the list during this loop are not
            // fired until the next frame.
            int count = timedSelectors.size();
            for (int i = 0; i < count; i++)
            {
                GameLoopTimerSelector selector = timedSelectors.get(i);
                
                if(selector != null)
                if (selector.isValid)
                    selector.fireIfReady();
            }
               
            
            // Invalid selectors are removed in a second pass through the iterator, after all
            // firing is done, so removal never shifts indexes while the first loop runs.
            Iterator<GameLoopTimerSelector> iterator;
            
            for (iterator = timedSelectors.iterator(); iterator.hasNext(); )
            {
                GameLoopTimerSelector timerSelector = iterator.next();
                
                if (!timerSelector.isValid)
                    iterator.remove();
            }
        }
        
        
        checkIfUserLeveledUp();
        GameContext context = GameContext.instance();
        AppConstants appConstants = context.appConstants;
        int loginTimeout = appConstants.loginTimeout;
        // A loginTimeout of 0 disables timed re-login. performTimedOutLogin checks the same limit
        // again along with its other conditions.
        if (loginTimeout != 0 && context.secondsSinceLastLogin() > loginTimeout) {
            if (performTimedOutLogin()) {
                messageCenterShownBefore = false;
            }
        }
        int adsTimeout = appConstants.adRefreshSeconds;
        // Any value of 0 or less disables ad refresh. The ad time is updated before the request so
        // the following frames do not fire it again.
        if (adsTimeout > 0 && context.secondsSinceLastGetAds() > adsTimeout) {
            context.updateAdsTime();
            performTimedOutAdRequest();
        }
        
        ActionQueue.instance().refreshView();

        // The flag is set before showMessageCenterAtLogin is read, so if that constant is false
        // the check is not repeated until the flag is reset.
        if (false == messageCenterShownBefore && RootAppBase.hasLoaded && !ViewUtil.isProcessingShowing())
        {
            messageCenterShownBefore = true;
            if (appConstants.showMessageCenterAtLogin)
            {
                MessageCenterActivity.fetchAll();
                if (MessageCenterActivity.hasNewMessages())
                {
                    AppBase.jumpToPage("MessageCenterViewController", 0, 0, 0);
                }
            }
        }
    }
    
    protected void gameDidResume()
    {
        super.gameDidResume();
        QuestManager.instance().getInstalledBinaryList();
    }
    
    /**
     * A login starts only when all of these hold: the timeout has passed, the network is up, the
     * home board is shown, the game activity is in front, no tutorial is running, and at least 300
     * frames have passed since the last board switch. Returns true when a login was started.
     */
    protected boolean performTimedOutLogin()
    {
        boolean didLogin = false;
        GameContext context = GameContext.instance();
        
        if (context.appConstants.loginTimeout != 0 && context.secondsSinceLastLogin() > context.appConstants.loginTimeout)
        {
            if (AppBase.isNetworkAlive && !context.isCurrentBoardForeign() && AppBase.instance().currentActivity() == CallCenter.getGameActivity() && !TutorialParser.instance().isUserInTutorial())
            {
                if (totalUpdates >= 5*60)
                {
                    // The processing overlay stays up until the login completes or, on a failed
                    // save, until receiveSaveFarmStateResponse hides it.
                    ViewUtil.setProcessing(true);
                    flushPendingStateChanges();
                    // The login time is updated right away so the next frames do not start a
                    // second login while this one is in flight.
                    GameContext.instance().updateLoginTime();
                    
                    // Pending change events are saved first, and the login follows only if that
                    // save succeeds. With nothing pending, the login starts directly.
                    if (context.hasChangeEvents())
                    {
                        StormApi.instance().applyChanges(new StormApiRequestDelegate () {

                            @Override
                            public void apiCalledWithResult(StormHashMap callResult) {
                                receiveSaveFarmStateResponse(callResult);
                            }
                        });
                    }
                    else
                    {
                        AppBase.instance().login();
                    }
                    
                    didLogin = true;
                }
            }
        }
        
        return didLogin;
    }
    
    /**
     * A success needs both a successful call and a true "success" entry. Any other result goes to
     * the app's own save handler and hides the processing overlay.
     */
    protected void receiveSaveFarmStateResponse(StormHashMap callResult)
    {
        if(StormApi.callSucceeded(callResult) && callResult != null && callResult.getBoolean("success"))
        {
            AppBase.instance().login();
        }
        else
        {
            AppBase.instance().receiveSaveFarmStateResponse(callResult);
            ViewUtil.setProcessing(false);
        }
    }
    
    /**
     * The level-up message shows only when the level rose, the new level reaches the minimum (1 in
     * the RPG story, otherwise 2), and a level was recorded before. For example, with this.level
     * at 5 and a user level of 6, it collects pending experience rewards, refreshes expansions and
     * farm size, and shows level 6.
     */
    public boolean checkIfUserLeveledUp()
    {
        boolean leveledUp = false;
        GameContext context = GameContext.instance();
        int level = context.userInfo.getLevel();
        
        if (level > this.level)
        {
            if (level >= (AppBase.RPG_STORY() ? 1 : 2))
            {
                if (this.level != 0)
                {                    
                    InteractiveReward.instance().instantlyCollectAll(InteractiveReward.RewardType.Experience);                
                    this.level = level;
                    Board.currentBoard().refreshOnBoardExpansionsView();
                    updateFarmSize();
                    CallCenter.getGameActivity().showLevelUpMessage(this.level);
                    leveledUp = true;
                }
            }
        }
        
        // The level is stored on every call, including the first call and any drop, so later
        // comparisons start from the latest value.
        this.level = level;
        
        return leveledUp;
    }
    
    /**
     * Refreshes the view of every cell on the current board whose item reports that it updates its
     * frame.
     */
    public void checkForUpdatedFrame()
    {
        for (Cell cell : Board.currentBoard().getCells())
        {
            if (cell.getItem().updatesFrame())
            {
                cell.refreshView();
            }
        }
    }
    
    /**
     * Reads the GL view's current frame rate and feeds it to the FPS tracker and to the particle
     * throttle, so particle load follows the measured rate.
     */
    public void updateFramePerSec()
    {
        float fps = CallCenter.getGameActivity().glview.getCurrentFrameRate();
        FpsTracker.instance.addSample(fps);
        ParticleSystem.instance.updateGlobalParticleThrottle(fps);
    }
    
    /**
     * Registers the recurring tasks after the base ones. Each name is the key that
     * removeGameLoopTimerSelector uses. The numeric arguments differ per task: input handling uses
     * the smallest (0.02) and the server save the largest (3.0).
     */
    public void setupGameLoopTimer()
    {
        super.setupGameLoopTimer();
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameInputHandler.processInputQueue()", new Runnable() {
            
                        @Override
                        public void run()
                        {
                            GameInputHandler.instance().processInputQueue();
                    
                        }
        }
        , 0.0f, 0.02, true));
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.handleActionQueue()", new Runnable() {            
            @Override
            public void run()
            {
                GameController.instance().handleActionQueue();            
            }
        }
        , 0.0f, 0.2, true));
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("Board.checkForUpdatedFrame()", new Runnable() {            
            @Override
            public void run()
            {
                Board board = Board.currentBoard();
                if(board != null)
                {
                    board.checkForUpdatedFrame();
                }
            }
        }
        , 0.0f, 0.95, true));
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.updateDetailsView()", new Runnable() {            
            @Override
            public void run()
            {
                GameController.instance().updateDetailsView();            
            }
        }
        , 0.0f, 1.0, true));
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("App.saveFarmStateToServer()", new Runnable() {            
            @Override
            public void run()
            {
                AppBase.instance().saveFarmStateToServer();            
            }
        }
        , 0.0f, 3.0, true));
        
        // This is the only task here with a nonzero first number (1.0f). Spawning itself is gated
        // inside addAvatarToWorld.
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.addAvatarToWorld()", new Runnable() {            
            @Override
            public void run()
            {
                GameController.instance().addAvatarToWorld();            
            }
        }
        , 1.0f, 1.0, true));
        
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("GameController.updateFramePerSec()", new Runnable() {            
            @Override
            public void run()
            {
                GameController.instance().updateFramePerSec();            
            }
        }
        , 0.0f, 1.0, true));
    }
    
    /**
     * Refreshes the installed binary list, just as gameDidResume does.
     */
    public void applicationDidBecomeActive()
    {
        QuestManager.instance().getInstalledBinaryList();
    }
    
    /**
     * The tick is registered under "TutorialParser.tick()", which endTutorial must match exactly
     * to stop it.
     */
    public void startTutorial()
    {
        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("TutorialParser.tick()", new Runnable() {            
            @Override
            public void run()
            {
                TutorialParser.instance().tick();            
            }
        }
        , 0.0f, 1.0, true));
    }
    
    public void endTutorial()
    {
        removeGameLoopTimerSelector("TutorialParser.tick()");
    }
    
    public void updatePlayerAvatar()
    {
        resetAvatars();
    }

    public void handleActionQueue()
    {
        ActionQueue.instance().handleFrame();
    }

    public void updateDetailsView()
    {
        CallCenter.getGameActivity().updateDetailsView();
    }
  
    /**
     * After the base flush, every queued action is completed at once on the UI thread, so no
     * animation is left pending when the board or login changes.
     */
    public void flushPendingStateChanges()
    {
        super.flushPendingStateChanges();
        AppBase.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActionQueue.instance().instantlyCompleteQueue();
            }},true);
    }
    
    /**
     * Does not check callResult for null. On success it resets avatars and flushes pending changes
     * before setting the board type to Foreign. It then shows whatever Board.currentBoard()
     * returns after that, applies any neighbor visit bonus and shows an info message. On failure
     * it shows an error dialog and completes the tutorial.
     */
    public void receiveForeignBoardResponse(StormHashMap callResult)
    {
        if (callResult.getBoolean("success"))
        {
            resetAvatars();
            flushPendingStateChanges();
            
            if (CallCenter.getGameActivity().marketTabMode)
            {
                CallCenter.getGameActivity().hideMarketTabMode();
            }
            
            GameContext.instance().setBoardType(CurrentBoardType.Foreign);
            Board foreignBoard = Board.currentBoard();
            switchToNewBoard(foreignBoard, false);
            CallCenter.getGameActivity().showFriendMenu();
            CallCenter.getGameActivity().setMode(0);
            QuestManager.instance().visitProfile(GameContext.instance().foreignProfileInfo);
            
            StormHashMap neighborVisitBonus = callResult.getDictionary("neighborVisitBonus");
            if (neighborVisitBonus != null)
            {
                applyNeighborVisitBonus(neighborVisitBonus);
            }
            
            CallCenter.getGameActivity().showInfoMessage(R.string.S_WATERING_BUTTON_TAPPED, 0, 3);
        }
        else
        {
            
            MessageDialogView.getView(AppBase.instance().currentActivity(), R.drawable.header_failure, CallCenter.getGameActivity().getResources().getString(R.string.S_XIB_ERROR_BOARD_NOT_LOAD), null, 0, null).show();
            
            TutorialParser.instance().complete();
        }
    }
    
    /**
     * Shows the current board through the controller singleton, updates the tutorial UI if the
     * user is in it, and then starts the game loop timer.
     */
    public void loadGame()
    {
        Board currentBoard = Board.currentBoard();
        GameController.instance().switchToNewBoard(currentBoard, false);
        
        if (TutorialParser.instance().isUserInTutorial())
        {
            TutorialParser.instance().updateTutorialUI();
        }
        
        timer.start();
    }
    
    public void switchToNewBoard(Board newBoard)
    {
        switchToNewBoard(newBoard, false);
    }
    
    /**
     * Resets totalUpdates so a timed re-login waits again. The old board is removed before the new
     * one is prepared. Cursor, touch and selection are cleared so nothing refers to cells of the
     * old board. The scene resize runs on the GL thread with the caller's saveCamera flag, while
     * the UI and billboard updates run here.
     */
    public void switchToNewBoard(final Board newBoard, final boolean saveCamera)
    {
        totalUpdates = 0;
        InteractiveReward.instance().instantlyCollectAll();
        CallCenter.getGameActivity().hideInfoMessageInstantly();
        resetAvatars();
        
        if (displayedBoard != null)
        {
            removeBoardFromWorld(displayedBoard);
        }

        // The default state is applied only once the app has finished loading.
        if (RootAppBase.hasLoaded)
        {
            setToDefaultState();
        }
        
        GameInputHandler.instance().cancelTouch();
        Cursor.instance().setAttachedCell(null);
        selectedCell = null;
        ConfirmModel.instance().removeSuggestion();
        newBoard.prepare();
        newBoard.updateRoadCells();
        // displayedBoard must be assigned before the code below, which reads it to build the size
        // vector and the expansion flag.
        displayedBoard = newBoard;
        Board.currentBoard().getLand().refreshView();
        Vertex boardSize = Vertex.make();
        boardSize.setWithServerPoint(displayedBoard.boundingBox().width, 0.0f, displayedBoard.boundingBox().height);
        AppBase.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    GameControllerBase.this.updateFarmSizeWithSaveCamera(saveCamera);                       
                    DriveEngine.currentScene.updateZoom();
                }
            });
        
        addBoardToWorld(newBoard);
        
        hasIncompleteExpansion = displayedBoard.incompleteUserExpansion() != null;
        CallCenter.getGameActivity().refreshHeader();
        CallCenter.getGameActivity().immediatelyHidePromotionMenu();        
        ItemDetailsView.instance().update(null);
        TutorialParser.instance().farmVisited();
        CallCenter.getGameActivity().updateNoticeButton();
        CallCenter.getGameActivity().updateNeighborGiftingButton();
        updateFarmSize();
        PromotionAdBillboardModel.instance().refreshView();
        Board.currentBoard().initOnBoardExpansions();
        DriveEngine.currentScene().updateZoom();
    }
    
    /**
     * The board is added to the world and refreshed only when the item list in the game context is
     * not empty. Otherwise nothing is added.
     */
    public void addBoardToWorld(Board newBoard)
    {
        if (GameContext.instance().items.size() != 0)
        {
            newBoard.addToWorld();
            newBoard.refreshView();
        }
    }
    
    public void removeBoardFromWorld(Board board)
    {
        board.removeFromWorld();
        board.clearAssociatedView();
    }
    
    public void setToDefaultState()
    {
        ConfirmModel.instance().reset();
    }
    
    public Cell selectedCell()
    {
        return selectedCell;
    }
    
    /**
     * Runs the selection change only when the cell differs. The tutorial may reject the new cell,
     * in which case the selection becomes null. The old cell is refreshed and then deallocated.
     * The details panel logic runs on every call, even when the cell is the same.
     */
    public void setSelectedCell(Cell newSelected)
    {
        GameActivity gameActivity = CallCenter.getGameActivity();
        
        Cell oldCell;
        if (selectedCell != newSelected)
        {
            oldCell = selectedCell;
            
            if (TutorialParser.instance().selectCellAllowed(newSelected))
            {
                selectedCell = newSelected;
                
                if (selectedCell != null)
                {
                    selectedCell.refreshView();
                }
            }
            else
            {
                selectedCell = null;
            }
            
            if (oldCell != null)
            {
                oldCell.refreshView();
                oldCell.dealloc();
            }
        }
        
        // No selection hides both panels. A selection shows details only outside modes 10 and 8,
        // and on a foreign board only when the item is not an animal.
        if (selectedCell == null)
        {
            ItemDetailsView.instance().hide();
            ItemModifyView.instance().hide();
        }
        else if (gameActivity.mode != 10 && gameActivity.mode != 8 && (!GameContext.instance().isCurrentBoardForeign() || selectedCell != null && selectedCell.getItem() != null && !(selectedCell.getItem()).isAnimal()))
        {
            ItemDetailsView.instance().update(selectedCell, GameContext.instance().isCurrentBoardForeign());
            ItemDetailsView.instance().show();
        }
    }

    /**
     * firstPre is inherited. The first call only starts the tutorial tick when a tutorial is
     * active. Later calls cancel interactive rewards when user info arrives, and clear the
     * selection and suggestion when a board (or, in the RPG story, an area) arrives.
     */
    public void preUpdateGameData(StormHashMap newGameData)
    {
        if (firstPre)
        {
            if (TutorialParser.instance().isUserInTutorial())
            {
                startTutorial();
            }
            
            firstPre = false;
        }
        else
        {
            if (newGameData != null && newGameData.containsKey("userInfo"))
            {
                InteractiveReward.instance().cancelAll();
            }
            
            // Unlike the check above, newGameData is not tested for null on this line.
            if (newGameData.get("board") != null || (AppBase.RPG_STORY() && newGameData.get("currentArea") != null))
            {
                selectedCell = null;
                ConfirmModel.instance().removeSuggestion();
            }
        }
    }

    /**
     * Re-applies the current experience through its setter, refreshes the button tied to available
     * game apps, and recomputes the sale flag. It then notifies listeners for each registered key
     * present in the new data and finally switches boards if the current board changed.
     */
    public void postUpdateGameData(StormHashMap newGameData)
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.setExperience(userInfo.experience);
        
        if (newGameData.get("availableGameApps") != null)
        {
            CallCenter.getGameActivity().refreshMisaVikButton();
        }
        
        postUpdateGameDataForced(newGameData);
        
        // Only keys that have registered listeners are checked. For example, an update containing
        // "board" notifies the "board" listeners in their registration order.
        Set<String> dataNames = postGameDataUpdateDelegates.keySet();
        for (String dataName : dataNames)
        {
            if (newGameData.get(dataName) != null)
            {
                List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(dataName);
                
                for (PostGameDataUpdateDelegate delegate : delegates)
                {
                    delegate.gameDataDidUpdate(dataName);
                }
            }
        }
        
        Board newBoard = Board.currentBoard();
        if (displayedBoard != newBoard)
        {
            if (newBoard != null)
            {
                BoardManager.instance().reset();
                // The camera is kept only after the app has loaded, so the first board after
                // startup gets a fresh camera.
                switchToNewBoard(newBoard, RootAppBase.hasLoaded);
            }
        }
    }
    
    /**
     * The sale flag is recomputed only when stored products exist and the new data includes
     * "androidMarketProductInfos". The flag is true if any product has a nonzero discount, and the
     * search stops at the first one found.
     */
    public void postUpdateGameDataForced(StormHashMap newGameData)
    {
        if (GameContext.instance().androidMarketProductInfos != null && GameContext.instance().androidMarketProductInfos.size() > 0 && newGameData.get("androidMarketProductInfos") != null)
        {
            StoreManager.instance().setHasProductsOnSale(false);
            Iterator<ProductInfo> iterator = GameContext.instance().androidMarketProductInfos.iterator();
            
            while (iterator.hasNext())
            {
                ProductInfo product = iterator.next();
                if(product.discount != 0)
                {
                    StoreManager.instance().setHasProductsOnSale(true);
                    break;
                }
            }
        }
    }
    
    /**
     * Keeps the camera while resizing, which is the behavior level-ups and expansion updates rely
     * on.
     */
    protected void updateFarmSize()
    {
        updateFarmSizeWithSaveCamera(true);
    }
    
    /**
     * Converts the expansion bounding box and inner corner size to grid points, stores the inner
     * corner on the scene, and resizes the scene to the box. Promotion billboards are refreshed
     * afterwards because the scene bounds changed.
     */
    protected void updateFarmSizeWithSaveCamera(boolean saveCamera)
    {
        Rect bbox = BoardManager.instance().expansionBoundingBox();
        BoardBase.rectConvertToGridPoint(bbox);
        Size innerCorner = BoardManager.instance().innerCornerSize();
        BoardBase.CGSizeConvertToGridPoint(innerCorner);
        DriveEngine.currentScene.innerCorner = innerCorner;
        DriveEngine.currentScene.resizeToRect(bbox,saveCamera);
        PromotionAdBillboardModel.instance().refreshView();
    }
    
    /**
     * Resets confirmations, resizes the farm and starts quests on the first login. It then reloads
     * the zoom values and bounds, shows the quest view, and schedules any startup bubble message.
     */
    public void processLoginResponse(StormHashMap callResult)
    {
        ConfirmModel.instance().reset();
        updateFarmSize();
        
        // On devices reported as not high end, these activities are added to the list that clears
        // drawables. This happens on every login response.
        if (GameContext.instance().isHighEndDevice() == 0)
        {
            AppConfig.activitiesThatClearDrawables.add("QuestMenuActivity");
            AppConfig.activitiesThatClearDrawables.add("QuestPartActivity");
            AppConfig.activitiesThatClearDrawables.add("CatalogActivity");
            AppConfig.activitiesThatClearDrawables.add("SubcatalogActivity");
        }
        

        boolean isLogin = true;
        
        synchronized (questManagerStarted) {
            if (!questManagerStarted)
            {
                QuestManager.instance().start();
                questManagerStarted = true;
            }
        }  
        
        // isLogin is always true, so zoom and bounds are reset on every login response.
        if (isLogin) {
            resetCurrentZoomMinRatio();
            resetCurrentZoomMaxModifier();
            resetBounds();
        }
        
        
        CallCenter.getGameActivity().showQuestView(true);
        
        if(RootAppBase.hasLoaded)
            AppBase.instance().showDialogOnLogin();
        
        StormHashMap bubbleMessage = callResult.getDictionary("startupBubbleMessage");
        if (bubbleMessage != null)
        {
            final String message = bubbleMessage.getString("message");
            // The delay comes from the server. The task removes itself after showing the message,
            // so the bubble appears once.
            addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("LaunchBubbleMessage", new Runnable()
                                                            {            
                                                                @Override
                                                                public void run()
                                                                {                                                                    
                                                                   CallCenter.getGameActivity().showInfoMessage(message, 0, 3);
                                                                   GameControllerBase.this.removeGameLoopTimerSelector("LaunchBubbleMessage");
                                                                }
                                                            }, bubbleMessage.getInt("delay"), 0.0, true));
        }        
    }
    
    /**
     * Rewards are added unconditionally, with cash widened to long and experience going through
     * its setter. The dialog appears when either reward is positive or the server forces it. For
     * example, rewardCash 50 with rewardExperience 0 adds 50 cash and shows the dialog.
     */
    protected void applyNeighborVisitBonus(StormHashMap neighborVisitBonus)
    {
        int rewardCash = neighborVisitBonus.getInt("rewardCash");
        int rewardExperience = neighborVisitBonus.getInt("rewardExperience");
        GameContext context = GameContext.instance();
        
        UserInfo userInfo = context.userInfo;
        
        userInfo.cash += (long) rewardCash;
        userInfo.setExperience(userInfo.experience + rewardExperience);
        if (rewardCash > 0 || rewardExperience > 0 || neighborVisitBonus.getBoolean("forceToShowDialog"))
        {
            String avatar = context.foreignProfileInfo.avatar;
            new NeighborVisitBonusView(AppBase.instance().currentActivity(), context.foreignProfileInfo.name, rewardCash, rewardExperience, avatar).show();
        }
    }
    
    /**
     * Duplicates are detected by identity: registering the same listener object twice under one
     * key is ignored. The first registration for a key creates its list.
     */
    public void registerPostGameDataUpdateDelegate(String gameDataName, PostGameDataUpdateDelegate updateDelegate)
    {
        
        List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(gameDataName);
        
        if (delegates != null)
        {
            Iterator<PostGameDataUpdateDelegate> iterator = delegates.iterator();
            
            while (iterator.hasNext())
            {
                PostGameDataUpdateDelegate delegate = iterator.next();
                
                if (delegate == updateDelegate)
                {
                    return;
                }
            }
            
            delegates.add(updateDelegate);
        }
        else
        {
            postGameDataUpdateDelegates.put(gameDataName, new ArrayList<PostGameDataUpdateDelegate>());
            delegates = postGameDataUpdateDelegates.get(gameDataName);
            delegates.add(updateDelegate);
        }
        
    }
    
    /**
     * Removal goes through List.remove, which uses equals. A key whose list becomes empty stays in
     * the map.
     */
    public void unregisterPostGameDataUpdateDelegate(String gameDataName, PostGameDataUpdateDelegate updateDelegate)
    {
        List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(gameDataName);
        if (delegates != null)
        {
            delegates.remove(updateDelegate);
        }
        
    }
    
    public void playTapSoundIfNeeded(Cell cell)
    {
    }
    
    /**
     * Runs when there are known avatars, or when a promotion avatar exists outside the farm and
     * city stories. Every known avatar is reset. Any promotion avatar is sent away, detached from
     * its view, deallocated and cleared so a new one can spawn.
     */
    public void resetAvatars()
    {
        if ((knownAvatars != null && knownAvatars.size() != 0) || (!AppBase.FARM_STORY() && !AppBase.CITY_STORY() && promoterAvatar != null))
        {
            Iterator<Avatar> iterator = knownAvatars.iterator();
            
            while (iterator.hasNext())
            {
                Avatar avatar = iterator.next();
                avatar.reset();
            }
            
            hostAvatarAdded = false;
            if (!AppBase.FARM_STORY() && !AppBase.CITY_STORY())
            {
                if (promoterAvatar != null) {
                    promoterAvatar.goAway();
                    promoterAvatar.clearAssociatedView();
                    promoterAvatar.dealloc();
                    promoterAvatar = null;
                }
            }
        }
    }
    
    /**
     * Uses only the first avatar ad. Any exception, such as a missing or wrongly typed entry, is
     * swallowed, so spawning is simply skipped until the next scheduled call.
     */
    public void addAvatarToWorld()
    {
        if (TutorialParser.instance().avatarsAllowed() && !AppBase.FARM_STORY() && !AppBase.CITY_STORY())
        {
            try
            {
                StormHashMap adsHashMap = GameContext.instance().ads;
                if (adsHashMap != null)
                {
                    StormHashMap avatarHashMap = adsHashMap.getDictionary("avatar");
                    if (avatarHashMap != null)
                    {
                        List<?> ads = avatarHashMap.getArray("ads");
                        
                        if (ads != null && promotionAvatarsCanSpawn())
                        {
                            PromotionAdAvatar ad = (PromotionAdAvatar) ads.get(0);
                            promoterAvatar = new PromoterAvatar(ad);
                            promoterAvatar.setAssociatedBoard(GameContext.instance().currentBoard());
                            promoterAvatar.state = AvatarBase.AvatarState.Fresh;
                            promoterAvatar.enter();
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    
    /**
     * Always returns false in this class. That makes promotionAvatarsCanSpawn false unless this
     * method is overridden.
     */
    public boolean avatarsCanSpawn()
    {
    	return false;
    }
    
    /**
     * Needs all of these: no promotion avatar yet, at least one ad, a board that allows
     * promotions, spawning allowed, and a path finder on the current board. A missing ads map
     * throws inside the try block, which yields false.
     */
    public boolean promotionAvatarsCanSpawn()
    {
        boolean canSpawn = false;
        if (!AppBase.FARM_STORY() && !AppBase.CITY_STORY())
        {
            try
            {
                if (promoterAvatar == null)
                {
                    StormHashMap avatarHashMap = GameContext.instance().ads.getDictionary("avatar");
                    List<?> ads = avatarHashMap.getArray("ads");
                    
                    if (ads.size() > 0 && promotionAvatarsCanSpawnOnThisBoard() && avatarsCanSpawn() && GameContext.instance().currentBoard().pathFinder() != null)
                    {
                        canSpawn = true;
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        
        return canSpawn;
    }
    
    public boolean promotionAvatarsCanSpawnOnThisBoard()
    {
        return GameContext.instance().isCurrentBoardHome();
    }
    
    /**
     * Tests a copy of the known avatars so that adding the promotion avatar leaves knownAvatars
     * unchanged. The hit model is cast to AvatarBase.
     */
    public AvatarBase avatarAtPoint(CGPoint point)
    {
        ArrayList<Avatar> avatarsToTest = new ArrayList<Avatar>(knownAvatars);
        
        if (!AppBase.FARM_STORY() && !AppBase.CITY_STORY() && promoterAvatar != null)
        {
            avatarsToTest.add(promoterAvatar);
        }
        
        DriveModel model = driveModelAtPoint(point, avatarsToTest);
        AvatarBase avatar = (AvatarBase)model;
        return avatar;
    }
    
    /**
     * Hit-tests the citizens of the current board in the same way, and casts the hit model to
     * Citizen.
     */
    public Citizen citizenAtPoint(CGPoint point)
    {
        ArrayList<Citizen> citizensToTest = new ArrayList<Citizen>(Board.currentBoard().citizens.values());
        DriveModel model = driveModelAtPoint(point, citizensToTest);
        Citizen citizen = (Citizen)model;
        return citizen;
    }
    
    /**
     * Scales the point by the screen scale into pixels and builds a camera ray. Every tappable
     * model's view collects the billboards the ray hits. Returns null when nothing is hit.
     */
    protected DriveModel driveModelAtPoint(CGPoint point, ArrayList<? extends DriveModel> driveModelArray)
    {
        Point lTouch = new Point();
        lTouch.x = (int) (point.x * ScreenMetrics.scale());
        lTouch.y= (int) (point.y * ScreenMetrics.scale());
        Line cameraRay = DriveEngine.currentScene.getCamera().getRay(lTouch);
        
        DriveModel model = null;
        
        List<BillboardPrimitive> hitBillboards = new ArrayList<BillboardPrimitive>();
        for(DriveModel driveModel : driveModelArray)
        {
            Class<?> driveModelClass = driveModel.getClass();
            
            // Skip models whose isTappable() reports false
            try{
                    // getMethod throws rather than returning null when there is no isTappable
                    // method. The empty catch therefore keeps such models in the test.
                    if (driveModelClass.getMethod("isTappable") != null)
                    {
                        if (!((Boolean)driveModelClass.getMethod("isTappable").invoke(driveModel)).booleanValue())
                        {
                            continue;
                        }
                    }
                }catch (Exception e){}
            
            driveModel.associatedView().intersectsWithRay(cameraRay, hitBillboards);
        }
        
        if (hitBillboards.size() == 0)
            return null;
        
        // After sorting with the scene's billboard comparator, the last billboard wins and its
        // owner's model is returned.
        Collections.sort(hitBillboards,DriveScene.billBoardComparator());
        
        BillboardPrimitive billboard = hitBillboards.get(hitBillboards.size() - 1);        
        model = billboard.owner.getModel();        
        
        return model;
    }
    
    /**
     * Refreshes the views of all known avatars, plus the promotion avatar outside the farm and
     * city stories.
     */
    public void refreshAllAvatars()
    {
        for (AvatarBase avatar : knownAvatars)
        {
            avatar.refreshView();
        }
        
        if (!AppBase.FARM_STORY() && !AppBase.CITY_STORY() && promoterAvatar != null)
        {
            promoterAvatar.refreshView();
        }
    }
    
     /**
      * A no-op hook here.
      */
     public void handleSaveFarmStateResponse(StormHashMap result)
    {
    
    }

     
    public void sawPromotionAd()
    {
       
    }
    
    /**
     * Resizes the scene to the new expansion bounds while keeping the camera.
     */
    public void expansionUpdated()
    {
       updateFarmSize();
    }
    
   
    
    /**
     * A running tutorial is force-ended before the base stop runs.
     */
    @Override
    protected void gameDidStop()
    {
        if (TutorialParser.instance().isUserInTutorial())
        {
            TutorialParser.instance().forceToEnd();
        }

        super.gameDidStop();
    }
    
    /**
     * The tutorial is told about the click after the base handling, and only while it is active.
     */
    public void mainDialogButtonClicked()
    {
    	super.mainDialogButtonClicked();
    	
        if (TutorialParser.instance().isUserInTutorial())
        {
            TutorialParser.instance().messageDialogViewButtonClicked();
        }
    }
    
    
    /**
     * Compares milliseconds since the epoch with crossPromoteInterval. While
     * lastPromotionClickTime is still 0, the difference is the full current time.
     */
    public boolean needsPromotionAd()
    {
        double now = System.currentTimeMillis();
        return now - lastPromotionClickTime > GameContext.instance().appConstants.crossPromoteInterval;
    }
    
    /**
     * First disables every previously allowed item: the loop's update clause disables the item
     * after fetching the menu. It then enables each new item, shows its bounce arrow, and stores
     * the list. Passing null only disables the old items.
     */
    public void setAllowedTutorialContextMenuItems(List<String> items)
    {
        if (allowedTutorialContextMenuItems != null)
        {
            ContextMenu menu;
            for (Iterator<String> iterator = allowedTutorialContextMenuItems.iterator(); iterator.hasNext(); menu.disableMenuItem(iterator.next()))
            {
                menu = ContextMenu.menu();
            }
        }
        if (items != null)
        {
            ContextMenu menu;
            for (Iterator<String> iterator = items.iterator(); iterator.hasNext(); )
            {
                String item = iterator.next();
                menu = ContextMenu.menu();
                menu.enableMenuItem(item);
                menu.setAttribute("bounceArrow", "visible", item);
            }
        }
        allowedTutorialContextMenuItems = items;
    }
    
    /**
     * Acts only during a tutorial. It disables every item of the current menu, then re-enables and
     * marks the allowed ones, so only those stay usable. Each menu entry must be a map with an
     * "id".
     */
    public void disableContextMenuItems()
    {
        if (TutorialParser.instance().isUserInTutorial())
        {
            ContextMenu menu = ContextMenu.menu();
            List<?> currentMenu = menu.menus.getArray(menu.currentMenu);
            
            if (currentMenu != null)
            {
                Iterator<?> iterator = currentMenu.iterator();
                
                while (iterator.hasNext())
                {
                    StormHashMap menuItem = (StormHashMap) iterator.next();
                    
                    menu.disableMenuItem((String) menuItem.get("id"));
                }
            }
            
            if (allowedTutorialContextMenuItems != null)
            {
                for (int i = 0; i < allowedTutorialContextMenuItems.size(); i++)
                {
                    menu.enableMenuItem(allowedTutorialContextMenuItems.get(i));
                    menu.setAttribute("bounceArrow", "visible", allowedTutorialContextMenuItems.get(i));
                }
            }
        }
    }
    
    /**
     * Stores the ratio and applies it to the scene at once.
     */
    public void setCurrentZoomMinRatio(float zoomMinRatio)
    {
        this.currentZoomMinRatio = zoomMinRatio;
        DriveEngine.currentScene.setZoomMinByRatio(currentZoomMinRatio);
    }
    
    /**
     * Only stores the configured ratio. The scene keeps its current minimum until
     * setCurrentZoomMinRatio is called.
     */
    public void resetCurrentZoomMinRatio()
    {
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        currentZoomMinRatio = gameContext.getZoomMinRatio();
    }
    
    public void resetCurrentZoomMaxModifier()
    {
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");
        currentZoomMaxModifier = gameContext.appConstants.zoomMaxModifier;
    }
    
    /**
     * Sets both bound modifiers to 0, replacing the 3.0 min modifier set in the constructor.
     */
    public void resetBounds()
    {
        DriveScene scene = DriveEngine.currentScene();
        scene.setMinBoundsModifier(0.0f);
        scene.setMaxBoundsModifier(0.0f);
    }
    
}
