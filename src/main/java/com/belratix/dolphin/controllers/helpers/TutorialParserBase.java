package com.belratix.dolphin.controllers.helpers;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.view.FullScreenGuideOverlayView;
import com.belratix.dolphin.view.GuideOverlayView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial engine. The steps are GameContext.tutorialData, the player is in the tutorial while
 * a step is left and it has not been completed. A step is a dictionary:
 * - "message": what the guide says;
 * - "duration": seconds after which the step moves on by itself (0: it waits for an action; a
 *   game may give negative values a meaning of its own);
 * - "advance": the actions that move it on, each {"action": name, "itemId": id or 0 for any};
 *   the game reports actions by name (actionPerformed, and the event methods below);
 * - "allowed": what the player may use meanwhile: "market" {"categoryId", "itemId", "label",
 *   "onlyCategory"}, "doneButton", "cancelButton", "navigation", "tools", "homeButton",
 *   "questButton", "noTapsAllowed", "contextMenuItem" [ids]... Outside the tutorial everything is
 *   allowed;
 * - "arrows": arrows on the board, {"coordinates": {"x", "z"} in server units, "direction",
 *   "offset"}, or on a HUD button, {"tool": hint name};
 * - "camera": where to look; "dialog": a full-screen guide dialog (message, guide) to show once.
 * Completing the tutorial is recorded on the server as the action "completeTutorial".
 */
public abstract class TutorialParserBase implements DialogView.Delegate
{
    private static final long FLASH_FADE_MS = 250;

    protected List<StormHashMap> tutorialFlow;
    protected int currentState;
    protected StormHashMap allowed;
    protected List<StormHashMap> advance;
    protected List<StormHashMap> arrows;
    protected int duration;
    protected String messageCached;
    protected GuideOverlayView guideOverlayView;
    protected ArrayList<TutorialArrowModel> arrowsInPlay = new ArrayList<TutorialArrowModel>();

    private boolean completed;
    private int parsedState = -1;
    private int stepSeconds;
    private boolean dialogShown;

    public static void flashArrow(View arrow, float times)
    {
        flashArrow(arrow, times, false);
    }

    /**
     * Blinks an arrow or glow that many times, each blink a fade and back (half a blink ends
     * faded). Screens call this on every refresh, so an arrow already blinking keeps its blink
     * unless restart is set.
     */
    public static void flashArrow(View arrow, float times, boolean restart)
    {
        Animation current = arrow.getAnimation();
        if (!restart && current != null && current.hasStarted() && !current.hasEnded()) {
            return;
        }
        AlphaAnimation flash = new AlphaAnimation(1.0f, 0.2f);
        flash.setDuration(FLASH_FADE_MS);
        flash.setRepeatMode(Animation.REVERSE);
        flash.setRepeatCount((int)(times * 2) - 1);
        arrow.startAnimation(flash);
    }

    public boolean isUserInTutorial()
    {
        if (tutorialFlow == null) {
            tutorialFlow = GameContext.instance().tutorialData;
        }
        return !completed && tutorialFlow != null && currentState < tutorialFlow.size()
                && !GameContext.instance().appConstants.isTutorialDisabled;
    }

    /**
     * Game loop, every second while the tutorial runs: moves a timed step on.
     */
    public void tick()
    {
        if (isUserInTutorial() && duration > 0 && ++stepSeconds >= duration) {
            nextState();
        }
    }

    /**
     * Sets up the current step if that has not been done, and shows the tutorial's state.
     */
    public void updateTutorialUI()
    {
        if (isUserInTutorial()) {
            if (parsedState != currentState) {
                parseCurrentState();
            }
            refreshViews();
        }
    }

    public void complete()
    {
        if (isUserInTutorial()) {
            endTutorial();
        }
    }

    /**
     * The game stops in the middle of the tutorial: it counts as done, so the player is not held
     * in it on the next start.
     */
    public void forceToEnd()
    {
        complete();
    }

    protected void nextState()
    {
        currentState++;
        parseCurrentState();
        if (isUserInTutorial()) {
            refreshViews();
        }
    }

    @SuppressWarnings("unchecked")
    protected void parseCurrentState()
    {
        if (currentState >= tutorialFlow.size()) {
            endTutorial();
            return;
        }
        StormHashMap state = tutorialFlow.get(currentState);
        parsedState = currentState;
        allowed = state.getDictionary("allowed");
        advance = (List<StormHashMap>)state.getArray("advance");
        arrows = (List<StormHashMap>)state.getArray("arrows");
        duration = state.getInt("duration");
        stepSeconds = 0;
        dialogShown = false;
        showMessage(state.getString("message"), true);
        showArrows();
        setCamera();
    }

