/*
 * Shows one citizen from the current board, found by using `citizenId` as a string key into
 * `Board.currentBoard().citizens`. `onCreate` binds the views and wires the buttons, then
 * `viewDidLoad` resets the camera and progress state and fills the labels through
 * `initializeData`. `onResume` runs `enter`, which zooms the camera onto the citizen's habitat and
 * saves the previous camera, and then `refresh`, which counts the food display down. Feeding runs
 * through `feedCitizen`, which schedules delayed UI updates on the shared `timer` and runs them on
 * the UI thread. Leaving goes through `dismissed`, whose `exit` restores animations and the saved
 * camera.
 */
package com.belratix.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.creature.view.ChangeCitizenNameDialogView;
import com.belratix.creature.view.MessageFailureDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 
 * CitizenDetailsActivity displays detail information about a Citizen object.
 */
public class CitizenDetailsActivity extends S8Activity implements DialogView.Delegate
{
    /**
     * Origin vertex that marks "no saved camera target" in `oldCameraTarget` and is used to clear
     * the game activity's selected cell point; it is assigned by reference, not copied.
     */
    protected static final Vertex zeroVertex = Vertex.make(0.0f, 0.0f, 0.0f);
    /**
     * Food count currently shown on `foodButton`; it is static, so it carries over between
     * instances of this screen. The value 0 means unset, and `refresh` then seeds it from
     * `user.food`.
     */
    protected static int oldFoodValue = 0;
	protected S8AutoResizeTextView infoTextView;
    /**
     * Key of the shown citizen in the board's citizen map, matched as `String.valueOf(citizenId)`;
     * it is reset to -1 when the outlets are cleaned up.
     */
    public int citizenId = -1;
    /**
     * Lazily created daemon timer shared by every delayed task on this screen; `onPause` cancels
     * it and sets it to null, so the next scheduling call builds a new one.
     */
    protected Timer timer = null;
    protected ImageButton backButton;
    protected View progressBarBackground;
    protected View progressBarView;
    /**
     * When false, `updateProgressBar` shows a near-empty bar as full; `updateProgressBar` sets it
     * back to true after one use.
     */
    protected boolean progressBarShouldUpdateLevel;
    /**
     * Camera zoom and target saved by `enter` and restored by `resumeAnimationsInBoard`; a zoom of
     * 0 and the zero vertex mean nothing is saved.
     */
    protected float oldZoom;
    protected Vertex oldCameraTarget;    
    /**
     * Food cost at the citizen's current level, set by `refreshFeedButtonLabel`; `refresh` uses a
     * tenth of it as the step size of the food countdown.
     */
    protected int foodNeeded;
    protected S8AutoResizeTextView nameLabel;
    protected S8AutoResizeTextView typeLabel;
    protected S8AutoResizeTextView levelLabel;
    protected S8AutoResizeTextView earnsLabel;
    protected S8AutoResizeTextView maxLevelLabel;
    protected S8ImageView elementIcon1;
    protected S8ImageView elementIcon2;
    protected S8ImageView elementIcon3;
    protected S8ImageView elementIcon4;
    protected S8AutoResizeButton feedButton;
    protected S8AutoResizeTextView foodNeededLabel;
    protected S8AutoResizeButton foodButton;
    protected S8AutoResizeButton morphButton;
    protected ImageButton sellCitizenButton;
    protected ImageButton switchHabitatButton;
    protected ImageButton changeNameButton;
    protected ImageView tutorialArrow;
    
    
    //
    // Activity management
    //
    protected void onCreate()
    {
        super.onCreate();
		// The layout must be set before any `findViewById` below, or every lookup would return
		// null.
		setContentView(getLayout());
		infoTextView = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("info_text_view"));
        backButton = (ImageButton) findViewById(ResourceHelper.getId("back_button"));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { dismissed(); }
        });
        
        nameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("name_label"));
        typeLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("type_label"));
        progressBarBackground = findViewById(ResourceHelper.getId("progress_bar_backgr"));
        progressBarView = findViewById(ResourceHelper.getId("progress_bar_view"));
        levelLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("level_label"));
        earnsLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("earns_label"));
        elementIcon1 = (S8ImageView) findViewById(ResourceHelper.getId("element_icon_1"));
        elementIcon2 = (S8ImageView) findViewById(ResourceHelper.getId("element_icon_2"));
        elementIcon3 = (S8ImageView) findViewById(ResourceHelper.getId("element_icon_3"));
        elementIcon4 = (S8ImageView) findViewById(ResourceHelper.getId("element_icon_4"));
        morphButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("morph_button"));
        // The morph button shares the feed handler, because `feedCitizen` itself branches to
        // `startMetamorphosis` when the citizen can morph.
        morphButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { feedCitizen(); }
        });
		feedButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("feed_button"));
		feedButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) { feedCitizen(); }
		});
        foodNeededLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("food_needed_label"));
        foodButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("food_button"));
        foodButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { foodButtonTapped(); }
        }); 
        changeNameButton = (ImageButton) findViewById(ResourceHelper.getId("change_name_button"));
        changeNameButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { changeNameButtonTapped(); }
        });
        
        sellCitizenButton = (ImageButton) findViewById(ResourceHelper.getId("sell_citizen_button"));
        sellCitizenButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { sellCitizenButtonTapped(); }
        });    
        
        switchHabitatButton = (ImageButton) findViewById(ResourceHelper.getId("switch_habitat_button"));
        switchHabitatButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { moveCitizenButtonTapped(); }
        });
        maxLevelLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("max_level_label"));
        
        tutorialArrow = (ImageView)findViewById(ResourceHelper.getId("tutorial_arrow"));
		// Runs last because `initializeData` writes to every view bound above.
		viewDidLoad();
    }
    
    protected void onResume()
    {
        super.onResume();
        // `enter` reloads the data and recentres the camera on each resume; `refresh` then syncs
        // the food counter and tutorial arrow.
        enter();
        refresh();
    }
    
    protected void onPause()
    {
    	// Cancelling drops every pending delayed task, including the experience update, level-up
    	// effects and camera restore. Setting the field to null matters because a cancelled
    	// `java.util.Timer` rejects new tasks.
    	if(timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
        super.onPause();
    }
	
    protected void onDestroy()
    {
        dealloc();
        super.onDestroy();
    }
    
    public int getLayout() { return ResourceHelper.getLayout("citizen_details_activity"); }
    public void onBackPressed()
    {
        // If `ViewUtil.handleBackPressed` reports that it handled the press, the screen stays
        // open; otherwise back works like the back button.
        if(ViewUtil.handleBackPressed()) return;
        dismissed();
    }
    
    //
    // standard ViewController stuff 
    //
	protected void cleanupOutlets()
	{
        nameLabel = null;
        typeLabel = null;
        levelLabel = null;
        progressBarView = null;
        earnsLabel = null;
        infoTextView = null;
        maxLevelLabel = null;
        elementIcon1 = null;
        elementIcon2 = null;
        elementIcon3 = null;
        elementIcon4 = null;
        feedButton = null;
        foodNeededLabel = null;
        foodButton = null;
        morphButton = null;
        sellCitizenButton = null;
        switchHabitatButton = null;
        backButton = null;
		citizenId = -1;
	}
	
    public void dealloc()
    {
    	cleanupOutlets();

    	super.dealloc();
    }
    
    protected void viewDidLoad()
    {
        // Sets the sentinels `resumeAnimationsInBoard` checks, so nothing is restored until
        // `enter` saves a real camera state.
        oldZoom = 0.0f;
        oldCameraTarget = zeroVertex;
        progressBarShouldUpdateLevel = true;
        // Starting value for the countdown step until `refreshFeedButtonLabel` sets the real cost.
        foodNeeded = 1;
        initializeData();
    }
    
    protected void viewDidUnload()
    {
    	cleanupOutlets();
    	citizenId = -1;
    }
    
    //
    // display management
    //
    protected Citizen getCitizenFromCurrentBoard()
    {
        // Returns null when no citizen has this key, for example after the citizen was sold or
        // after `citizenId` was reset to -1.
        Board board = Board.currentBoard();
        Map<String, Citizen> citizens = board.citizens;
        Citizen citizen = citizens.get(String.valueOf(citizenId));
        return citizen;
    }
    
    public void refresh()
    {
    	Citizen citizen = getCitizenFromCurrentBoard();

    	// A missing citizen closes the screen instead of drawing stale data; `feedCitizen` relies
    	// on this by calling `refresh` on null.
    	if(citizen == null)
    	{
    		dismissed();
    		return;
    	}
    	PromotionAdBillboardModel.instance().refreshView();
        UserInfo user = GameContext.instance().userInfo;
        // Counts the displayed food toward the real value instead of jumping. A rise or equal
        // value snaps at once; a drop steps down by ceil(foodNeeded / 10) every 50 ms. For
        // example, with foodNeeded 25 the step is 3, so 100 going to 90 shows 97, 94, 91, 88, and
        // the next tick snaps up to 90.
        if (oldFoodValue == 0)
        {
            oldFoodValue = user.food;
        }
        if (oldFoodValue <= user.food)
        {
            oldFoodValue = user.food;
        }
        else
        {
            oldFoodValue = (int)(oldFoodValue - Math.ceil(foodNeeded / 10.0f));
            if(timer == null)
            {
                  timer = new Timer(true);
            }
            // The task runs on the timer's thread, so it posts `refresh` back to the UI thread
            // before touching views; each tick schedules the next one until the display catches
            // up.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    AppBase.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            refresh();
                        }
                    });
                }
            }, 50);
        }
        if (foodButton != null)
        {
            foodButton.setText(String.valueOf(oldFoodValue));
        }

        TutorialParser parser = TutorialParser.instance();
        // The arrow is shown and flashed on every refresh while the tutorial is active, including
        // each countdown tick.
        if(parser.isUserInTutorial())
        {
        	tutorialArrow.setVisibility(View.VISIBLE);
        	TutorialParser.flashArrow(tutorialArrow, 100.0f);
        }
        else
        {
        	tutorialArrow.setVisibility(View.INVISIBLE);
        }
    }

    protected void initializeData()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        nameLabel.setText(citizen.name);
        typeLabel.setText(citizen.item().name);
        // Hidden here, and shown again by `refreshFeedButtonLabel` only at max level.
        maxLevelLabel.setVisibility(View.INVISIBLE);
        
        levelLabel.setText(String.valueOf(citizen.level()));
        
        ArrayList<S8ImageView> typeArray = new ArrayList<S8ImageView>();
        typeArray.add(elementIcon1);
        typeArray.add(elementIcon2);
        typeArray.add(elementIcon3);
        typeArray.add(elementIcon4);
        GameActivity gcv = CallCenter.getGameActivity();        
        // The game activity fills the four element icons from the item's type images.
        gcv.populateImageTypeIcons(typeArray, citizen.item().typeImages());
        
        // Order matters: `updateCitizenExperience` draws the bar with the one-shot flag cleared,
        // then `updateCitizenLevel` redraws it with the flag set and updates the level label and
        // info text.
        updateCitizenExperience();
        updateCitizenLevel();
        refreshFeedButtonLabel();
        
        if (citizen.canMorph())
        {
            enableMorphButton();
        }

        // During the tutorial every button except feed is disabled, including back, so feeding is
        // the only action left. Outside the tutorial all of them are enabled, which also overrides
        // the disabled morph state that `refreshFeedButtonLabel` set.
        TutorialParser parser = TutorialParser.instance();
        if(parser.isUserInTutorial())
        {
        	this.foodButton.setEnabled(false);
            this.morphButton.setEnabled(false);
            
            this.changeNameButton.setEnabled(false);
            this.sellCitizenButton.setEnabled(false);
            this.switchHabitatButton.setEnabled(false);
            backButton.setEnabled(false);
        }
        else
        {
        	this.foodButton.setEnabled(true);
            this.morphButton.setEnabled(true);
            this.sellCitizenButton.setEnabled(true);

            this.changeNameButton.setEnabled(true);
            this.switchHabitatButton.setEnabled(true);
            backButton.setEnabled(true);
        }
    }

    protected void updateCitizenLevel()
    {
    	Citizen citizen = getCitizenFromCurrentBoard();

        int level = citizen.level();
        
        // The context menu entry for this citizen is keyed "dragon" plus its id, for example
        // "dragon42"; its level and button image are kept in step with the citizen.
        StringBuffer contextIdBuf = new StringBuffer("dragon");
        contextIdBuf.append(citizen.citizenId);
        String contextId = contextIdBuf.toString();
        ContextMenu.menu().setAttribute("level", String.valueOf(level), contextId);
        ContextMenu.menu().setAttribute("buttonImageName", citizen.hudImageName(), contextId);
        // The hourly income is floored before display, so 12.7 per hour shows as 12.
        long hourlyRate = (long)Math.floor(citizen.hourlyIncomeRate());
        earnsLabel.setText(getResources().getString(R.string.S_EARNS_PER_HOUR, hourlyRate));
        
        Item citizenItem = Item.loadById(citizen.itemId);
        if ((citizenItem != null) && (citizenItem.creature != null))
        {
            StormHashMap creatureInfo = citizenItem.creature.info;
            StormHashMap dict = null;
            if (creatureInfo != null)
            {
                // Creature info is keyed by the current stage, so stage 2 reads the "stage2"
                // dictionary; both "%@" and "%s" in its "info" text are replaced with the
                // citizen's name.
                StringBuffer tmpString = new StringBuffer("stage");
                tmpString.append(citizen.currentStage());
                dict = creatureInfo.getDictionary(tmpString.toString());
            }
            // Cleared first, so the text goes blank when the creature has no entry for this stage.
            infoTextView.setText("");
            if (dict != null)
            {
                String text = dict.getString("info");
                text = text.replace("%@", citizen.name);
                text = text.replace("%s", citizen.name);
                infoTextView.setText(text);
            }
        }
        citizen.update();
        
        // Reset the animating dragon.
        CitizenDriveStar citizenView = (CitizenDriveStar) citizen.associatedView();             
        // Resets the citizen's board view to its normal scale and marks its animation stopped
        // after the update above.
        citizenView.resetMotionBillboardScale();
        citizen.animationStopped();
        
        updateProgressBar();
    }

    protected void updateCitizenExperience()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        // Plays the "chew" sound every time this runs, including when `initializeData` runs on
        // entry.
        BoardManager.instance().playDragonSound(citizen, "chew");
        // The flag keeps a bar that has just reached a level boundary from showing empty before
        // the level-up display runs.
        this.progressBarShouldUpdateLevel = false;
        updateProgressBar();
    }

    protected void updateProgressBar()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        int tempMaxFoodForEachLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
        // Progress is experience within the current level. For example, with 5 feedings per level
        // and experience 7, 7 % 5 = 2 gives 0.4; experience 10 gives 0.
        float tempProgress = ((float)(citizen.experience % tempMaxFoodForEachLevel)) / ((float)tempMaxFoodForEachLevel);
        
        // When the citizen can morph, or the one-shot flag is cleared, a near-zero remainder means
        // the level was just completed, so the bar shows full. With 5 per level and experience 10,
        // it shows full until `updateCitizenLevel` redraws it with the flag set, empty and with
        // the new level number.
        if( (citizen.canMorph()) || 
                (!this.progressBarShouldUpdateLevel) )
        {
            if (tempProgress < 0.01f)
            {
                tempProgress = 1.0f;
            }
        }
        
        // At max level the bar always shows full.
        if (citizen.level() == GameContext.instance().appConstants.maxCitizenLevel)
        {
            tempProgress = 1.0f;
        }

        // The level label is left alone while the bar is full, so the new level number appears
        // only when the bar restarts.
        if (tempProgress != 1.0f)
        {
           levelLabel.setText(String.valueOf(citizen.level()));
        }

        ViewGroup.LayoutParams paramsBack = progressBarBackground.getLayoutParams();
        ViewGroup.LayoutParams paramsFront = progressBarView.getLayoutParams();
        // The fill width is the background's layout width scaled by progress, so the background
        // needs a fixed width; for example, 200 px at 0.4 gives 80 px.
        paramsFront.width = (int) (paramsBack.width * tempProgress);
        progressBarView.setLayoutParams(paramsFront);
        // Resets the one-shot flag so the next call handles a zero remainder normally.
        if (!this.progressBarShouldUpdateLevel)
        {
            this.progressBarShouldUpdateLevel = true;
        }
    }

    protected void levelUpParticle()
    {
        Citizen citizen = getCitizenFromCurrentBoard();        
        CitizenDriveStar citizenView = (CitizenDriveStar) citizen.associatedView();
        StormHashMap eventParticles = GameContext.instance().driveStarData.getDictionary("eventParticles");    
        // The particle billboard is doubled in size before the "levelUp" effect from the drive
        // star data is shown at the citizen's display position.
        citizenView.particleDecorator().eventParticleBillboard().setScale(Vertex.make(2.0f, 2.0f, 2.0f));
        Vertex xyz = citizenView.displayPosition();    
        String driveStarId = eventParticles.getString("levelUp");
        citizen.showEventParticle(driveStarId, xyz, 101);
    }

    //
    // Action management
    //
    public void startMetamorphosis()
    {
    	// The citizen and its habitat are read before `dismissed`, and every path after that works
    	// through the game activity.
    	Citizen citizen = getCitizenFromCurrentBoard();
        BoardManager aBoardManager = BoardManager.instance();
        Cell curHabitat = aBoardManager.habitatOfCitizen(citizen);

        dismissed();
        
        GameActivity activity = CallCenter.getGameActivity();

        // With a cave that has room, the citizen starts morphing directly only when exactly one
        // such cave exists and it can move there from its habitat; otherwise the game activity
        // enters placement mode so the user picks the cave.
        if(aBoardManager.hasAvailableMetamorphosisCell())
        {
            Cell metamorphosisCell = aBoardManager.firstUnfullMetamorphosisCell();
            if (metamorphosisCell != null)
            {
                if ((aBoardManager.numberOfUnfullMetamorphosisCell() == 1) && (aBoardManager.canMoveCitizenFromHabitatToMetamorphosisCave(citizen, curHabitat, metamorphosisCell)))
                {
                    activity.startMorphStage1(citizenId, metamorphosisCell);
                }
                else
                {
                    activity.enterPlaceCitizenMode(CreatureGameActivity.PlaceCitizenMode.MetamorphosisCave, citizen.citizenId, citizen.itemId, curHabitat, metamorphosisCell);
                }
            }
            else
            {
                // Reached when caves are available but none has room; the first full cave is
                // passed to `fertilizeMetamorphosisCave`.
                Cell unfullCell = aBoardManager.firstFullMetamorphosisCell();
                activity.fertilizeMetamorphosisCave(unfullCell);
            }
        }
        else
        {
            //  Tell user to build a metamorphosis cave.
            Item item = Item.itemByCategory(3, 7);
            
            // Without an available cave, the dialog depends on the state: a cave under
            // construction offers a speed-up, a busy cave offers to view it, and otherwise the
            // market is offered.
            Cell metamorphosisCell = aBoardManager.firstMetamorphosisCellBeingBuilt();
            if (metamorphosisCell != null)
            {
                MessageFailureDialogView alertView = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), item,
                         String.format(getResources().getString(R.string.S_METAMORPHOSIS_CAVE_NOT_AVAILABLE), citizen.name),"SPEED UP", activity, "selectAndSpeedUpBuilding", metamorphosisCell, Cell.class);
				if (alertView != null)
				{
					ViewUtil.showOverlay(alertView);
				}
            }
            else
            {
                metamorphosisCell = aBoardManager.firstMetamorphosisCellBusy();
                if (metamorphosisCell != null)
                {
                    MessageFailureDialogView alertView = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), item,
                            String.format(getResources().getString(R.string.S_METAMORPHOSIS_CAVE_BUSY), citizen.name), getResources().getString(R.string.S_VIEW_TEMPLE), activity, "selectAndSpeedUpMorph", metamorphosisCell, Cell.class);
					if (alertView != null)
					{
						ViewUtil.showOverlay(alertView);
					}
                }
                else
                {
                    // The market action string carries the same category pair as the item lookup
                    // and the item id, for example "showMarket:3,7,i,15" for id 15.
                    String goToMarketAction = String.format("showMarket:%d,%d,i,%d", 3, 7, item.id);
                    MessageFailureDialogView alertView = MessageFailureDialogView.viewWithItem(CallCenter.getGameActivity(), item,
                            String.format(getResources().getString(R.string.S_METAMORPHOSIS_CAVE_NOT_AVAILABLE), citizen.name), getResources().getString(R.string.S_GO_TO_MARKET), goToMarketAction);
					if (alertView != null)
					{
						ViewUtil.showOverlay(alertView);
					}
                }
            }
        }
    }
    
    public void moveCitizenButtonTapped()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        GameActivity activity = CallCenter.getGameActivity();
        // The game activity takes over the move; the details screen closes right after.
        activity.menuClickMoveCitizen(citizen);
        dismissed();
    }

    public void changeNameButtonTapped()
    {
        // This screen is the dialog's delegate, so `dialogDidClose` reloads the data and shows the
        // new name.
        ChangeCitizenNameDialogView.setCitizenNameWithCitizenId(getContext(), citizenId, this);
    }
    
    public void sellCitizenButtonTapped()
    {
    	Citizen citizen = getCitizenFromCurrentBoard();
    	// Selling is refused with a message when the board manager rejects it; otherwise the game
    	// activity handles the sale and the screen closes.
    	if (!BoardManager.instance().canSellCitizen(citizen))
    	{
    		MessageFailureDialogView alertView = MessageFailureDialogView.viewWithDescription(getContext(), getResources().getString(R.string.S_CANNOT_SELL_DRAGON));
			if (alertView != null)
			{
				ViewUtil.showOverlay(alertView);
			}
    	}
        else
        {
            CallCenter.getGameActivity().menuClickSellCitizen(citizen);
            dismissed();
        }
    }
    
    public void feedCitizen()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        if(citizen == null)
        {
        	// `refresh` sees the missing citizen and dismisses the screen.
        	refresh();
        	return;
        }
        // A citizen that can morph is routed to metamorphosis, which is how the morph button,
        // sharing this handler, works.
        if (citizen.canMorph())
        {
            startMetamorphosis();
        }
        else
        {
            GameActivity activity = CallCenter.getGameActivity();
            int oldLevel = citizen.level();
            // On failure, a player below `minimumLevelForBuyFood` who has a farm is sent to grow
            // food and the screen closes. Otherwise a dialog offers to buy food through
            // `foodButtonTapped` on this screen, which only opens the store at or above
            // `homeFavorButtonMinLevel`.
            if (!(BoardManager.instance().feedCitizen(citizen)))
            {
                // feed citizen failed.
                if ((GameContext.instance().userInfo.getLevel() < GameContext.instance().appConstants.minimumLevelForBuyFood )&& (activity.firstAvailableFarm() != null)) // see if we should automaticly go to farm
                {
                    MessageFailureDialogView alertView = MessageFailureDialogView.viewWithCitizenId(CallCenter.getGameActivity(), citizen.citizenId,
                            String.format(getResources().getString(R.string.S_NO_ENOUGH_FOOD_FOR_DRAGON), citizen.name)  , getResources().getString(R.string.S_GROW_FOOD), activity, "selectAvailableFarm", null, null);
					if (alertView != null)
					{
						ViewUtil.showOverlay(alertView);
					}
					dismissed();
                }
                else
                {
                    MessageFailureDialogView alertView = MessageFailureDialogView.viewWithCitizenId(AppBase.instance().currentActivity(), citizen.citizenId,
                            String.format(getResources().getString(R.string.S_NO_ENOUGH_FOOD_FOR_DRAGON), citizen.name), getResources().getString(R.string.S_BUY_FOOD), this, "foodButtonTapped", null, null);
					if (alertView != null)
					{
						ViewUtil.showOverlay(alertView);
					}
                }
            }
            else
            {
                // Must run before the morph check, because it hides the feed controls and shows
                // the morph button disabled once the citizen can morph.
                refreshFeedButtonLabel();
                
                if (citizen.canMorph())
                {
                    // The morph button fades in over 1500 ms and is enabled by a task at the same
                    // delay, so it cannot be tapped mid-fade.
                    Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.promotion_fade_in);
                    fadeIn.setDuration(1500);
                    morphButton.startAnimation(fadeIn);
                    
                    if(timer == null)
                    {
                          timer = new Timer(true);
                    }
                    timer.schedule(new TimerTask() {
                         public void run()
                         {
                             AppBase.runOnUiThread(new Runnable() {
                                  public void run()
                                  {
                                      enableMorphButton();
                                  }
                             });
                         }
                    }, 1500);
                }
                
                // Animate during feeding.
                String animName = citizen.animation;
                if (animName != null)
                {
                    // "a1"/"a3" play "a2", and "b1"/"b3" play "b2", once when that animation can
                    // be preloaded; otherwise the current animation replays once. Other animation
                    // names play nothing extra.
                    if (animName.equals("a1") || animName.equals("a3"))
                    {
                        // is a2 loaded?
                        if (citizen.preloadAnimation("a2"))
                        {
                            citizen.act("a2", 1);
                        }
                        else
                        {
                            citizen.act(animName, 1);
                        }
                    }
                    else if (animName.equals("b1") || animName.equals("b3"))
                    {
                        // Is b2 loaded?
                        if (citizen.preloadAnimation("b2"))
                        {
                            citizen.act("b2", 1);
                        }
                        else
                        {
                            citizen.act(animName, 1);
                        }
                    }
                }                    

                if(timer == null)
                {
                      timer = new Timer(true);
                }                   
                // The experience bar updates 600 ms after feeding; its task posts to the UI thread
                // because it touches views.
                timer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        RootAppBase.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                            	updateCitizenExperience();
                            }
                        });
                    }
                }, 600);

                // Events that require animation callbacks.
                if (oldLevel < citizen.level())
                {
                    // On a level-up the particle effect also fires at 600 ms, and the level
                    // display, bar reset and info text follow at 1000 ms, after the full-bar state
                    // has been shown.
                    timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            AppBase.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    levelUpParticle();
                                }
                            });
                        }
                    }, 600);

                    timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            AppBase.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    updateCitizenLevel();
                                }
                            });
                        }
                    }, 1000);                   
                }
                TutorialParser parser = TutorialParser.instance();
                if(parser.isUserInTutorial())
                {
                	// When the tutorial reports that this feeding completes its step, the context
                	// menu is hidden and the screen closes.
                	if(parser.feedCitizen(citizen.experience))
                	{
                		ContextMenu menu = ContextMenu.menu();
                		menu.hideMenu();
                		dismissed();
                	}
                }
            }
        }
        // Starts the food counter countdown toward the reduced food total.
        refresh();
    }

    public void foodButtonTapped()
    {
        GameContext gc = GameContext.instance();
        // Below `homeFavorButtonMinLevel` this does nothing. Otherwise the store is opened with no
        // back page and set to return to this screen on close, and it loads the food view when it
        // is created.
        if (gc.userInfo.getLevel() >= gc.appConstants.homeFavorButtonMinLevel)
        {
            CallCenter.set("StoreActivity", "onBackPageName", null);
            CallCenter.set("StoreActivity", "onClosePageName", "CitizenDetailsActivity");
            S8ActivityBase.registerOnCreateCallBack("StoreActivity", "loadAndroidFoodStoreView");
            AppBase.jumpToPage("StoreActivity",R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
        }
    }
    
    protected void enableMorphButton()
    {
        morphButton.setEnabled(true);
    }

    public void refreshFeedButtonLabel()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        // Let's give a nice max level label.
        if(citizen.level() == GameContext.instance().appConstants.maxCitizenLevel)
        {
            feedButton.setVisibility(View.INVISIBLE);
            foodNeededLabel.setVisibility(View.INVISIBLE);
            morphButton.setVisibility(View.INVISIBLE);
            foodButton.setVisibility(View.INVISIBLE);
            maxLevelLabel.setVisibility(View.VISIBLE);
        }
        else if (citizen.canMorph())
        {
            feedButton.setVisibility(View.INVISIBLE);
            foodNeededLabel.setVisibility(View.INVISIBLE);
            
            morphButton.setVisibility(View.VISIBLE);
            morphButton.setEnabled(false);
            foodButton.setVisibility(View.INVISIBLE);
            maxLevelLabel.setVisibility(View.INVISIBLE);
        }
        else
        {
            feedButton.setVisibility(View.VISIBLE);
            foodNeededLabel.setVisibility(View.VISIBLE);
            morphButton.setVisibility(View.INVISIBLE);
            foodButton.setVisibility(View.VISIBLE);
            maxLevelLabel.setVisibility(View.INVISIBLE);
            
            // The cost saved here also sets the step size of `refresh`'s countdown.
            foodNeeded = citizen.foodNeededAtCurrentLevel();
            foodNeededLabel.setText(String.valueOf(foodNeeded));
        }
    }

    public void dismissed()
    {
        // Returns to the game screen, then `exit` resets the selection, animations and camera.
        AppBase.jumpToPage("GameActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
        exit();
    }
    
    public void enter()
    {
        // Skips all work unless this screen is the current activity.
        if (!(AppBase.instance().currentActivity() instanceof CitizenDetailsActivity))
        {
            return;
        }

        Citizen citizen = getCitizenFromCurrentBoard();
        if (citizen == null)
        {
        	// Returns without touching anything; `refresh`, which runs next in `onResume`,
        	// dismisses the screen.
        	return;
        }
        PromotionAdBillboardModel.instance().refreshView();
        initializeData();

        // Center dragon houses.        
        BoardManager boardManager = BoardManager.instance();
        Cell selectedCell = boardManager.habitatOfCitizen(citizen);
        
        if (selectedCell != null)
        {
            GameActivity gcv = CallCenter.getGameActivity();
            // While the details are open, the game activity records the selected habitat's point
            // and item id; `resumeAnimationsAtHabitat` clears both.
            gcv.selectedCellPointInCitizenDetailsView = selectedCell.getPoint();
            gcv.selectedItemIdInCitizenDetailsView = selectedCell.itemId;
            Vertex destination = Vertex.make(selectedCell.getPoint());
            Item itemRef = selectedCell.getItem();
            if (itemRef != null)
            {
                // Shifts the focus point by the item's size. For example, width 120 and height 240
                // give dWidth 5 * 120 / 120 / 8 = 0.625 added to x and dHeight 240 / 120 / 8 =
                // 0.25 taken from z.
                float dWidth = 5.0f * ((float)itemRef.width) / 120.0f / 8.0f;
                float dHeight = ((float)itemRef.height) / 120.0f / 8.0f;
                destination.x = destination.x + dWidth;
                destination.z = destination.z - dHeight;
            }           

            // Zoom in on the habitat, remembering the previous camera setting.
            CGPoint center = new CGPoint(0.0f, 0.0f);
            // Zoom grows with the item's size; for example, 120 + 240 gives 360 * 300 / 820, about
            // 131.7.
            float targetScale = (itemRef.width + itemRef.height) * 300.0f / 820.0f;

            DriveScene scene = DriveEngine.currentScene();
            Camera camera = scene.getCamera();
            // The current zoom and a copy of the target are saved so `resumeAnimationsInBoard` can
            // return the camera to them.
            oldZoom = camera.zoom;  
            oldCameraTarget = Vertex.make(camera.target);
            camera.edgeRestrictionDisabled = true;

            scene.zoomToTarget(targetScale, center);
            GameController controller = GameController.instance();
            controller.focusCameraOnPoint(destination);
            
            if (timer == null)
            {
                timer = new Timer(true);
            }
            // Edge restriction stays off only while the zoom moves, and is turned back on after
            // 3000 ms.
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    restoreCameraSetting();
                }
            }, 3000);                   
        }
    }
    
    public void exit()
    {
        GameController controller = GameController.instance();
        controller.refreshContextualMenu();
        PromotionAdBillboardModel.instance().refreshView();
        
        // Clears the habitat selection, restarts citizen animations and restores the saved camera,
        // so the board looks as it did before the details opened.
        resumeAnimationsAtHabitat();        
        resumeAnimationsInBoard();
    }

    private void resumeAnimationsForAllDragons()
    {
        Board board = Board.currentBoard();
        Collection<Citizen> citizens = board.citizens.values();
        for (Citizen citizen : citizens)
        {
            CitizenDriveStar driveStar = (CitizenDriveStar)citizen.associatedView();
            // Clears the stopped flag on every citizen's view on the board, not only the one shown
            // here.
            driveStar.isAnimationStopped = false;
        }
    }
    
    public void resumeAnimationsAtHabitat()
    {
        Citizen citizen = getCitizenFromCurrentBoard();
        CreatureBoardManager aBoardManager = CreatureBoardManager.instance();
        Cell selectedCell = aBoardManager.habitatOfCitizen(citizen);
        if (selectedCell != null)
        {
            GameActivity gcv = CallCenter.getGameActivity();
            // Puts the game activity's selection back to the "none" values: the zero vertex and
            // item id -1.
            gcv.selectedCellPointInCitizenDetailsView = zeroVertex;
            gcv.selectedItemIdInCitizenDetailsView = -1;
        }
    }

    public void resumeAnimationsInBoard()
    {
        // Restart any animating dragons.
        resumeAnimationsForAllDragons();

        // Restored cached zoom amount.
        if ((oldZoom > 0.1f) && !((oldCameraTarget.x == 0.0f) && (oldCameraTarget.z == 0.0f)))
        {
            DriveScene scene = DriveEngine.currentScene();
            Camera camera = scene.getCamera();
            camera.edgeRestrictionDisabled = true;
            CGPoint center = new CGPoint(0.0f, 0.0f);
            scene.zoomToTarget(oldZoom, center);
            GameController controller = GameController.instance();
            controller.focusCameraOnPoint(oldCameraTarget);           
            if (timer == null)
            {
                timer = new Timer(true);
            }
            timer.schedule(new TimerTask()
            {
                public void run()
                {
                    restoreCameraSetting();
                }
            }, 3000);
            oldZoom = 0.0f;
            oldCameraTarget = zeroVertex;
        }        
    }

    public void restoreCameraSetting()
    {
        DriveScene scene = DriveEngine.currentScene();
        Camera camera = scene.getCamera();
        // Turns edge restriction back on after a timed camera move from `enter` or
        // `resumeAnimationsInBoard`.
        camera.edgeRestrictionDisabled = false;
    }

    @Override
    public void dialogDidClose(View sender)
    {
        // Runs after a dialog closes, such as the name change; it reloads the data, recentres the
        // camera and resyncs the food counter.
        enter();
        refresh();      
    }
}
