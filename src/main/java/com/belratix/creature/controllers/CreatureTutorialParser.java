/*
 * Runs the creature game's step-by-step tutorial on top of TutorialParserBase, reading each step
 * of tutorialFlow for its "allowed", "advance", "arrows", "camera" and duration data. The
 * permission checks here use that data to gate cell selection, context menus, harvesting, the
 * market and edit mode while the user is in the tutorial, and most of them answer permissively
 * outside it. Small notifier methods forward a fixed action key string to actionPerformed when the
 * player does something. refreshViews applies the current step's permissions to the GameActivity
 * controls, while showMessage, showArrows and setCamera present the step's text, pointer arrows
 * and camera focus.
 */
package com.belratix.creature.controllers;

import android.content.Context;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.creature.model.CreatureTutorialArrowModel;
import com.belratix.creature.view.CreatureGuideOverlayView;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.TutorialArrowModel;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FullScreenGuideOverlayView;

import caltebex.bottomcontextmenu.BottomContextMenuItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CreatureTutorialParser extends TutorialParserBase
{
    /**
     * Action keys handed to actionPerformed by the notifier methods below; the string values, not
     * the constant names, are what reaches actionPerformed, and questOpened passes its own literal
     * "openQuest".
     */
    public static final String FEED_ANIMAL_ACTION = "feedAnimal";
    public static final String TAP_ON_CONTEXT_MENU_ACTION = "tapOnContextMenu";
    public static final String TAP_ON_PLACE_CITIZEN_ACTION = "tapOnPlaceCitizen";
    public static final String TAP_ON_QUEST_ACTION = "tapOnQuestButton";
    public static final String FEED_CITIZEN_ACTION = "feedCitizen";
    public static final String COLLET_BABY = "collectBaby";
    public static final String TAP_ON_NEST_ACTION = "tapOnNest";
    public static final String LEVEL_DRAGON_ACTION = "levelDragon";

    public static final String TAP_ON_NURSERY_BUTTON_ACTION = "tapOnNurseryButton";

    public static final String TAP_ON_FARM_ACTION = "tapOnFarm";

    public static final String CONSTRUCT_HABITAT_ACTION = "constructHabitat";

    public static final String FARM_READY_ACTION = "farmReady";


    public static final String UNLOCK_NEST = "unlockNest";

    /**
     * Keys looked up in the current step's allowed map; each is read as a boolean flag by the
     * helpers and refreshViews.
     */
    public static final String NO_HEADER_ALLOWED = "noHeader";
    public static final String SPEED_UP_ACTION = "speedUp";

    public static final String NURSERY_BUTTON_ALLOWED = "nurseryButton";

    /**
     * Server-unit offsets added to every arrow before any per-arrow "offset", e.g. coordinates
     * (100, 40) with offset (2, -5) give the server point (110, 55).
     */
    protected static final int TUTORIAL_PARSER_ARROW_OFFSET_X = 8;
    protected static final int TUTORIAL_PARSER_ARROW_OFFSET_Z = 20;

    public static final String KEEP_SELECTION_ALLOWED = "keepSelection";
    /**
     * Set from the current step in parseCurrentState and read by showMessage only when it creates
     * a new guide overlay, so a step that reuses an existing overlay keeps that overlay's earlier
     * style.
     */
    private boolean usingFullScreenImageExplanationView;

    @Override
    public void refreshViews()
    {
        super.refreshViews();

        // Outside the tutorial keepSelectionAllowed is always true, so the selected cell is
        // cleared only by tutorial steps that do not ask to keep it.
        if(!keepSelectionAllowed())
        {
            GameController.instance().setSelectedCell(null);
        }

        GameActivity activity = CallCenter.getGameActivity();

        if(isUserInTutorial())
        {
            // The list stays null when the step has no allowed map, and it is handed to
            // GameController either way.
            List<String> menuItemKeys = null;
            if(this.allowed != null)
            {
                menuItemKeys = (List)this.allowed.getArray("contextMenuItem");
            }
            GameController.instance().setAllowedTutorialContextMenuItems(menuItemKeys);
        }



        // Checked whether or not the user is in the tutorial: any allowed map with noHeader set
        // hides the header.
        if(this.allowed != null && this.allowed.getBoolean(NO_HEADER_ALLOWED))
        {
            activity.topHeaderView.setVisibility(View.INVISIBLE);
        }
        else
        {
            activity.topHeaderView.setVisibility(View.VISIBLE);
        }

        // Outside the tutorial the full menu set is restored and the population and happiness
        // glows are hidden.
        if(!isUserInTutorial())
        {
            activity.hideActionModeMenu();
            activity.showMainMenuButton();
            activity.hideToolMenu();
            activity.showNavigationView();
            activity.setPopulationGlowHidden(true);
            activity.setHappinessGlowHidden(true);

            // Show the utility menu.
            if(activity.utilityMenuView != null)
            {
                activity.utilityMenuView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Hide the utility menu.
            if(activity.utilityMenuView != null)
            {
                activity.utilityMenuView.setVisibility(View.INVISIBLE);
            }

            // The following blocks each show or hide the same views, so the last applicable one
            // wins: the navigation view ends visible only when doneButtonAllowed or
            // nurseryButtonAllowed holds, and the main menu button ends visible only when
            // navigation is allowed and neither tools nor the done button are.
            if(navigationAllowed())
            {
                activity.showMainMenuButton();
                activity.showNavigationView();
            }
            else
            {
                activity.hideNavigationView();
                activity.hideMainMenuButton();
            }

            if(toolsAllowed())
            {
                activity.showNavigationView();

                if(isUserInTutorial())
                {
                    activity.hideMainMenuButton();
                }
                else
                {
                    activity.showMainMenuButton();
                }
            }
            else
            {
                activity.hideNavigationView();
            }

            // The visitor home button may be absent, so it is touched only when present.
            if(homeButtonAllowed() && activity.visitorHomeButton != null)
            {
                activity.visitorHomeButton.setVisibility(View.VISIBLE);
            }
            else if(activity.visitorHomeButton != null)
            {
                activity.visitorHomeButton.setVisibility(View.INVISIBLE);
            }

            if(doneButtonAllowed())
            {
                activity.showNavigationView();
                activity.hideMainMenuButton();
            }
            else
            {
                activity.hideNavigationView();
            }

            if(questButtonAllowed())
            {
                activity.showTutorialQuestArrow();
                activity.showQuestView(true);
            }
            else
            {
                activity.hideTutorialQuestArrow();
            }

            // A nursery step keeps the navigation view visible but disables the navigation menu;
            // any other state re-enables it.
            if(nurseryButtonAllowed())
            {
                activity.showNavigationView();
                activity.disableNavigationMenu();
            }
            else
            {
                activity.enableNavigationMenu();
            }

            activity.refreshQuestButtons();

            // Runs after all controls are set for the step.
            showDialogIfNeeded();
        }
    }

    @Override
    protected void parseCurrentState()
    {
        // Moving past the last step ends the tutorial instead of reading outside tutorialFlow.
        if(currentState >= tutorialFlow.size())
        {
            endTutorial();
        }

        else
        {
            // Captured before the base parsing so showMessage sees this step's value if that
            // parsing displays a message.
            usingFullScreenImageExplanationView = tutorialFlow.get(currentState).getBoolean("usingFullScreenImageExplanationView");
            super.parseCurrentState();

        }
    }

    @Override
    protected void endTutorial()
    {
        super.endTutorial();

        GameActivity activity = CallCenter.getGameActivity();
        // After the base cleanup, the main context menu is shown, the CategoryActivity hint is
        // cleared and the activity returns to the Home display state.
        ContextMenu.menu().showMenuWithTarget("main-menu", activity);

        CallCenter.set("CategoryActivity", "hint", "");

        activity.setDisplayState(GameActivityBase.GameDisplayState.Home);
    }

    @Override
    protected void showMessage(String msg, boolean cacheMessage)
    {
        if(cacheMessage)
        {
            this.messageCached = msg;
        }

        Context context = CallCenter.getGameActivity();
        GameContext gameContext = GameContext.instance();

        // A null, empty or "[]" message means no text: the overlay is dismissed and its reference
        // dropped so the next message builds a fresh one.
        if(msg == null || msg.length() == 0 || msg.equals("[]"))
        {
            if(this.guideOverlayView != null)
            {
                this.guideOverlayView.dismiss();
                this.guideOverlayView = null;
            }
        }
        else if(this.duration < 0)
        {
            // A negative duration selects a full-screen guide whose delay is its magnitude, e.g.
            // duration -3 gives tutorialDelay 3; this view is not kept in guideOverlayView.
            FullScreenGuideOverlayView fullscreenGuide = FullScreenGuideOverlayView.viewWithMessage(context, msg, gameContext.appConstants.tutorialGuide);
            fullscreenGuide.tutorialDelay = -this.duration;
            fullscreenGuide.setDelegate(this);
            fullscreenGuide.show();
        }
        else
        {
            // An existing overlay is reused and only its message replaced; a new one is built and
            // shown only when none exists.
            if(this.guideOverlayView == null)
            {
                this.guideOverlayView = CreatureGuideOverlayView.viewWithGuideImage(context, ImageUtilExtensions.guideTutorialImageUrl(gameContext.appConstants.tutorialGuide));

                // Explanation style hides the guide figure and shows the full-screen image view,
                // each only if the view has it.
                if(this.usingFullScreenImageExplanationView)
                {
                    ((CreatureGuideOverlayView)this.guideOverlayView).explanationStyle = true;
                    if(((CreatureGuideOverlayView)this.guideOverlayView).guideView != null)
                    {
                        ((CreatureGuideOverlayView)this.guideOverlayView).guideView.setVisibility(View.INVISIBLE);
                    }

                    if(((CreatureGuideOverlayView)this.guideOverlayView).fullScreenImageExplanationView != null)
                    {
                        ((CreatureGuideOverlayView)this.guideOverlayView).fullScreenImageExplanationView.setVisibility(View.VISIBLE);
                    }
                }

                this.guideOverlayView.show();
            }

            this.guideOverlayView.setMessage(msg);
        }
    }

    @Override
    public boolean doneButtonAllowed()
    {
        // True outside the tutorial, or when the step's allowed map sets doneButton.
        if(!isUserInTutorial() || (this.allowed != null && this.allowed.getBoolean("doneButton")))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean canExitEditMode()
    {
        // During the tutorial, leaving edit mode follows the same rule as the done button.
        if(isUserInTutorial())
        {
            return doneButtonAllowed();
        }

        return true;
    }

    @Override
    public boolean marketAllowed()
    {
        // Only the presence of a "market" key is checked, so any value under it enables the
        // market.
        if(!isUserInTutorial() || (this.allowed != null && this.allowed.containsKey("market")))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    protected void feedAnimal(Cell cell)
    {
        // Reports the fed item's id and cell along with the action, and only while in the
        // tutorial.
        if(isUserInTutorial())
            actionPerformed(FEED_ANIMAL_ACTION, cell.itemId, cell);
    }

    public boolean feedCitizen(int experienceEarned)
    {
        // When the first advance entry sets a nonzero experience threshold, the action fires only
        // once that much is earned, e.g. threshold 50 with 30 earned returns false, with 50 it
        // fires and returns true; with no threshold it always fires and returns true.
        if(advance != null && advance.size() > 0 && advance.get(0).getInt("experience") != 0)
        {
            if(experienceEarned >= advance.get(0).getInt("experience"))
            {
                actionPerformed(FEED_CITIZEN_ACTION);
                return true;
            }
            else
            {
                return false;
            }
        }

        actionPerformed(FEED_CITIZEN_ACTION);
        return true;
    }

    protected void collectBaby()
    {
        actionPerformed(CreatureTutorialParser.COLLET_BABY);
    }

    protected void unlockNest()
    {
        actionPerformed(UNLOCK_NEST);
    }

    /**
     * Returns true on the first entry equal to key; null entries are skipped and a null list gives
     * false.
     */
    protected boolean keepSelectionAllowedHelper(List<String> menuItems, String key)
    {
        if(menuItems != null)
        {
            for(String item : menuItems)
            {
                if(item != null && item.equals(key))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rules are tried in order and the first match keeps the selection: not in the tutorial, the
     * keepSelection flag, a first allowed menu item of "dragon1", or "speedup" anywhere in the
     * allowed list.
     */
    private boolean keepSelectionAllowed()
    {
        // When not in tutorial, the selection shouldn't be cleared.
        if(!isUserInTutorial())
        {
            return true;
        }

        // If we're in a tutorial and keep selection is allowed, keep the selection.
        // In this case we don't care if the context menu item is allowed
        if(this.allowed != null && this.allowed.getBoolean(KEEP_SELECTION_ALLOWED))
        {
            return true;
        }

        // If in the tutorial and the first allowed context menu item is dragon1.
        if(this.allowed != null && this.allowed.getArray("contextMenuItem") != null && !this.allowed.getArray("contextMenuItem").isEmpty() && "dragon1".equals(this.allowed.getArray("contextMenuItem").get(0)))
        {
            return true;
        }

        // If we're in a tutorial and the allowed tutorial item is speedup, keep the selection
        if(this.allowed != null && this.allowed.getArray("contextMenuItem") != null && keepSelectionAllowedHelper((List)this.allowed.getArray("contextMenuItem"), "speedup"))
        {
            return true;
        }

        return false;
    }

    private boolean nurseryButtonAllowed()
    {
        // True outside the tutorial, or when the step's allowed map sets nurseryButton.
        boolean result = !isUserInTutorial() || (this.allowed != null && this.allowed.getBoolean(NURSERY_BUTTON_ALLOWED));

        return result;
    }

    protected void tappedOnNurseryButton()
    {
        actionPerformed(TAP_ON_NURSERY_BUTTON_ACTION);
    }

    @Override
    public void tappedOnContextMenu()
    {
        actionPerformed(TAP_ON_CONTEXT_MENU_ACTION);
    }

    protected void tappedOnNest()
    {
        actionPerformed(TAP_ON_NEST_ACTION);
    }

    protected void tappedOnFarm()
    {
        actionPerformed(TAP_ON_FARM_ACTION);
    }

    public void tappedOnQuest()
    {
        actionPerformed(TAP_ON_QUEST_ACTION);
    }

    public void tappedOnPlaceCitizen()
    {
        actionPerformed(TAP_ON_PLACE_CITIZEN_ACTION);
    }

    public void speedUp()
    {
        actionPerformed(SPEED_UP_ACTION);
    }

    protected void levelDragon()
    {
        actionPerformed(LEVEL_DRAGON_ACTION);
    }

    public void constructHabitat()
    {
        actionPerformed(CONSTRUCT_HABITAT_ACTION);
    }

    public void farmReady()
    {
        actionPerformed(FARM_READY_ACTION);
    }

    @Override
    public boolean selectCellAllowed(Cell selectedCell)
    {
        // Stays false in the tutorial unless the step is not watch-only and has advance entries,
        // an allowed map, a duration of zero or a duration above 10.
        boolean allowed = false;

        if(!isUserInTutorial())
        {
            allowed = true;
        }
        else if(!watchOnlyStep() && (this.advance != null && this.advance.size() != 0 || this.allowed != null || this.duration == 0 || this.duration > 10))
        {
            // A harvest step refuses cells that BoardManager says cannot be harvested, returning
            // at once.
            if(this.advance != null && this.advance.size() > 0)
            {
                String action = this.advance.get(0).getString("action");

                if("harvestIt".equals(action) && !BoardManager.instance().canHarvestCell(selectedCell))
                {
                    return false;
                }

                else if("harvestContract".equals(action) && !BoardManager.instance().canHarvestContractCell(selectedCell))
                {
                    return false;
                }
            }

            // With arrows on screen, or a farm-tap step when a factory cell is tapped, the
            // decision goes to clickAllowedForPoint.
            if(this.arrows != null && this.arrows.size() != 0 || (selectedCell != null && selectedCell.getItem().isFactory() && this.advance != null && this.advance.size() > 0 && TAP_ON_FARM_ACTION.equals(this.advance.get(0).getString("action"))))
            {
                // A null cell is checked at the origin.
                int x = 0;
                int z = 0;
                if(selectedCell != null)
                {
                    x = selectedCell.x;
                    z = selectedCell.z;
                }
                // Integer division by 120 turns cell coordinates into the point passed on, e.g. x
                // 250 becomes 2 and z 119 becomes 0.
                allowed = clickAllowedForPoint(Vertex.make(x / 120, 0.0f, z / 120));
            }
            else
            {
                // Otherwise selection is refused once the context menu already shows one of the
                // step's allowed items, and allowed when no such list exists.
                allowed = this.allowed == null || this.allowed.getArray("contextMenuItem") == null || !alreadyHasOneOf((List)this.allowed.getArray("contextMenuItem"));
            }
        }

        return allowed;
    }

    @Override
    public boolean watchOnlyStep()
    {
        // A step with noTapsAllowed is watched only, and selectCellAllowed refuses every tap
        // during it.
        return this.allowed != null && this.allowed.getBoolean("noTapsAllowed");
    }

    @Override
    public void questOpened(Quest quest)
    {
        Quest tutorialQuest = GameContext.instance().tutorialQuest;

        // Only the tutorial quest counts, matched by questId, so opening other quests reports
        // nothing.
        if(quest != null && tutorialQuest != null && quest.questId == tutorialQuest.questId)
        {
            actionPerformed("openQuest");
        }
    }

    @Override
    public CGPoint firstArrowPoint()
    {
        // The first arrow's x and z become the point; a missing first arrow or coordinates yields
        // the origin.
        if(this.arrows != null && this.arrows.get(0) != null)
        {
            StormHashMap arrowCoordinates = this.arrows.get(0).getDictionary("coordinates");

            if(arrowCoordinates != null)
            {
                return new CGPoint(arrowCoordinates.getFloat("x"), arrowCoordinates.getFloat("z"));
            }
        }

        return new CGPoint(0.0f, 0.0f);
    }



    @Override
    protected void showArrows()
    {
        // Clears the tools arrow and earlier arrows before building a new list, so arrows never
        // pile up across steps.
        hideToolsArrow();
        clearArrowsIfNeeded();
        this.arrowsInPlay = new ArrayList();

        if(this.arrows != null)
        {
            for(StormHashMap arrowDict : this.arrows)
            {
                // Arrows that checkToolsArrow claims are not placed on the board.
                if(checkToolsArrow(arrowDict))
                    continue;

                int xOffset = TUTORIAL_PARSER_ARROW_OFFSET_X;
                int zOffset = TUTORIAL_PARSER_ARROW_OFFSET_Z;
                StormHashMap arrowCoordinates = arrowDict.getDictionary("coordinates");
                StormHashMap offset = arrowDict.getDictionary("offset");

                // A per-arrow offset adds to the defaults rather than replacing them.
                if(offset != null)
                {
                    xOffset += offset.getInt("x");
                    zOffset += offset.getInt("z");
                }

                CreatureTutorialArrowModel arrow = new CreatureTutorialArrowModel(TutorialArrowModel.AnimationType.BOUNCE_ANIMATION, arrowDict.getInt("direction"));

                Vertex position = Vertex.make();
                if(arrowCoordinates != null)
                {
                    position.setWithServerPoint(arrowCoordinates.getInt("x") + xOffset, 0, arrowCoordinates.getInt("z") + zOffset);
                }
                else
                {
                    // Without coordinates the arrow sits at the offsets alone, e.g. (8, 20) with
                    // no extra offset.
                    position.setWithServerPoint(xOffset, 0, zOffset);
                }

                arrow.setPosition(position);
                arrow.setHidden(false);

                arrowsInPlay.add(arrow);
            }
        }
    }

    public boolean alreadyHasOneOf(List<String> menuItems)
    {
        // Ids of the context menu views on screen are gathered into a set, so duplicates collapse
        // and non-item views are ignored.
        Set<String> currMenuItems = new HashSet();

        List<?> views = ContextMenu.menu().menuView.getCurrentItemViews();

        if(views != null)
        {
            for(Object obj : views)
            {
                if(obj instanceof BottomContextMenuItemView)
                {
                    BottomContextMenuItemView itemView = (BottomContextMenuItemView)obj;
                    currMenuItems.add(itemView.itemData.getString("id"));
                }
            }
        }

        // True as soon as any expected id matches an id currently shown; an empty list or an empty
        // menu gives false.
        for(String expectedMenuItem : menuItems)
        {
            for(String currMenuItem : currMenuItems)
            {
                if(expectedMenuItem.equals(currMenuItem))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean harvestAllowedForCell(Cell cell)
    {
        // Harvesting is allowed when either harvest action is allowed for the cell, or for any
        // cell when the first advance action is tapOnPlaceCitizen.
        return actionAllowed("harvestIt", cell) || actionAllowed("harvestContract", cell) || (this.advance != null && this.advance.size() > 0 && TAP_ON_PLACE_CITIZEN_ACTION.equals(this.advance.get(0).getString("action")));
    }

    public boolean canProduceItem(Item item)
    {
        // No allowed map or no market entry means any item may be produced; otherwise only the
        // item whose id matches, e.g. market itemId 12 allows item 12 and refuses item 13.
        return this.allowed == null || this.allowed.get("market") == null || this.allowed.getDictionary("market").getInt("itemId") == item.id;
    }

    @Override
    public boolean canShowContextMenu(List<StormHashMap> menu)
    {
        // Outside the tutorial any menu may show; inside it, a menu shows only if one of its
        // entries has an id in the allowed list, and no list means none shows.
        boolean allowed = true;

        if(isUserInTutorial())
        {
            allowed = false;

            if(this.allowed != null && this.allowed.getArray("contextMenuItem") != null)
            {
                for(StormHashMap menuItem : menu)
                {
                    for(String menuId : (List<String>)this.allowed.getArray("contextMenuItem"))
                    {
                        // Both loops stop at the first match.
                        if(menuId.equals(menuItem.getString("id")))
                        {
                            allowed = true;
                            break;
                        }
                    }

                    if(allowed)
                    {
                        break;
                    }
                }
            }
        }

        return allowed;
    }

    protected boolean canShowInfoMessage()
    {
        // Info messages show only outside the tutorial.
        if(!isUserInTutorial())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void setCamera()
    {
        StormHashMap camera = null;

        if(this.tutorialFlow != null)
        {
            // The camera setting comes from the current step; a step without one leaves the camera
            // untouched.
            StormHashMap currentTutorial = this.tutorialFlow.get(this.currentState);

            if(currentTutorial != null)
            {
                camera = currentTutorial.getDictionary("camera");
            }
        }

        if(camera != null)
        {
            DriveScene scene = DriveEngine.currentScene();

            GameContext context = GameContext.instance();
            AppConstants constants = context.appConstants;
            // The tutorial pans at the controller's usual multiplier plus a tutorial-specific
            // difference from AppConstants.
            float speed = GameController.instance().getTranslateSpeedMultiplier() + constants.tutorialTranslateSpeedMultiplierDifference;
            scene.focusCameraOnPoint(Vertex.serverPointToVertex(camera.getInt("x"), camera.getInt("z")), speed);

            float zoom = camera.getFloat("zoom");

            // A zoom of zero leaves the zoom as it is; otherwise both the current zoom and the
            // animation target are set, so no zoom animation pulls it back.
            if(zoom != 0)
            {
                scene.camera.setZoom(zoom);
                scene.camera.setAnimateToZoom(zoom);
            }
        }
    }
}