    protected void endTutorial()
    {
        completed = true;
        allowed = null;
        advance = null;
        arrows = null;
        GameController.instance().endTutorial();

        GameContext context = GameContext.instance();
        ChangeEvent.PerformAction event = new ChangeEvent.PerformAction();
        event.time = context.now();
        event.action = "completeTutorial";
        context.addChangeEvent(event);
        refreshViews();
    }

    /**
     * Shows the tutorial's state on the game screen; the game adds its HUD. Once the tutorial is
     * over its arrows and guide go away.
     */
    public void refreshViews()
    {
        if (!isUserInTutorial()) {
            clearArrowsIfNeeded();
            hideToolsArrow();
            showMessage(null, false);
        }
    }

    protected abstract void showMessage(String msg, boolean cacheMessage);

    protected abstract void showArrows();

    protected abstract void setCamera();

    /**
     * The step's full-screen guide dialog, once per step; closing it is the action "dialogClosed".
     */
    protected void showDialogIfNeeded()
    {
        StormHashMap dialog = tutorialFlow.get(currentState).getDictionary("dialog");
        if (dialog != null && !dialogShown) {
            dialogShown = true;
            FullScreenGuideOverlayView view = new FullScreenGuideOverlayView(CallCenter.getGameActivity());
            view.setupWithDictionary(dialog);
            view.setDelegate(this);
            view.show();
        }
    }

    public void dialogDidClose(View sender)
    {
        actionPerformed("dialogClosed");
    }

    protected void clearArrowsIfNeeded()
    {
        for (TutorialArrowModel arrow : arrowsInPlay) {
            arrow.setHidden(true);
        }
        arrowsInPlay.clear();
    }

    /**
     * An arrow on a HUD button is shown as the game's hint of that name ("market", "rating"...).
     */
    protected boolean checkToolsArrow(StormHashMap arrow)
    {
        String tool = arrow.getString("tool");
        if (tool != null) {
            CallCenter.getGameActivity().setCurrentHint(tool);
        }
        return tool != null;
    }

    protected void hideToolsArrow()
    {
        CallCenter.getGameActivity().setCurrentHint("");
    }

    /**
     * True where taps may go: with arrows on the board, only the tiles they point at.
     */
    protected boolean clickAllowedForPoint(Vertex tile)
    {
        if (!hasBoardArrow()) {
            return true;
        }
        for (StormHashMap arrow : arrows) {
            StormHashMap coordinates = arrow.getDictionary("coordinates");
            if (coordinates != null && coordinates.getInt("x") / 120 == (int)tile.x && coordinates.getInt("z") / 120 == (int)tile.z) {
                return true;
            }
        }
        return false;
    }

    private boolean hasBoardArrow()
    {
        if (arrows != null) {
            for (StormHashMap arrow : arrows) {
                if (arrow.getDictionary("coordinates") != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Vertex tileOf(Cell cell)
    {
        return Vertex.make(cell.x / 120, 0.0f, cell.z / 120);
    }

    private boolean advancesOn(String action, int itemId)
    {
        if (advance != null) {
            for (StormHashMap entry : advance) {
                int entryItemId = entry.getInt("itemId");
                if (action.equals(entry.getString("action")) && (entryItemId == 0 || itemId == 0 || entryItemId == itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void actionPerformed(String action)
    {
        actionPerformed(action, 0, null);
    }

    /**
     * Moves to the next step when the current one advances on this action (and item).
     */
    protected void actionPerformed(String action, int itemId, Cell cell)
    {
        if (isUserInTutorial() && advancesOn(action, itemId)) {
            nextState();
        }
    }

    /**
     * Whether the player may do action to cell now: outside the tutorial always, inside only when
     * the step advances on it, and on a cell an arrow points at if there are arrows on the board.
     */
    protected boolean actionAllowed(String action, Cell cell)
    {
        return !isUserInTutorial() || advancesOn(action, 0) && (cell == null || clickAllowedForPoint(tileOf(cell)));
    }

    private boolean allows(String key)
    {
        return !isUserInTutorial() || allowed != null && allowed.getBoolean(key);
    }

    public boolean navigationAllowed()
    {
        return allows("navigation");
    }

    public boolean toolsAllowed()
    {
        return allows("tools");
    }

    public boolean homeButtonAllowed()
    {
        return allows("homeButton");
    }

    public boolean questButtonAllowed()
    {
        return allows("questButton");
    }

    public boolean cancelButtonAllowed()
    {
        return allows("cancelButton");
    }

    public boolean avatarsAllowed()
    {
        return !isUserInTutorial();
    }

    public boolean patchAllowed(Cell cell)
    {
        return actionAllowed("clearCell", cell);
    }

    public boolean prepareAllowedForCell(Cell cell)
    {
        return actionAllowed("prepareCell", cell) || actionAllowed("advancePreparation", cell);
    }

    public boolean shouldBeHighlighted(Cell cell)
    {
        return isUserInTutorial() && cell != null && hasBoardArrow() && clickAllowedForPoint(tileOf(cell));
    }

    /**
     * The quest menu is in the tutorial while the step waits for the tutorial quest to be opened.
     */
    public boolean isTutorialQuestMode()
    {
        return isUserInTutorial() && advancesOn("tapOnTutorialQuest", 0);
    }

    private StormHashMap market()
    {
        return isUserInTutorial() && allowed != null ? allowed.getDictionary("market") : null;
    }

    /**
     * A market category or item the player may pick: outside the tutorial any, inside the step's
     * market category or item, or any when the step names neither.
     */
    public boolean categoryAllowed(int id)
    {
        if (!isUserInTutorial()) {
            return true;
        }
        StormHashMap market = market();
        return market != null && (market.getInt("categoryId") == id || market.getInt("itemId") == id
                || market.getInt("categoryId") == 0 && market.getInt("itemId") == 0);
    }

    public boolean isMarketInSingleItemMode()
    {
        return market() != null && market().getInt("itemId") != 0;
    }

    public boolean onlyCategory()
    {
        return market() != null && market().getBoolean("onlyCategory");
    }

    public String currentMarketLabel()
    {
        return market() == null ? null : market().getString("label");
    }

    public abstract boolean selectCellAllowed(Cell cell);

    public abstract boolean harvestAllowedForCell(Cell cell);

    public abstract boolean canShowContextMenu(List<StormHashMap> menu);

    public abstract boolean watchOnlyStep();

    public abstract boolean doneButtonAllowed();

    public abstract boolean canExitEditMode();

    public abstract boolean marketAllowed();

    public abstract void questOpened(Quest quest);

    public abstract CGPoint firstArrowPoint();

    public abstract void tappedOnContextMenu();

    // What the game reports, each the action of the name given.

    public void harvestCell(Cell cell)
    {
        actionPerformed("harvestIt", cell.itemId, cell);
    }

    public void harvestContract(int itemId)
    {
        actionPerformed("harvestContract", itemId, null);
    }

    public void prepareCell(Cell cell)
    {
        actionPerformed("prepareCell", cell.itemId, cell);
    }

    public void advancePreparationOnCell(Cell cell)
    {
        actionPerformed("advancePreparation", cell.itemId, cell);
    }

    public void farmVisited()
    {
        actionPerformed("farmVisited");
    }

    public void leveledUpTo(int level)
    {
        actionPerformed("levelUp");
    }

    public void leveledUpViewed()
    {
        actionPerformed("levelUpViewed");
    }

    public void userAvatarSet()
    {
        actionPerformed("userAvatarSet");
    }

    public void messageDialogViewButtonClicked()
    {
        actionPerformed("messageDialogButton");
    }

    public void tappedOnAcceptButton()
    {
        actionPerformed("tapOnAcceptButton");
    }

    public void tappedOnTutorialQuest()
    {
        actionPerformed("tapOnTutorialQuest");
    }

    public void tapThatDidNotConfirm(Vertex point)
    {
        actionPerformed("tapThatDidNotConfirm");
    }

    public void marketOpenedFromPlow()
    {
        actionPerformed("marketOpened");
    }

    public void marketCategorySelected(int tab)
    {
        actionPerformed("marketCategorySelected");
    }

    public void marketSelectedItem(int itemId)
    {
        actionPerformed("marketSelectedItem", itemId, null);
    }

    public void marketClosedNoSelection()
    {
        actionPerformed("marketClosed");
    }

    public void marketModeExited()
    {
        actionPerformed("marketModeExited");
    }
}
