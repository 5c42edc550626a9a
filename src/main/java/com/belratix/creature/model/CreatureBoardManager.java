/*
 * Game-board rules for a creature game: placing, moving, breeding, hatching, morphing, feeding and
 * selling creatures (citizens), habitat income, purchase limits and costs, expansions and foliage
 * clearing, layered over BoardManagerBase. Most actions follow the same pattern: a can… check,
 * then a ChangeEvent queued on GameContext, then local edits to cells, citizens and user totals,
 * then quest, reward, particle and sound hooks. Habitat income is kept as a stored amount plus a
 * timestamp per cell, so every change to a habitat's residents is preceded by
 * recordIncomeFromCell. Two short-lived per-citizen caches (which habitat holds a citizen, and
 * whether it is home) are shared by most lookups and are cleared through resetCache. Breeding is
 * the one asynchronous flow: breedCitizenAtCell calls the server and receiveChildIdResponse
 * finishes or undoes it.
 */
package com.belratix.creature.model;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.CitizenManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.BackgroundSceneDriveStar;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward.RewardType;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreatureBoardManager extends BoardManagerBase
{
	// Singleton
    private static CreatureBoardManager instance;
    /**
     * Citizen id to the habitat cell last found holding it; a stored null means the last scan
     * found no habitat, and that answer is reused until it expires.
     */
    private Map<Integer, Cell> cachedHabitatOfCitizen = new HashMap<Integer, Cell>();
    /**
     * Time in milliseconds when each habitat entry was stored; a null here forces habitatOfCitizen
     * to rescan even if a cell is cached.
     */
    private Map<Integer, Long> lastHabitatCachedTime = new HashMap<Integer, Long>();
    /**
     * Citizen id to the last computed isCitizenHome answer, reused for roughly one second.
     */
    private Map<Integer, Boolean> cachedIsCitizenHome = new HashMap<Integer, Boolean>();
    /**
     * Timestamp companion of cachedIsCitizenHome; resetCache nulls it to force a fresh board scan.
     */
    private Map<Integer, Long> lastCitizenHomeCachedTime = new HashMap<Integer, Long>();
    
	
	/**
	 * Gate for the expansion path of expandIfNeeded: cleared when that path runs and set again by
	 * openExpandIfNeeded from a game-loop timer, so repeated taps in between return false instead
	 * of re-entering.
	 */
	private boolean canEnterExpandIfNeeded = true;
		
	/**
	 * The object is obtained from com.belratix.app.model.BoardManager.instance(), so that method's
	 * result must be assignable to this class; after the first call the same object is returned.
	 */
	public static CreatureBoardManager instance() 
	{
		if (instance == null) instance = com.belratix.app.model.BoardManager.instance();
		return instance;
	}
	
	/************
	 * Caching
	 ************/
	public void resetCache(int citizenId) {
	    // Only the timestamps are cleared; the cached cell and flag stay in the maps but are
	    // ignored because a null time counts as expired in both lookups. Call this after moving a
	    // citizen between cells so the next query rescans.
	    lastCitizenHomeCachedTime.put(citizenId, null);
	    lastHabitatCachedTime.put(citizenId, null);
	}

    /**
     * Returns the habitat cell whose citizen list contains this citizen, or null. A fresh scan
     * runs when no timestamp exists or the entry has expired, and both found and not-found results
     * are cached.
     */
    public Cell habitatOfCitizen(Citizen citizen)
	{
	    if (citizen == null) return null;
	    
	    // The expiry window is 800 plus now modulo 401, so between 800 and 1200 milliseconds; for
	    // example a clock value whose remainder by 401 is 150 gives a 950 ms window. The varying
	    // window spreads rescans of different citizens over time.
	    long tempTime = System.currentTimeMillis();
	    
	    Cell result = cachedHabitatOfCitizen.get(citizen.citizenId);
	    Long cachedTime = lastHabitatCachedTime.get(citizen.citizenId);
	    if (cachedTime == null || (tempTime - cachedTime) >= 800 + tempTime % 401) {
	    	// Scans GameContext's board; isCitizenHome scans Board.currentBoard() instead.
	    	for (Cell cell : GameContext.instance().board.getCells())
	    	{
	    		if (cell.getItem() != null && cell.getItem().isHabitat() && cell.citizens != null)
	    		{
	    			for (Integer citizenId : cell.citizens)
	    			{
	    				// Comparison unboxes the Integer from the list, so equal ids match by
	    				// value.
	    				if (citizenId == citizen.citizenId) {
	    				    result = cell;
	    				    cachedHabitatOfCitizen.put(citizenId, result);
	    				    // The first matching habitat wins and is cached immediately; any later
	    				    // habitat listing the same id is not looked at.
	    				    lastHabitatCachedTime.put(citizenId, System.currentTimeMillis());
	    					return result;
	    				}
	    			}
	    		}
	    	}
	    	
            // not found in any habitat
            cachedHabitatOfCitizen.put(citizen.citizenId, null);
            lastHabitatCachedTime.put(citizen.citizenId, System.currentTimeMillis());
            return null;
	    }
	    
		return result;
		
	}
    
	/**
	 * Thin pass-through to the cell; isCellStatusReady uses it for foliage.
	 */
	public boolean canCompleteFoliageRemoval(Cell cell, int now) {
	    return cell.canCompleteFoliageRemoval(now);
	}
    
	/**
	 * A citizen counts as home unless its id appears in some non-habitat cell that has an item,
	 * such as a metamorphosis or breeding cave; an id found nowhere therefore also returns true.
	 */
	public boolean isCitizenHome(int citizenId)
	{
	    long tempTime = System.currentTimeMillis();
	    
	    Boolean result = cachedIsCitizenHome.get(citizenId);
	    Long cachedTime = lastCitizenHomeCachedTime.get(citizenId);
	    // Unlike habitatOfCitizen, a missing cached flag also forces a rescan, using the same
	    // 800–1200 ms randomized window.
	    if (result == null || cachedTime == null || (tempTime - cachedTime) >= 800 + tempTime % 401) {
	    	for (Cell cell : Board.currentBoard().getCells())
	    	{
	    		Item item = cell.getItem();
	    		// Cells without an item are skipped before the habitat test, so they never make a
	    		// citizen count as away.
	    		if (item == null) {
	    		    continue;
	    		}
	    		// Habitats are ignored here: a citizen may stay listed in its habitat while also
	    		// being listed in a cave, and only the cave listing decides the answer.
	    		if (!item.isHabitat() && cell.citizens != null)
	    		{
	    			for (Integer cellCitizenId : cell.citizens)
	    			{
	    				if (cellCitizenId == citizenId) {
	    				    cachedIsCitizenHome.put(citizenId, false);
	    				    lastCitizenHomeCachedTime.put(citizenId, System.currentTimeMillis());
	                        return false;
	    				}
	    			}
	    		}
	    	}
	    	
            // not found outside a habitat
            cachedIsCitizenHome.put(citizenId, true);
            lastCitizenHomeCachedTime.put(citizenId, System.currentTimeMillis());
            return true;
	    }
		
		return result;
	}
	
	/*
	 * Is citizen morphing
	 */
	public boolean isCitizenMorphing(Citizen citizen) {
	    // Both calls go through the cached lookups, so the second call normally reuses the first
	    // call's scan.
	    return locationOfCitizen(citizen) != null && locationOfCitizen(citizen).isMorphing();
	}
	
	/*
	 * Is citizen breeding
	 */
	
	public boolean isCitizenBreeding(Citizen citizen) {
        // Same cached double lookup as isCitizenMorphing, asking the holding cell whether breeding
        // has started.
        return locationOfCitizen(citizen) != null && locationOfCitizen(citizen).hasStartedBreeding();
    }
	
	/*
	 * Return the cell hold citizen.
	 */
	public Cell locationOfCitizen(Citizen citizen)
	{
	    // A home citizen is located through its habitat; otherwise the non-habitat cells are
	    // scanned directly, without caching.
	    if (isCitizenHome(citizen.citizenId)) return habitatOfCitizen(citizen);
        
        // Citizen is not home.
        for (Cell cell : GameContext.instance().board.getCells())
        {
            // This scan calls getItem() without a null test, unlike isCitizenHome, so every cell
            // reached here is expected to carry an item.
            if (!cell.getItem().isHabitat() && cell.citizens != null)
            {
                for (Integer citizenId : cell.citizens)
                {
                    if (citizenId == citizen.citizenId) {
                        return cell;
                    }
                }
            }
        }
        return null;
	}
	
	/**
	 * AABB of Board plus expansions and neighboring plots
	 */
	@Override
	public Rect expansionBoundingBox()
	{
		// Starts from the board's own rectangle as two corners (x1,z1) and (x2,z2), then grows it
		// to cover each expansion.
		Board board = Board.currentBoard();
		int x1 = board.x;
		int z1 = board.z;
		int x2 = board.x + board.width;
		int z2 = board.z + board.height;

		// Without this configuration flag the result is just the board rectangle.
		if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
		    // Values are typed as Object and cast, so the map must hold only UserExpansion
		    // objects.
		    for (Object obj : board.userExpansions.values())
		    {
		        UserExpansion userExpansion = (UserExpansion)obj;
		        Expansion expansion = userExpansion.expansion();
		        x1 = Math.min(x1, expansion.x);
		        z1 = Math.min(z1, expansion.z);
		        x2 = Math.max(expansion.x + expansion.width, x2);
		        z2 = Math.max(expansion.z + expansion.height, z2);
		    }
		    
		    // Also includes expansions the user could take next, so the box covers neighbouring
		    // plots as well as owned ones.
		    for (Expansion expansion : board.nextExpansions())
		    {
		        x1 = Math.min(x1, expansion.x);
		        z1 = Math.min(z1, expansion.z);
		        x2 = Math.max(expansion.x + expansion.width, x2);
		        z2 = Math.max(expansion.z + expansion.height, z2);
		    }
		}
		
		// Converts corners back to origin plus size. Example: board x 0 width 10 and an expansion
		// at x -5 width 5 gives x1 -5, x2 10, width 15.
		return new Rect(x1, z1, x2 - x1, z2 - z1);
	}
	
	@Override
	public boolean expandIfNeeded(CGPoint tappedScreenPoint) {
	    // Expansion handling only applies on the user's own board; elsewhere the tap is reported
	    // as unhandled.
	    if (!GameContext.instance().isCurrentBoardHome()) return false;
	    boolean result = true;
	    // Taps on the arrows or the overlay complete or start an expansion directly, but only when
	    // the activity is not already in select-expansion mode.
	    if (!CallCenter.getGameActivity().selectExpansionMode && 
	            (Board.currentBoard().proceduralLand.tappedOnExpansionArrows(tappedScreenPoint)
	                    || Board.currentBoard().proceduralLand.tappedOnExpansionOverlay(tappedScreenPoint)))
	    {
	        // Complete or expand on board expansions
	        Board.currentBoard().completeOrExpandOnBoardExpansions();
	    }
	    else if (CallCenter.getGameActivity().selectExpansionMode || Board.currentBoard().incompleteUserExpansion() != null)
	    {
	        // While the gate is closed every call on this path returns false; only
	        // openExpandIfNeeded reopens it.
	        if (canEnterExpandIfNeeded) {
	            canEnterExpandIfNeeded = false;
	            // The timer's Runnable reopens the gate; the timer arguments are passed through
	            // unchanged to GameLoopTimerSelector.
	            GameController.instance().addGameLoopTimerSelector(
	            GameLoopTimerSelector.timerSelector("CreatureBoardManager.expandIfNeeded", new Runnable() {
	                @Override
	                public void run() {
	                    openExpandIfNeeded();
	                }}, 2, 0, true));
                // Super runs after the timer is queued, so the gate reopens on the timer even if
                // super fails.
                result = super.expandIfNeeded(tappedScreenPoint);
	        } else {
	            result = false;
	        }
	    }
	    else
	    {
	        // Taps that match neither case are reported as not consumed.
	        result = false;
	    }
	    return result;
	}
	

	public void openExpandIfNeeded() {
	    // Called by the timer queued in expandIfNeeded; calling it directly lets the next
	    // expansion tap through at once.
	    canEnterExpandIfNeeded = true;
	}
	
	@Override
	public boolean fertilizeExpansion(int expansionId)
	{
		// The sound plays only when the base class reports the fertilize succeeded.
		if (super.fertilizeExpansion(expansionId))
		{
			SoundEffect.play("glistening_gemstone");
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/*************************************
	 * Move citizen from habitat to cell
	 **************************************/
	// For "from habitat to habitat"
    public boolean canMoveCitizenToHabitat(int citizenItemId, Cell cell)
    {
    	// The cell must exist and itself accept another citizen before types are compared.
    	if (cell == null || !cell.canMoveToHabitat()) return false;
    	boolean result = false;
    	Item item = Item.loadById(citizenItemId);
    	
    	// Copies are made because retainAll modifies the set it is called on, which would
    	// otherwise alter the items' own type lists.
    	Set<String> itemTypes = new HashSet<String>(item.types);
    	Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
    	
    	// Intersection test: item types {fire, earth} against cell types {earth} leaves {earth},
    	// so the move is allowed; disjoint sets leave nothing.
    	itemTypes.retainAll(cellTypes);
    	if (itemTypes.size() != 0) result = true;
        return result;
    }
    
    /**
     * Looks up the cell item's subcategory in subcategoryToTypeMap and plays the type name with a
     * "_place" suffix.
     */
    public void moveCitizenToHabitatSound(Cell cell) {
        StormHashMap subcategoryToTypeMap =
            GameContext.instance().appConstants.subcategoryToTypeMap;
        String typeString = subcategoryToTypeMap.getString(
            Integer.toString(cell.getItem().subcategory));
        // An empty type string means no placement sound for that subcategory.
        if (typeString.length() != 0)
        {
            String soundFile = typeString + "_place";
            SoundEffect.play(soundFile);
        }
                
    }

    /**
     * Moves a citizen into another habitat; the citizen's current habitat is found through the
     * cached lookup.
     */
    public void moveCitizenFromHabitatToHabitat(Citizen citizen, Cell cell)
    {
    	// Checks only the destination; the citizen does not need a current habitat.
    	if (!canMoveCitizenToHabitat(citizen.itemId, cell)) return;

    	// GameContext.now() is in seconds, the unit used for event times and recordIncomeFromCell.
    	int now = GameContext.instance().now();
    	ChangeEvent.MoveCitizen changeEvent = new ChangeEvent.MoveCitizen();
    	changeEvent.time = now;
    	changeEvent.x = cell.x;
    	changeEvent.z = cell.z;
    	changeEvent.itemId = cell.itemId;
    	changeEvent.citizenId = citizen.citizenId;
    	// The change event is queued before any local state changes, so it is queued even though
    	// the removal below finds no entry.
    	GameContext.instance().addChangeEvent(changeEvent);

    	// move citizen
        
        Cell currentHabitat = habitatOfCitizen(citizen);
        
        // record both habitats' income before the citizen changes habitat
        if (currentHabitat != null) recordIncomeFromCell(currentHabitat, now);
        // Both habitats are snapshotted first so income accrued up to now is credited with the old
        // residents, and accrual after now uses the new ones.
        recordIncomeFromCell(cell, now);
        
    	// Removes only the first matching id, then stops iterating so the list is not modified
    	// during further iteration.
    	if (currentHabitat != null && currentHabitat.citizens != null) {
    	    for (Integer citizenId : currentHabitat.citizens)
    	    {
    	        if (citizenId == citizen.citizenId) {
    	            // The Integer from the list is passed, so List.remove(Object) removes by value
    	            // rather than by index.
    	            currentHabitat.citizens.remove(citizenId);
    	            break;
    	        }
    	    }
    	}

    	cell.addCitizen(citizen.citizenId);
		// Route graphics for the citizen are rebuilt around the new cell.
		CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, cell);
		
	    // sound
		moveCitizenToHabitatSound(cell);
    }
    
    
    /**************************************
     * Move citizen from roost to habitat
     **************************************/
    public boolean canMoveCitizenFromRoostToHabitat(int citizenItemId, Cell roostCell, Cell cell)
    {
    	// A hatch needs a fitting habitat and a roost whose egg is ready; the roost is
    	// null-checked after the habitat test.
    	return canMoveCitizenToHabitat(citizenItemId, cell) && roostCell != null && roostCell.canHatchEgg();
    }
    
    /**
     * Turns a hatched egg into a new citizen placed in the given habitat, clearing the roost.
     */
    public void moveCitizenFromRoostToHabitat(int citizenItemId, Cell roostCell, Cell cell)
    {
    	if (!canMoveCitizenFromRoostToHabitat(citizenItemId, roostCell, cell)) return;
    	
    	// The new Citizen is built from a map holding just itemId; the id, name and experience are
    	// filled in below.
    	StormHashMap citizenMap = new StormHashMap();
    	citizenMap.put("itemId", citizenItemId);
    	Citizen citizen = new Citizen(citizenMap);
    	// The id comes from nextAvailableCitizenId; if hasCitizen reports it taken, nothing
    	// happens at all, including no change event.
    	citizen.citizenId = nextAvailableCitizenId();
    	// only proceed if the citizen id is not taken yet
    	if (!hasCitizen(citizen.citizenId))
    	{
    		// Experience is set to zero here and raised to numberOfFeedingPerLevel further down,
    		// after the change event is built.
    		citizen.experience = 0;
    		citizen.name = citizen.generateName();
    		citizen.justMorphed = false;
    		
    		// change events
    		ChangeEvent.MoveCitizenFromCellToCell changeEvent = new ChangeEvent.MoveCitizenFromCellToCell();
    		int now = GameContext.instance().now();
    		changeEvent.time = now;
    		changeEvent.x = roostCell.x;
    		changeEvent.z = roostCell.z;
    		changeEvent.itemId = roostCell.itemId;
    		changeEvent.citizenItemId = citizen.itemId;
			changeEvent.citizenId = citizen.citizenId;
            changeEvent.newX = cell.x;
            changeEvent.newZ = cell.z;
            changeEvent.newItemId = cell.itemId;
            changeEvent.name = citizen.name;
    		// The egg's roost state is cleared only after the event is queued.
    		GameContext.instance().addChangeEvent(changeEvent);
    		
    		// remove egg
    		roostCell.secondaryItemId = 0;
    		roostCell.startTime = 0;
    		roostCell.state = 0;
    		roostCell.flags = 0;
    		
    		// Starting experience equals one feeding level's worth, so experience divided by
    		// numberOfFeedingPerLevel gives 1, the scale canFeedCitizen uses for levels.
    		citizen.experience = GameContext.instance().appConstants.numberOfFeedingPerLevel;
    		
    		// add citizen
    		addCitizen(citizen);
    		// The habitat is snapshotted before the id is added, so income from before now is
    		// credited without the newcomer.
    		recordIncomeFromCell(cell, now);
    		cell.addCitizen(citizen.citizenId);
			CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, cell);

    		// interactive reward
            Item citizenItem = Item.loadById(citizen.itemId);
            
            // Hatching grants the item's experience value as an interactive reward at the habitat.
            InteractiveReward.instance().addReward(RewardType.Experience, citizenItem.experience, cell);
            
    		updateBoardRatingStar();
    		
    		// quest manager
    		QuestManager.instance().gainItem(citizenItem, 1);
    		QuestManager.instance().updateCitizenAtLevel(citizen.level(), citizenItem);
    		
    		// delete on the roost view before hatching.
    		DriveStar roostDriveStar = roostCell.associatedView();
    		// Only FarmDriveStar views carry the particle decorator whose emitters are cleared
    		// here.
    		if (roostDriveStar instanceof FarmDriveStar) {
    		    FarmDriveStar farmDriveStar = (FarmDriveStar)roostDriveStar;
    		    farmDriveStar.particleDecorator().eventParticleBillboard().clearEmitters();
    		}
    		
    		// event particle
            StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
            // The cast assumes the new citizen's view is a CitizenDriveStar; the view is obtained
            // after addCitizen and initializeGraphicsPathsForCitizen.
            CitizenDriveStar driveStar = (CitizenDriveStar)citizen.associatedView();
    		// Particle billboard is scaled up by 1.5 before the placement effect is shown at the
    		// citizen's display position.
    		driveStar.particleDecorator().eventParticleBillboard().setScale(Vertex.make(1.5f, 1.5f, 1.5f));
    		citizen.showEventParticle(particleEffects.getString("placement"), driveStar.displayPosition(), 101);

    		// sound
    		SoundEffect.play("egg_cracking");
    		
    	}

    }
    
    /**************************************
     * Move egg from breeding cave to roost
     **************************************/
    
    public boolean canMoveEggFromBreedingCaveToRoost(int citizenItemId, Cell caveCell, Cell roostCell) {
        // Both arguments are cells; citizenItemId is the egg that will go into the roost and is
        // not part of this check.
        return caveCell.canCollectBreeding() && roostCell.canAddEgg();
    }
    
    /**
     * Collects the bred egg from a breeding cave, sends the parents back to their habitats, and
     * places the egg in the roost. Returns false only when the check fails.
     */
    public boolean MoveEggFromBreedingCaveToRoost(int citizenItemId, Cell caveCell, Cell roostCell) {
        // Seconds, from GameContext.now().
        int now; // seconds;
        if (!canMoveEggFromBreedingCaveToRoost(citizenItemId, caveCell, roostCell)) return false;
        {
            now = GameContext.instance().now();
            
            ChangeEvent.MoveCitizenFromCellToCell changeEvent = new ChangeEvent.MoveCitizenFromCellToCell();
            changeEvent.time = now;
            changeEvent.x = caveCell.x;
            changeEvent.z = caveCell.z;
            changeEvent.itemId = caveCell.itemId;
            changeEvent.citizenItemId = citizenItemId;
            // No citizen exists yet for an egg, so the event carries id 0 and an empty name.
            changeEvent.citizenId = 0;
            changeEvent.newX = roostCell.x;
            changeEvent.newZ = roostCell.z;
            changeEvent.newItemId = roostCell.itemId;
            changeEvent.name = "";
            GameContext.instance().addChangeEvent(changeEvent);
            
            // remove breeding parent from breeding cave.
            caveCell.secondaryItemId = 0;
            caveCell.startTime = 0;
            caveCell.state = 0;
            caveCell.flags = 0;
            
            // Parents are collected before removeAllCitizens so they can still be re-routed after
            // the cave's list is emptied; ids with no board citizen are skipped.
            List<Citizen> citizenList = new ArrayList<Citizen>();
            if(caveCell.citizens!=null){
                for (Integer citizenId : caveCell.citizens) 
                {
                    Citizen citizen = GameContext.instance().board.citizens.get(Integer.toString(citizenId));
                    if (citizen!=null) {
                        citizenList.add(citizen);
                    }
                }
            }            
            caveCell.removeAllCitizens();
            for (Citizen citizen : citizenList)
            {
                // Resetting the cache first makes habitatOfCitizen rescan, since the parent has
                // just left a non-habitat cell and its cached home state may be stale.
                resetCache(citizen.citizenId);
                CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, habitatOfCitizen(citizen));
            }
            citizenList.clear();
            
            // Put egg into the roost.
            roostCell.secondaryItemId = citizenItemId;
            roostCell.startTime = now;
            roostCell.state = 0;
            roostCell.flags = 0;
            
            Item item = Item.loadById(citizenItemId);
            
            updateBoardRatingStar();
            
            // Quest progress is credited with the egg's item, not with the parents.
            QuestManager.instance().finishCrossbreeding(item);
                
            // event particle
            StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
            // Both particles use a zero offset, so they appear at each cell's origin.
            caveCell.showEventParticle(particleEffects.getString("collectBaby"), Vertex.make(0f, 0f, 0f), 101);
            roostCell.showEventParticle(particleEffects.getString("newEgg"), Vertex.make(0f, 0f, 0f), 101);
            
            // sound
            SoundEffect.play("warm_melody");
            
            return true;

        }
        
    }
    
    
    /**************************************
     * Move citizen from habitat to Metamorphosis Cave
     **************************************/
    
    public boolean canMoveCitizenFromHabitatToMetamorphosisCave(Citizen citizen, Cell currentCell, Cell cell)
    {
        return cell.canAddToMetamorphosisCave()
            && citizen != null 
            && GameContext.instance().board.citizens.get(Integer.toString(citizen.citizenId)) != null
            && !cell.hasCitizen(citizen.citizenId)
            && citizen.canMorph()
            && currentCell != null 
            && currentCell.getItem() != null 
            && currentCell.getItem().isHabitat()
            && currentCell.hasCitizen(citizen.citizenId);
    }
    

    /**
     * Puts a citizen into a metamorphosis cave while leaving it listed in its habitat.
     */
    public void moveCitizenFromHabitatToMetamorphosisCave(Citizen citizen, Cell habitatCell, Cell metamorphosisCaveCell)
    {
        if (!canMoveCitizenFromHabitatToMetamorphosisCave(citizen, habitatCell, metamorphosisCaveCell)) return;
        
        // change events
        int now = GameContext.instance().now();
        // The event carries both cells, the citizen's item id, id and name.
        ChangeEvent.MoveCitizenFromCellToCell changeEvent = new ChangeEvent.MoveCitizenFromCellToCell();
        changeEvent.time = now;
        changeEvent.x = habitatCell.x;
        changeEvent.z = habitatCell.z;
        changeEvent.itemId = habitatCell.itemId;
        changeEvent.citizenItemId = citizen.itemId;
        changeEvent.citizenId = citizen.citizenId;
        changeEvent.newX = metamorphosisCaveCell.x;
        changeEvent.newZ = metamorphosisCaveCell.z;
        changeEvent.newItemId = metamorphosisCaveCell.itemId;
        changeEvent.name = citizen.name;
        GameContext.instance().addChangeEvent(changeEvent);
        
        // record habitat's income
        recordIncomeFromCell(habitatCell, now);
        
        // citizen
        metamorphosisCaveCell.citizens.add(citizen.citizenId);
        // The cave's secondary item is the morphing citizen's item, with its start time now, the
        // time the cave's collect check runs from.
        metamorphosisCaveCell.secondaryItemId = citizen.itemId;
        metamorphosisCaveCell.startTime = now;
        metamorphosisCaveCell.flags = 0;
        
        // view of citizen
        CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, metamorphosisCaveCell);
        
        updateBoardRatingStar();
        
        // sound
        SoundEffect.play("long_vibration_string");
    }
    
    
    /**************************************
     * Move citizen from Metamorphosis cave to habitat
     **************************************/
    
    public boolean canMoveCitizenFromMetamorphosisCaveToHabitat(
        Citizen citizen, Cell metamorphosisCaveCell, Cell habitatCell)
    {
        return citizen != null
            && GameContext.instance().board.citizens.get(Integer.toString(citizen.citizenId)) != null
            && metamorphosisCaveCell != null 
            && metamorphosisCaveCell.hasCitizen(citizen.citizenId) 
            && metamorphosisCaveCell.canCollectMetamorphosis()
            && habitatCell != null 
            && habitatCell.getItem().isHabitat() 
            && habitatCell.hasCitizen(citizen.citizenId);
    }
    
    /**
     * Finishes a metamorphosis: plays the shatter effect, empties the cave and sends the citizen
     * back to its habitat view.
     */
    public void moveCitizenFromMetamorphosisCaveToHabitat(
        Citizen citizen, Cell metamorphosisCaveCell, Cell habitatCell)
    {
        if (!canMoveCitizenFromMetamorphosisCaveToHabitat(citizen, metamorphosisCaveCell, habitatCell)) return;
        
        // change events
        int now = GameContext.instance().now();
        ChangeEvent.MoveCitizenFromCellToCell changeEvent = new ChangeEvent.MoveCitizenFromCellToCell();
        changeEvent.time = now;
        changeEvent.x = metamorphosisCaveCell.x;
        changeEvent.z = metamorphosisCaveCell.z;
        changeEvent.itemId = metamorphosisCaveCell.itemId;
        changeEvent.citizenItemId = citizen.itemId;
        changeEvent.citizenId = citizen.citizenId;
        changeEvent.newX = habitatCell.x;
        changeEvent.newZ = habitatCell.z;
        changeEvent.newItemId = habitatCell.itemId;
        changeEvent.name = citizen.name;
        GameContext.instance().addChangeEvent(changeEvent);
        
        // event particle
        GameController.instance().setSelectedCellWithCameraFocus(metamorphosisCaveCell);
        DriveStar driveStar = metamorphosisCaveCell.associatedView();
        if (driveStar instanceof FarmDriveStar) {
            FarmDriveStar farmDriveStar = (FarmDriveStar)driveStar;
            farmDriveStar.particleDecorator().eventParticleBillboard().clearEmitters();
        }

        StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
        // The particle key is built from the cave's item id and the morphing item's subcategory,
        // for example item 305 and subcategory 2 give "305-2_shatter". It is read before
        // secondaryItemId is cleared below.
        metamorphosisCaveCell.showEventParticle(
            particleEffects.getString(
                String.format("%d-%d_shatter", metamorphosisCaveCell.itemId, metamorphosisCaveCell.getSecondaryItem().subcategory)), 
                Vertex.make(0f, 0f, 0f), 
                101);
        
        // recored habitat's income
        recordIncomeFromCell(habitatCell, now);
        
        // clear metamorphosis cave
        metamorphosisCaveCell.removeAllCitizens();
        metamorphosisCaveCell.secondaryItemId = 0;
        metamorphosisCaveCell.startTime = 0;
        metamorphosisCaveCell.flags = 0;
        
        // set up citizen
        citizen.justMorphed = true;
        Item citizenItem = Item.loadById(citizen.itemId);
        // Quest updates use the citizen's level as it stands here.
        QuestManager.instance().completeEvolution(citizenItem, citizen.level());
        QuestManager.instance().updateCitizenAtLevel(citizen.level(), citizenItem);
        
        GameController.instance().setSelectedCellWithCameraFocus(habitatCell);
        
        // event particle
        CitizenDriveStar citizendriveStar = (CitizenDriveStar)citizen.associatedView();
        citizendriveStar.particleDecorator().eventParticleBillboard().setScale(Vertex.make(2.f, 2.f, 2.f));
        // The cache is cleared so the following route setup and later income see the citizen as
        // home straight away.
        resetCache(citizen.citizenId);
        CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, habitatCell);
    
        // particle effect
        Vertex point = citizendriveStar.displayPosition();
        // The effect is shifted on x and z by one ninth of the citizen's scale.
        point.x += citizen.scale/9.0f;
        point.z += citizen.scale/9.0f;
        
        // At the maximum level the B effect is shown, at any lower level the A effect.
        if(citizen.level() == GameContext.instance().appConstants.maxCitizenLevel)
        {
            // Showing particle B
            citizen.showEventParticle(particleEffects.getString("metamorphosisB"), point, 101);
        }
        else
        {
            // Showing particle A
            citizen.showEventParticle(particleEffects.getString("metamorphosisA"), point, 101);
        }
        
        // sound
        SoundEffect.play("crystal_shattering");
        
        updateBoardRatingStar();
    }

	
	
	/**************************************
	 * Sell building
	 **************************************/
	
	public boolean canSellCell(Cell cell)
	{
        if (cell == null || cell.getItem() == null) return false;
        else return !(cell.getItem().isHabitat() && cell.citizens != null && cell.citizens.size() > 0) 
            && !(cell.getItem().isBuilding() && cell.secondaryItemId != 0)
            && !cell.getItem().isRoost()
            && !cell.getItem().isBreedingCave();
	}
	
	@Override
	public boolean sellCell(Cell cell)
	{
        // Because of canSellCell any habitat reaching the code below has no residents, so its
        // collectable income is only the stored amount.
        if (!canSellCell(cell)) return false;

        if (cell.getItem().isHabitat()) {
            // Stored income is paid straight into cash before the base class sells the cell, so it
            // is not lost with the cell.
            if (cell.storedIncome.getInt("amount") > 0) {
                // collect Income
                GameContext.instance().userInfo.cash += collectIncomeFromCell(cell, GameContext.instance().nowInMilliseconds());
            }
        }
        
        SoundEffect.play("coin_ching");
        
        // The sound plays before the base sell runs, even if the base class then returns false.
        return super.sellCell(cell);
	}
	
	/**************************************
	 * Sell citizen
	 **************************************/
	
	public boolean canSellCitizen(Citizen citizen)
	{
		// A citizen can be sold only when it has a habitat and is not currently listed in a
		// non-habitat cell such as a cave.
		return 
			citizen != null 
			&& habitatOfCitizen(citizen) != null 
			&& isCitizenHome(citizen.citizenId);
	}
	
	public boolean sellCitizen(Citizen citizen) {
	    boolean result;
		if (!canSellCitizen(citizen)) {
		    result = false;
		} else {
            // Order matters: the event is queued, the habitat's income is banked while the citizen
            // still counts, then the citizen is removed.
            int now = GameContext.instance().now();
            ChangeEvent.SellCitizen changeEvent = new ChangeEvent.SellCitizen();
            changeEvent.time = now;
            changeEvent.citizenId = citizen.citizenId;
            GameContext.instance().addChangeEvent(changeEvent);
            
            Cell currentHabitat = habitatOfCitizen(citizen);
            
            recordIncomeFromCell(currentHabitat, now);
            
            currentHabitat.removeCitizen(citizen.citizenId);
              
            Item item = Item.loadById(citizen.itemId);
            // The selling price is truncated to int for the cash reward shown at the habitat.
            InteractiveReward.instance().addReward(RewardType.Cash, (int)item.sellingPrice, currentHabitat);
            
            // Removing the entry from the board's citizen map keyed by the id string deletes the
            // citizen from the board.
            GameContext.instance().board.citizens.remove(Integer.toString(citizen.citizenId));

            QuestManager.instance().loseItem(item, 1);
            
            // reset ad citizen
            GameController.instance().adShowingCitizenId = -1;
            citizen.clearAssociatedView();
            
            // contextual menu
            GameController.instance().refreshContextualMenu(currentHabitat);
            
            // sound
    		SoundEffect.play("coin_ching");
    		
    		result = true;
		}
		return result;
		
	}
	
	/**************************************
	 * Trade egg
	 **************************************/
	public boolean canTradeEgg(Cell cell)
	{
		// An egg can be traded only when it is ready to hatch.
		return cell != null && cell.canHatchEgg();
	}
	
	public boolean tradeEgg(Cell cell)
	{
		boolean result = false;
		
		// The board's own cell at the same point and item id is used, so the argument may be a
		// copy; all checks and edits go to the board's cell.
		Cell currentCell = GameContext.instance().board.
			exactCellAtPoint(cell.point(), cell.itemId);
		
		if (canTradeEgg(currentCell))
		{
			int now = GameContext.instance().now();
			ChangeEvent.TradeCitizenEgg event = new ChangeEvent.TradeCitizenEgg();
			event.time = now;
			event.x = currentCell.x;
			event.z = currentCell.z;
			event.itemId = currentCell.itemId;
			GameContext.instance().addChangeEvent(event);
			
	    	// Cash and experience rewards come from the egg's item; they are read before
	    	// secondaryItemId is cleared below.
	    	InteractiveReward.instance().addReward(RewardType.Cash, 
    			(int)currentCell.getSecondaryItem().sellingPrice, currentCell);
	    	
	    	// interactive rewards
	    	InteractiveReward.instance().addReward(RewardType.Experience,
    			currentCell.getSecondaryItem().experience, currentCell);
	    	
	    	QuestManager.instance().finishBreeding(currentCell.getSecondaryItem());
	    	
	    	// Clears the roost the same way a hatch does, leaving it empty for a new egg.
	    	currentCell.secondaryItemId = 0;
	    	currentCell.startTime = 0;
	    	currentCell.state = 0;
	    	currentCell.flags = 0;
	    	
	    	// contextual menu
	    	GameController.instance().refreshContextualMenu(currentCell);
	    	
	    	// score board
	    	updateBoardRatingStar();
	    	
	    	// event particle
	        DriveStar driveStar = currentCell.associatedView();
	        // Only FarmDriveStar views have the emitters that are cleared.
	        if (driveStar instanceof FarmDriveStar) {
	            FarmDriveStar farmDriveStar = (FarmDriveStar)driveStar;
	            farmDriveStar.particleDecorator().eventParticleBillboard().clearEmitters();
	        }
		    
		    result = true;
		}
		
        return result;
	}
	
	/**************************************
	 * Allowed height/width
	 **********************************************/
	@Override
	public int allowedWidth() 
	{
		// Placement limits are the current board's size.
		return Board.currentBoard().width;
	}
	
	@Override
	public int allowedHeight() 
	{
		return Board.currentBoard().height;
	}
	
	// cross breeding helper
	public boolean isCrossBreedParentAnimal(int animalId)
	{
		Item animal = Item.loadById(animalId);
		// Rotated variants are mapped to their unrotated id before the lookup in the
		// cross-breeding parent map.
		return GameContext.instance().crossBreedingParents().containsKey(animal.getUnrotatedItemId());
	}
	
	// query if user has maximum quantity
	public boolean userHasMaximumItems(String selector, String key)
	{
		// True when the count for the selector is at or over the schedule limit for the user's
		// current level; with limit 3 and 3 roosts the user has the maximum.
		return numItems(selector) >= limitAtCurrentLevel(key);
	}
	
	@Override
	public long buyCost(Item item) {
	    // Roosts, breeding caves and metamorphosis caves are priced by how many the user already
	    // has; all other items use the base price.
	    if (item.isRoost()) { return roostCoinCost(); }
	    else if (item.isBreedingCave()) { return breedingCaveCoinCost(); }
	    else if (item.isMetamorphosisCave()) { return metaMorphosisCaveCoinCost(); }
	    else return super.buyCost(item);
	}
	
	@Override
	public int buyFavorCost(Item item) {
	    // Same split as buyCost, for favor points.
	    if (item.isRoost()) return roostFavorCost();
	    else if (item.isBreedingCave()) return breedingCaveFavorCost();
	    else if (item.isMetamorphosisCave()) return metaMorphosisCaveFavorCost();
	    else return super.buyFavorCost(item);
	}
	
	@Override
	public boolean canAddCell(Vertex point, int itemId, Cell replacedCell) {
	    // Item id 2 is refused outright, before any other check.
	    if (itemId == 2) return false;
	    boolean result = false;	
	    Item item = Item.loadById(itemId);
        Board board = GameContext.instance().board;
        // Only one cell per animal item may be on the board.
        if (item.isAnimal() && board.firstCellWithItemId(itemId) != null) return false;
        if (item.isAnimal() && item.isLoot()) return false;
       	        
		// Limit checks apply only to new placements; replacing a cell goes straight to the base
		// check.
		if (replacedCell == null) {
		    String limitKey = null;
		    String selector = null;
		    if (item.isFactory()) {
		        // Limit keys come from string resources and select the schedule that limitAtLevel
		        // reads.
		        limitKey = AppBase.instance().getResources().getString(R.string.farm_limit);
		        selector = "isFactory";
		    }
		    else if (item.isHabitat()) {
		        limitKey = AppBase.instance().getResources().getString(R.string.habitat_limit);
                selector = "isHabitat";	            
		    }
		    else if (item.isRoost()) {
		        limitKey = AppBase.instance().getResources().getString(R.string.roost_limit);
                selector = "isRoost";             
		    }
		    else if (item.isBreedingCave()) {
		        limitKey = AppBase.instance().getResources().getString(R.string.breeding_cave_limit);
                selector = "isBreedingCave";           
		    }
		    else if (item.isMetamorphosisCave()) {
		        limitKey = AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit);
                selector = "isMetamorphosisCave";            
		    }
		    
		    // For limited categories only the count limit decides; the base canAddCell is not
		    // called for them.
		    if (limitKey != null && selector != null) {
		        if (!userHasMaximumItems(selector, limitKey)) {
                    result = true;
		        }
		    }
		    else {
		        result = super.canAddCell(point, itemId, replacedCell);
		    }
		}
		else {
		    result = super.canAddCell(point, itemId, replacedCell);
		}
		
		return result;
	}
	
	@Override
	public boolean moveCell(Cell cell, Vertex newPoint, int newItemId)
	{
		// After a successful move the road cells and pathfinder are rebuilt so paths follow the
		// new layout.
		if (super.moveCell(cell, newPoint, newItemId) == true)
		{
		    GameContext.instance().board.updateRoadCells();
            Board.currentBoard().setupPathfinder();
            // Doors also refresh the land view.
            if (cell.getItem().isDoor()) Board.currentBoard().getLand().refreshView();
            return true;
		}
		else return false;
	}
    
	@Override
	public boolean canHarvestCell(Cell cell) {
	    // Harvesting also needs the tutorial to allow this cell, if a tutorial is running.
	    if (cell == null) return false;
        else return cell.canHarvest() && TutorialParser.instance().harvestAllowedForCell(cell);
	}
	
	/**
	 * Returns true whenever the board cell is watered or harvestable, even if no cash results.
	 */
	public boolean harvestHabitatCell(Cell cell) {
        // get the cell from the board
        Cell cell1 = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
        
        // verify the cell from the board
        if (cell1.isWatered() || canHarvestCell(cell1)) {
            int now = GameContext.instance().now();
            // The event carries both whole seconds and milliseconds; milliseconds drive the income
            // calculation.
            long nowInMilliseconds = GameContext.instance().nowInMilliseconds();

            // add change event
            ChangeEvent.HarvestHabitatCell event = new ChangeEvent.HarvestHabitatCell();
            event.time = now;
            event.x = cell1.x;
            event.z = cell1.z;
            event.itemId = cell1.itemId;
            event.nowInMilliseconds = nowInMilliseconds;
            GameContext.instance().addChangeEvent(event);
            
            int income = 0;
            // Ordinary income is collected only when the cell is harvestable; a watered cell that
            // is not gives only the bonus below.
            if (canHarvestCell(cell1)) {
                // tutorial
                TutorialParser.instance().harvestCell(cell1);
                
                income += collectIncomeFromCell(cell1, nowInMilliseconds);
                InteractiveReward.instance().addReward(RewardType.Cash, income, cell1);
                
                // quest manager
                QuestManager.instance().harvestContract(cell1.getItem());
            }
                    
            if (cell1.isWatered()) {
                // Karma
                GameContext.instance().userInfo.karmaAmount += GameContext.instance().appConstants.waterHarvestKarmaBonus;
                
                // cash bonus
                int creatureIncome = income;
                income = applyWateringBonusToCash(income, cell1);
                InteractiveReward.instance().addReward(RewardType.Cash, income - creatureIncome, cell1);
                
                // experience bonus
                int expBonus = GameContext.instance().appConstants.waterHarvestExperienceBonus;
                InteractiveReward.instance().addReward(RewardType.Experience, expBonus, cell1);
                
                
                // unset watered flag
                cell1.flags &= ~1;
            }
            
            // Income here includes any watering bonus, so a bonus-only harvest still shows the
            // effect.
            if (income > 0) {
                // event particle
                DriveStar driveStar = cell1.associatedView();
                if (driveStar instanceof FarmDriveStar) {
                    FarmDriveStar farmDriveStar = (FarmDriveStar)driveStar;
                    farmDriveStar.particleDecorator().eventParticleBillboard().setScale(Vertex.make(1.7f, 1.7f, 1.7f));
                }
                
                // Offset of the cell's centre from its point, so the effect appears in the middle
                // of the cell.
                Vertex particlePosition = cell1.getCenter().subtract(cell1.point());
                
                StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
                cell1.showEventParticle(particleEffects.getString("collectHabitat"), particlePosition, 101);
                
                // sound
                SoundEffect.play("coins_dropping");
            }
            return true;
        }
        return false;
	}
	
	@Override
	public int applyWateringBonusToCash(int currentCashHarvested, Cell cell) {
	    UserInfo userInfo = GameContext.instance().userInfo;
	    String key = "waterHarvestCashBonus";
	    
	    String mapKey;
	    int returnAmount = currentCashHarvested;
	    
	    StormHashMap schedules = GameContext.instance().schedules;
	    if (schedules == null) {
	        returnAmount = super.applyWateringBonusToCash(currentCashHarvested, cell);
        }
	    else {
	    	StormHashMap roostSchedules = schedules.getDictionary(key);
	    	if(roostSchedules==null) {
	    		returnAmount = super.applyWateringBonusToCash(currentCashHarvested, cell);
	    	}
	    	else{
	    		// The schedule map key is the schedule name with a "ScheduleMap" suffix, the same
	    		// pattern limitAtLevel uses.
	    		mapKey = key+"ScheduleMap";
	    		returnAmount = userInfo.maxForLevelScheduleKey(userInfo.getLevel(), roostSchedules, mapKey);
	    		returnAmount = returnAmount + currentCashHarvested;
	    	}
	    }
	    
		return returnAmount;
	}
	
	/**
	 * Income ready in a habitat is the stored amount plus, for each resident at home, its hourly
	 * rate times the time since the stored timestamp, floored to an int. No capacity cap is
	 * applied here.
	 */
	public int incomeFromCell(Cell cell, long nowInMilliseconds )
	{
		// Cells without a storedIncome map yield zero.
		if (cell == null || cell.storedIncome == null) return 0;
		double cash = cell.storedIncome.getFloat("amount");
		
		// without citizens only the stored income counts.
		if (cell.citizens == null || cell.citizens.size() == 0) return (int)Math.floor(cash);
		
		// The stored time is in seconds, while the now argument is in milliseconds.
		int lastCollectedOrStoredTime = cell.storedIncome.getInt("time");
		if (lastCollectedOrStoredTime == 0)
		{
			return (int)Math.floor(cash); // no cash need to be calculated,
			// actually the result should be cash already.
		}
		else
		{
			// Multiplying by 1000L makes the product a long, so large second counts do not
			// overflow int.
			long elapsedTimeInMilliseconds = nowInMilliseconds - lastCollectedOrStoredTime * 1000L;
			
			for (Integer citizenId : cell.citizens)
			{
				// Citizens currently in a cave are skipped, so they earn nothing while away.
				if (!isCitizenHome(citizenId)) continue;
				Citizen citizen = Board.currentBoard().citizens.get(
						Integer.toString(citizenId));
				if (citizen == null) continue;
				// Example: stored 10.4, stored time 1000 s and now 1,360,000 ms give 360,000 ms
				// elapsed; a 100 per hour citizen adds 100/3600 × 360 = 10, so 20.4 floors to 20.
				cash += (citizen.hourlyIncomeRate() / 3600.0 * elapsedTimeInMilliseconds / 1000.0);
			}
			
			if (TutorialParser.instance().isUserInTutorial()) {
                // During the tutorial a fixed amount is added once per calculation, on top of the
                // accrued cash.
                cash += GameContext.instance().appConstants.tutorialCollectionIncrease;
            }

			return (int)Math.floor(cash);
		}
	}

	/**
	 * Banks accrued income into the stored amount and restarts accrual at now; call it before any
	 * change to the residents so earlier time is paid at the old rate.
	 */
	public void recordIncomeFromCell(Cell cell, int now)
	{
		// The int result replaces the stored amount, so any fraction below one is dropped each
		// time income is banked.
		cell.storedIncome.put("amount", incomeFromCell(cell, (long)now * 1000));
		cell.storedIncome.put("time", now);
	}
	
	/**
	 * Pays out a cell's income: habitats are computed here and capped, other items go to the base
	 * class.
	 */
	public int collectIncomeFromCell(Cell cell, long nowInMilliseconds)
	{
		int cash = 0;
		Item item = Item.loadById(cell.itemId);
		if (item != null) {
		    // Income rate is amount/hour
		    // The calculation sequence is: income rate * elapsed time + stored income
		    int now = (int)Math.floor(nowInMilliseconds / 1000.0); // now as seconds;
		    if (item.isHabitat()) {
		        cash = incomeFromCell(cell, nowInMilliseconds); // cash as int

        		// Holding capacity is the item's income value; the payout cannot exceed it.
        		int habitatHoldingCapacity = item.income;
        		// if being upgraded, holding capacity is based on level one habitat.
        		if (cell.isBeingUpgraded()) habitatHoldingCapacity = item.baseItem().income;
                
        		// set the stored income as zero;
        		cell.storedIncome.put("amount", 0);
        		cell.storedIncome.put("time", now);
        		
        		cash = Math.min(cash, habitatHoldingCapacity);
                
    		}
    		else {
    		    cash = super.collectIncomeFromCell(cell, now); // time in seconds
    		}
		}
	    
		return cash;
	}
	
	/***********************************************
	 * Farm/Factory
	 **********************************************/
	// Only allows contracts whose required factory is in this factory's upgrade chain.
	@Override
	public boolean canStartContractCell(Cell cell, int secondaryItemId) {
	    // A contract is allowed only when the item it requires appears somewhere down this
	    // factory's requirement chain.
	    int factoryItemId;
	    boolean result = false;
	    
	    Item secondaryItem = Item.loadById(secondaryItemId);
	    // cell has factory
	    if (cell.getItem() == null) return false;
	    
	    // cell can't be in the progress of building.
	    factoryItemId = cell.getItem().getUnrotatedItemId(); 
	    // Factories still under construction cannot start contracts.
	    if (cell.isBeingBuilt()) return false;

	    // walk down the requirement chain until the required factory is found.
	    
	    while (factoryItemId != 0 && secondaryItem.requirementItemId != factoryItemId)  {
	        Item factoryItem = Item.loadById(factoryItemId);
	        factoryItemId = factoryItem.requirementItemId;
	    }
	    
	    // Only a match lets the base class apply its remaining checks.
	    if (factoryItemId != 0) result = super.canStartContractCell(cell, secondaryItemId);
	    
	    return result;
	}
	
	@Override
	public boolean harvestContractCell(Cell cell)
	{
		// The tutorial is told about the harvest before the harvest runs, whatever the outcome.
		if(TutorialParser.instance().isUserInTutorial())
        {
            TutorialParser.instance().harvestContract(cell.getSecondaryItem().id);
        }
		
		boolean result = false;
		
		Cell currentCell = GameContext.instance().board.exactCellAtPoint(cell.point(), cell.itemId);
		// The secondary item is read before the base harvest runs and is used afterwards.
		Item secondaryItem = currentCell.getSecondaryItem();
		
		if (super.harvestContractCell(currentCell)) {
            // Only crop contracts yield food; other contracts rely on the base harvest alone.
            if (secondaryItem.isCrop()) {
                
                // collect food;
                collectFood(secondaryItem.food, currentCell);

                // refresh contextual menu
                GameController.instance().refreshContextualMenu(currentCell);
            }
            result = true;
		}
		
		return result;
	}
	
	public void collectFood(int foodAmount, Cell cell) {
	    InteractiveReward.instance().addReward(RewardType.Food, foodAmount, cell);
        
        // Food goes both into the lifetime total and the pending amount; rank 80 is then checked
        // for an increase.
        GameContext.instance().userInfo.totalCollectedFood += foodAmount;
        GameContext.instance().userInfo.pendingFood += foodAmount;
        
        UserAchievement.increaseRankIfNeeded(80, true, true);
        
        // event particle
        DriveStar driveStar = cell.associatedView();
        if (driveStar instanceof FarmDriveStar) {
            FarmDriveStar farmDriveStar = (FarmDriveStar)driveStar;
            farmDriveStar.particleDecorator().eventParticleBillboard().setScale(Vertex.make(2.5f, 2.5f, 2.5f));
        }
        
        StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
        cell.showEventParticle(particleEffects.getString("harvesting"), Vertex.make(0f, 0f, 0f), 101);
        
        // sound
        SoundEffect.play("harvesting_vegetables");
	}
	
	/***********************************************
	 * Store/Unstore
	 ***********************************************/
	@Override
	public boolean storeCell(Cell cell)
	{
    	if (super.storeCell(cell))
    	{
    		Item item = cell.getItem();
    		Board board = GameContext.instance().board;
    		// Storing removes the cell, so roads and the pathfinder are rebuilt; doors also
    		// refresh the land view.
    		board.updateRoadCells();
			Board.currentBoard().setupPathfinder();
    		if (item.isDoor()) board.getLand().refreshView();
    		return true;
    	}
    	else
    	{
    		return false;
    	}
	}

	@Override
	public boolean canUnstoreAtPoint(Vertex point, int itemId)
	{
		if (super.canUnstoreAtPoint(point, itemId))
		{
			Item item = Item.loadById(itemId);
    		Board board = GameContext.instance().board;
			
			// Only one cell per animal item may be on the board, so an animal already placed
			// cannot be unstored again.
			if (item.isAnimal() && board.firstCellWithItemId(itemId) != null)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public Cell unstore(Vertex point, int itemId)
	{
		// The base class creates the cell; only a non-null result gets the road, pathfinder and
		// start-time updates.
		Cell cell = super.unstore(point, itemId);
		if (cell != null)
		{
			Item item = cell.getItem();
			Board board = GameContext.instance().board;
    		board.updateRoadCells();
			Board.currentBoard().setupPathfinder();
			
			if (item.isAnimal())
			{
				// Animals and decorations get a fresh start time when they come back onto the
				// board.
				cell.startTime = GameContext.instance().now();
			}
			else if (item.isDecoration()) 
			{
				cell.startTime = GameContext.instance().now();
			}
    		else if (item.isDoor())
    		{
    			board.getLand().refreshView();
    		}
		}
		return cell;
	}
	
	
	/***
	 * Harvest Animation Setup
	 */
	public static List<Long> setupHarvestAnimationData(int itemId, long cost, long experience, int userLevel,
            int masteryProgressBonus)
    {
        Item item = Item.loadById(itemId);
        List<Long> animationData = new LinkedList<Long>();
        // Example: cost 100, experience 5 and no mastery give four entries: 100, coins, 5,
        // exp_icon.
        if (cost > 0)
        {
            animationData.add(new Long(cost)); // amount
            animationData.add(new Long(R.drawable.coins)); // resource ID
        }
        if (experience > 0)
        {
            animationData.add(new Long(experience));
            animationData.add(new Long(R.drawable.exp_icon));
        }
        // The mastery pair needs both the minimum level and an item that has mastery.
        if (userLevel >= GameContext.instance().appConstants.minimumLevelForItemMastery &&
            item.hasItemMastery())
        {
            animationData.add(new Long(masteryProgressBonus));
            animationData.add(new Long(R.drawable.item_mastery_widget_leaf_icon));
        }
        return animationData;
    }
		
	/***
	 *   paying
	 */

	@Override
	public boolean hasMaxFactories() {
	    // Factory count is never reported as at the maximum here; canAddCell applies the farm
	    // limit instead.
	    return false;
	}
	
	@Override
	public boolean buildConstructable(Cell cell) {
        return super.buildConstructable(cell);
    }
	
	/***********************************************************
     * Can Buy Citizen.
     * 
     * For being used in Non-contextual Menu purchase panel. 
     **********************************************************/
    // check if user can buy the dragon to roost
	public boolean canBuyCitizen(int itemId, Cell cell) {
	    boolean result = false;
	    Item item = Item.loadById(itemId);
	    if (item != null && item.isAnimal())
	    {
	    	UserInfo userInfo = GameContext.instance().userInfo;
	    	// Needs enough cash and favor for the item's price and a roost that can take an egg.
	    	if (userInfo.cash >= item.cost && userInfo.favorAmount >= item.favorCost && cell.canAddEgg())
	    	{
	    		result = true;
	    	}
	    }
        return result;
    }
    
    // buy citizen, user buys the dragon directly.
	public boolean buyCitizen(int itemId, Cell cell)
    {
        boolean result = false;
        
        // Puts a bought egg straight into a roost, charges cash and favor, and updates spend
        // totals.
        if (canBuyCitizen(itemId, cell))
        {
        	int now = GameContext.instance().now();
	        ChangeEvent.BuyCitizenToRoost event = new ChangeEvent.BuyCitizenToRoost();
	        event.time = now;
	        event.citizenItemId = itemId;
	        event.x = cell.x;
	        event.z = cell.z;
	        event.itemId = cell.itemId;
	        GameContext.instance().addChangeEvent(event);
	        
	        // Same roost setup as moving an egg from a breeding cave: start time now and state and
	        // flags cleared.
	        cell.secondaryItemId = itemId;
            cell.startTime = now;
            cell.state = 0;
            cell.flags = 0;
            
            Item item = Item.loadById(itemId);
            
            UserInfo userInfo = GameContext.instance().userInfo;
            
	        userInfo.cash -= item.cost;
	        userInfo.favorAmount -= item.favorCost;
	        userInfo.totalSpentCash += item.cost;
	        userInfo.totalSpentFavorPoints += item.favorCost;
    	        
	        updateBoardRatingStar();
	        
            // Quests get the cash cost truncated to int.
            QuestManager.instance().spendCash((int)item.cost, item);
            
	        // event particle
            cell.showEventParticle(GameContext.instance().driveStarData.getDictionary("eventParticles").getString("newEgg"), Vertex.make(0f, 0f, 0f), 101);
            
            // sound
            SoundEffect.play("warm_melody");
            
            result = true;
        }
            
        return result;
    }
    
    /********************************************
     * Site gives you different items. 
     *******************************************/
    
    @Override
    public boolean storeItem(int itemId, int quantity, String senderName) {
        if (itemId > 0) {
            Item item = Item.loadById(itemId);
            // Reward items of this type go to the two-argument overload, so the sender name is not
            // passed on for them.
            if (item != null && item.rewardType == 14) { // Free Rewards/Favor Points type
                return storeItem(itemId, quantity);
            }
        }
        return super.storeItem(itemId, quantity, senderName);
    }

    @Override
    public boolean storeItem(int itemId, int quantity) {
        if (itemId > 0) {
            Item item1 = Item.loadById(itemId);
            if (item1 != null && item1.rewardType == 14) { // Free Rewards/Favor Points type
                UserInfo userInfo = GameContext.instance().userInfo;
                // Favor grows by rewardValue times quantity, e.g. 5 per item for 3 items adds 15;
                // nothing is stored.
                userInfo.favorAmount += item1.rewardValue * quantity;
                return true;
            }
        }
        return super.storeItem(itemId, quantity);
    }

	
	/************************************************************
     * Handle the server response for a breeding request.
     ********************************************************/
    public void receiveChildIdResponse(StormHashMap callResult)
    {
        int x = callResult.getInt("x");
        int z = callResult.getInt("z");
        int itemId = callResult.getInt("itemId");
        // The server sends server coordinates, converted to a board vertex for the lookup.
        Cell cell = GameContext.instance().board.exactCellAtPoint(Vertex.serverPointToVertex(x, z), itemId);
        // On failure the parents are released from the cave, the same way
        // MoveEggFromBreedingCaveToRoost does after collection.
        if (callResult.getBoolean("success") == false) {
            // back to location of every parent, clear details of parents and breeding cave,
            List<Citizen> citizenList = new ArrayList<Citizen>();
            if (cell != null) {
                for (Integer citizenId : cell.citizens) 
                {
                    if (GameContext.instance().board.citizens != null
                        && GameContext.instance().board.citizens.get(Integer.toString(citizenId))!=null) {
                        Citizen citizen = GameContext.instance().board.citizens.get(Integer.toString(citizenId));
                        citizenList.add(citizen);
                    }
                }
                // Citizens are gathered before the cave's list is emptied, then each is routed
                // back to its habitat after its cache is reset.
                cell.removeAllCitizens();
            }
            for (Citizen citizen : citizenList)
            {
                resetCache(citizen.citizenId);
                CitizenManager.instance().initializeGraphicsPathsForCitizen(citizen, habitatOfCitizen(citizen));
                
            }
            citizenList.clear();
        } else {
            // startBreeding
            int childItemId = callResult.getInt("childItemId");
            // The start time comes from the server reply, not from the local clock.
            int now = callResult.getInt("now"); 

            // note here, different from citizen.maturityDateInSeconds, 
            // the breeding maturiy is by itemid not by citizen id.
            if (cell != null ) {
                cell.startTime = now; 
                cell.flags = 0;
                // Setting the child item is what marks the cave as holding a breeding result.
                cell.secondaryItemId = childItemId;
            }

            Item childItem = Item.loadById(childItemId);
            
            QuestManager.instance().startBreeding(childItem);
            // Cash was already deducted locally in breedCitizenAtCell; here only the quest
            // spending is recorded.
            QuestManager.instance().spendCash(GameContext.instance().appConstants.breedingCost, childItem);
            
            updateBoardRatingStar();
        }
    }
    
    /********************************
     * Breed Citizen
     **************************************/
    
    public boolean canBreedCitizenAtCell(Cell cell, int parent1Id, int parent2Id)
    {
        // Only the cell state and cash are checked; the parent ids are accepted as given.
        return (cell.canBreed() && GameContext.instance().userInfo.cash >= GameContext.instance().appConstants.breedingCost);
    }
    
    /**
     * Starts a breed locally and asks the server for the child; the result is filled in later by
     * receiveChildIdResponse.
     */
    public boolean breedCitizenAtCell(Cell cell, int parent1Id, int parent2Id)
    {
        boolean result = false;
        
        if (!canBreedCitizenAtCell(cell, parent1Id, parent2Id)) {
            result = false;
        } else {
        
            // add animals;
            cell.addCitizen(parent1Id);
            Citizen parent1 = GameContext.instance().board.citizens.get(Integer.toString(parent1Id));
            CitizenManager.instance().initializeGraphicsPathsForCitizen(parent1, cell);
            
            cell.addCitizen(parent2Id);
            Citizen parent2 = GameContext.instance().board.citizens.get(Integer.toString(parent2Id));
            CitizenManager.instance().initializeGraphicsPathsForCitizen(parent2, cell);
            
            // The breeding cost is deducted at once, before the server answers.
            GameContext.instance().userInfo.cash -= GameContext.instance().appConstants.breedingCost;
                
            // server call
            StormApi.instance().breedCitizen(parent1.citizenId, parent2.citizenId, cell.x, cell.z, cell.itemId, GameContext.instance().now(), new StormApiRequestDelegate(){
                @Override
                public void apiCalledWithResult(StormHashMap callResult) {
                    receiveChildIdResponse(callResult);
                }                
             });
            
            // sound
            SoundEffect.play("short_mysterious_melody");

            // True means the request was sent, not that breeding succeeded.
            result = true;            
        }
        
        return result;
    }
    
    /**
     * First cell that needs eggs to be put.
     */
    public Cell firstUnfullRoostCell() {
        // Returns the first roost, in board order, that can take an egg, or null.
        Cell cellResult = null;
        for (Cell cell: GameContext.instance().board.getCells()) {
            if (cell.getItem().isRoost() && cell.canAddEgg()) {
                cellResult = cell;
                break;
            }
        }
        return cellResult; 
    }
    
    /**
     * First cell that contains nursing citizen.
     */
    public Cell firstRoostNursingCell() {
        // First roost in board order reporting a nursing citizen, or null.
        Cell cellResult = null;
        for (Cell cell: GameContext.instance().board.getCells()) {
            if (cell.getItem().isRoost() && cell.isRoostNursing()) {
                cellResult = cell;
                break;
            }
        }
        return cellResult; 
    }
    
    /**
     * First roost cell whose egg can hatch.
     */
    public Cell firstRoostCanHatchCell() {
        // First roost in board order whose egg can hatch, or null.
        Cell cellResult = null;
        for (Cell cell: GameContext.instance().board.getCells()) {
            if (cell.getItem().isRoost() && cell.canHatchEgg()) {
                cellResult = cell;
                break;
            }
        }
        return cellResult; 
    }
    
    /**
     *  Number of unfull roost cells.
     */
    public int numberofUnfullRoostCell() {
        // Counts every roost that can still take an egg.
        int num = 0;
        for (Cell cell: GameContext.instance().board.getCells()) {
            if (cell.getItem().isRoost() && cell.canAddEgg()) num += 1;
        }
        return num; 
    }
    
    /**
     * First cell, in board order, that accepts another citizen and shares a type with the given
     * list, or null.
     */
    public Cell firstUnfullHabitatCellAmongTypes(List<String> typeNames) {
        Cell result = null;
        Set<String> acceptableTypes = new HashSet<String>(typeNames);
        
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem() != null &&
                cell.canMoveToHabitat()) 
            {
                // A fresh set is made per cell because retainAll changes the set it is called on.
                Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
                cellTypes.retainAll(acceptableTypes);
                if (cellTypes.size() != 0) {
                    result = cell;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Like firstUnfullHabitatCellAmongTypes, but accepts any habitat whether or not it has room.
     */
    public Cell firstHabitatCellAmongTypes(List<String> typeNames) {
        Cell result = null;
        Set<String> acceptableTypes = new HashSet<String>(typeNames);
        
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem() != null &&
                cell.getItem().isHabitat()) 
            {
                Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
                cellTypes.retainAll(acceptableTypes);
                if (cellTypes.size() != 0) {
                    result = cell;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Matches habitats under construction that share a type; the cell item is not null-checked
     * here.
     */
    public Cell firstUnfullHabitatCellBeingBuiltAmongTypes(List<String> typeNames) {
        Cell result = null;
        Set<String> acceptableTypes = new HashSet<String>(typeNames);
        
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.isBeingBuilt() && 
                cell.getItem().isHabitat()) {
                Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
                cellTypes.retainAll(acceptableTypes);
                if (cellTypes.size() != 0) {
                    result = cell;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * First cell in board order that can take a citizen for metamorphosis, or null.
     */
    public Cell firstUnfullMetamorphosisCell() {
        Cell result = null;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.canAddToMetamorphosisCave()) {
                result = cell;
                break;
            }
        }
        return result;
    }
    
    /**
     * First metamorphosis cave still being built, or null.
     */
    public Cell firstMetamorphosisCellBeingBuilt() {
        Cell result = null;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem().isMetamorphosisCave() && cell.isBeingBuilt()) {
                result = cell;
                break;
            }
        }
        return result;
    }
    
    /**
     * First metamorphosis cave with a metamorphosis in progress, or null.
     */
    public Cell firstMetamorphosisCellBusy() {
        Cell result = null;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.getItem().isMetamorphosisCave() && cell.isMorphing()) {
                result = cell;
                break;
            }
        }
        return result;
    }
    
    /**
     * Counts every cell that can take a citizen for metamorphosis.
     */
    public int numberOfUnfullMetamorphosisCell() {
        int num = 0;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.canAddToMetamorphosisCave()) {
                num++;
            }
        }
        return num;
    }
    
    /**
     * Picks the next expansion closest to the target; a distance of -1 marks that nothing has been
     * chosen yet, so the first expansion is always taken.
     */
    public Expansion nearestAvailableNeighborExpansions(Vertex currentTarget) {
        List<Expansion> expansions = Board.currentBoard().nextExpansions();
        
        float distance = -1;
        Expansion result = null;
        
        for (Expansion expansion : expansions) {
            // The expansion rectangle's x and y are divided by 120 and placed on the x and z axes
            // for the comparison.
            float pixelX = expansion.rect().x / 120.0f;
            float pixelY = expansion.rect().y / 120.0f;
            
            Vertex center = Vertex.make(pixelX, 0, pixelY);
            // A later expansion replaces the current pick only if strictly nearer, so ties keep
            // the earlier one.
            if (distance < 0 || currentTarget.distance(center) < distance) {
                distance = currentTarget.distance(center);
                result = expansion;
            }
        }
        
        return result;
    }
    
    public Expansion firstAvailableNeighborExpansions() {
        List<Expansion> expansions = Board.currentBoard().nextExpansions();
        // Returns the first entry of the current board's next expansions, or null when the list is
        // empty.
        return (expansions.size() > 0) ? expansions.get(0) : null;
    }
    
    public Cell firstFullMetamorphosisCell() {
        Cell result = null;
        for (Cell cell : GameContext.instance().board.getCells()) {
            // A cave counts as full when it holds a secondary item and is not still being added.
            if (cell.getItem().isMetamorphosisCave() && cell.secondaryItemId > 0
                && !cell.isBeingAdded()) 
            {
                result = cell;
                break;
            }
        }
        return result;
    }
    
    /**
     * True as soon as one cell can take a citizen for metamorphosis.
     */
    public boolean hasAvailableMetamorphosisCell() {
        boolean result = false;
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (cell.canAddToMetamorphosisCave()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /*
     * Return the firstHabitatCell need more citizen.
     * Note it should not be the one hold this citizen.
     */
    public Cell firstUnfullHabitatCellAmongTypes(List<String> typeNames, int citizenId) {
        Cell result = null;
        Set<String> acceptableTypes = new HashSet<String>(typeNames);
        
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (!cell.canMoveToHabitat()) continue;

            {
                Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
                cellTypes.retainAll(acceptableTypes);
                if (cellTypes.size() != 0) {
                    // need to check if citizen is in this cell
                    boolean containsCitizen = false;
                    if (cell.citizens != null) {				    
                        for (Integer targetId : cell.citizens)
                        {
                            // Ids are compared by value after unboxing.
                            if (targetId == citizenId) {
                                containsCitizen = true;
                                break;
                            }
                        }
					}
                    if (!containsCitizen) 
                    {
                        result = cell;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /*
     * Return the firstHabitatCell is being built and need more citizen.
     * Note it should not be the one hold this citizen.
     */
    public Cell firstHabitatIsBeingBuiltCellAmongTypes(List<String> typeNames, int citizenId) {
        Cell result = null;
        Set<String> acceptableTypes = new HashSet<String>(typeNames);
        
        for (Cell cell : GameContext.instance().board.getCells()) {
            if (!cell.getItem().isHabitat() || !cell.isBeingBuilt()) continue;

            {
                Set<String> cellTypes = new HashSet<String>(cell.getItem().types);
                cellTypes.retainAll(acceptableTypes);
                if (cellTypes.size() != 0) {
                    // need to check if citizen is in this cell
                    boolean containsCitizen = false;
                    if (cell.citizens != null) {                    
                        for (Integer targetId : cell.citizens)
                        {
                            if (targetId == citizenId) {
                                containsCitizen = true;
                                break;
                            }
                        }
                    }
                    if (!containsCitizen) 
                    {
                        result = cell;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    public boolean canFertilizeContract(Cell cell) {
        // Needs a cell whose contract can be fertilized and enough favor for the cost at the
        // current time.
        return (cell != null && cell.canFertilizeContract()) && 
        GameContext.instance().userInfo.favorAmount >= cell.fertilizeContractCost(GameContext.instance().now());
    }
    
    public boolean fertilizeContract(Cell cell) {
        boolean result = false; 
        int now; //seconds
        // The cost is computed again below with the same now, which is also recorded in the event.
        if (cell == null ||!canFertilizeContract(cell)) return result;
        now = GameContext.instance().now();
        int fertilizeCost = cell.fertilizeContractCost(now);
        
        // add change event
        ChangeEvent.FertilizeContract event = new ChangeEvent.FertilizeContract();
        event.time = now;
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = cell.itemId;
        event.fertilizeCost = fertilizeCost;
        GameContext.instance().addChangeEvent(event);
    
        // user information
        cell.flags |= 2;
        UserInfo userInfo = GameContext.instance().userInfo;
        // The cost is handed to UserInfo.adjustFavorAmount, which applies it to the favor balance.
        userInfo.adjustFavorAmount(fertilizeCost);
        
        // quest manager
        QuestManager.instance().fertilizeItem(Item.loadById(cell.secondaryItemId));

        result = true;
        
        return result;
    }
    
    
    // Does the user want to fertilize the metamorphosis.
    public boolean canFertilizeMetamorphosis(Cell cell, int now) {
        // Requires a metamorphosis cave not yet collectable whose morphing item has a positive
        // morphing maturity, and enough favor for the cost at now.
        return cell.getItem() != null && cell.getItem().isMetamorphosisCave() && !cell.canCollectMetamorphosis(now) &&
            cell.getSecondaryItem() != null && cell.getSecondaryItem().creature != null && cell.getSecondaryItem().creature.morphingMaturity > 0 &&
            ( GameContext.instance().userInfo.favorAmount >= cell.fertilizeMetamorphosisCost(now)); 
    }

    public boolean fertilizeMetamorphosis(Cell cell) {
        // One now value, in seconds, is used for the check, the cost and the event, so they all
        // agree.
        int now = GameContext.instance().now(); //seconds
        if (!canFertilizeMetamorphosis(cell, now)) return false;
        int fertilizeCost = cell.fertilizeMetamorphosisCost(now);
        
        ChangeEvent.FertilizeMetamorphosis event = new ChangeEvent.FertilizeMetamorphosis();
        event.time = now;
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = cell.itemId;
        event.fertilizeCost = fertilizeCost;
        GameContext.instance().addChangeEvent(event);

        // user information
        cell.flags |= 2;
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.adjustFavorAmount(fertilizeCost);
        
        // quest manager
        QuestManager.instance().fertilizeItem(Item.loadById(cell.secondaryItemId));

        return true;    
    }
    
    /*------------------------------------------------------------------------
     * Feed citizen
     ------------------------------------------------------------------------*/
    public boolean canFeedCitizen(Citizen citizen) {
        // A citizen must be home, be an animal, and live in a real habitat.
        if (citizen == null || !isCitizenHome(citizen.citizenId)) return false;
        Item item = Item.loadById(citizen.itemId);
        if (item == null || !item.isAnimal()) return false;
        
        Cell curHabitat = habitatOfCitizen(citizen);
        if (curHabitat == null || 
                curHabitat.getItem() == null || 
                !curHabitat.getItem().isHabitat()) return false;
        
        // does citizen reach the highest level
        int numberOfFeedingPerLevel = GameContext.instance().appConstants.numberOfFeedingPerLevel;
        int maxCitizenLevel = GameContext.instance().appConstants.maxCitizenLevel;
        // Level is experience divided by feedings per level. Example: 4 per level and a maximum of
        // 10 refuses feeding at experience 40 or more.
        if (citizen.experience / numberOfFeedingPerLevel >= maxCitizenLevel) return false;

        // The food needed at the current level must be covered by the user's food.
        return citizen.foodNeededAtCurrentLevel() <= GameContext.instance().userInfo.food; 
    }
    
    public void playHabitatDragonSound(Cell habitatCell) {
        if (habitatCell == null || habitatCell.citizens == null || 
                habitatCell.citizens.size() < 1) return;
        
        // The sound is chosen from the first listed resident; empty or missing lists play nothing.
        Citizen citizen = findCitizen(habitatCell.citizens.get(0));
        playDragonSound(citizen, "");
    }
    
    public void playDragonSound(Citizen citizen, String eventName) {
        if (citizen == null) return;
        // The file name is the creature's sound name, "_baby" or "_adult", then the event name.
        // Example: sound name roar, a level below adultMinLevel and an empty event give roar_baby.
        String animalSoundFileName = citizen.item().creature.animalSoundFileName;
        String lifeStageName;
        if (citizen.level() < GameContext.instance().appConstants.adultMinLevel) {
            lifeStageName = "baby";
        } else {
            lifeStageName = "adult";        
        }
        if (animalSoundFileName != null) {
            String soundFile = animalSoundFileName + "_" + lifeStageName + eventName;            
            SoundEffect.play(soundFile);
        }
    }
    
    /**
     * One feeding: charges food, adds one experience point and updates quests when the level
     * rises.
     */
    public boolean feedCitizen(Citizen citizen) {
        if (!canFeedCitizen(citizen)) return false;
        
        int oldCitizenLevel, now; //seconds
        now = GameContext.instance().now();
        
        // change event
        ChangeEvent.FeedCitizen event = new ChangeEvent.FeedCitizen();
        event.time = now;
        event.citizenId = citizen.citizenId;
        GameContext.instance().addChangeEvent(event);

        // record income
        oldCitizenLevel = citizen.level();
        Cell currentHabitat = habitatOfCitizen(citizen);
        
        // Income is banked before experience changes, so earlier time is paid at the citizen's old
        // income rate.
        recordIncomeFromCell(currentHabitat, now);
        
        // feed citizen
        GameContext.instance().userInfo.food -= citizen.foodNeededAtCurrentLevel();
        citizen.experience += 1;
        // Feeding clears the just-morphed mark set by a metamorphosis.
        citizen.justMorphed = false;
        
        // quest manager
        Item citizenItem = Item.loadById(citizen.itemId);
        
        QuestManager.instance().feedAnimal(citizenItem);
        
        if (oldCitizenLevel < citizen.level()) {
            QuestManager.instance().updateCitizenAtLevel(citizen.level(), citizenItem);
        }

        // event particle;
        CitizenDriveStar driveStar = (CitizenDriveStar)citizen.associatedView();
        StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
        Vertex point = driveStar.displayPosition();
        citizen.showEventParticle(particleEffects.getString("feeding"), point, 101);
        
        return true;
    }
    
    // Rename dragon
    public boolean canCitizenChangeName(Citizen citizen) {
        // Any non-null citizen may be renamed; the new name is not checked.
        return (citizen != null);
    }
    
    public boolean citizenChangeNameTo(Citizen citizen, String newCitizenName) {
        if (!canCitizenChangeName(citizen)) return false;
        
        // add change event
        ChangeEvent.CitizenNameChange event = new ChangeEvent.CitizenNameChange();
        event.time = GameContext.instance().now();
        event.citizenId = citizen.citizenId;
        event.changedName = newCitizenName;
        GameContext.instance().addChangeEvent(event);
        
        // citizen information
        citizen.name = newCitizenName;
        
        return true;
    }
    
    /**************************************************************************
     * Board Ratings
     **************************************************************************/

    public float ratingBarWidth(int width) {
        // Rating is divided by 5 to get a fraction, expected from 0 to 1.
        float fraction = overallBoardRatingStar/5.0f; // should return 0 to 1
        
        // should show width from 5% to 95%;
        return (int)(width * (fraction * 0.9 + 0.05));
    }
    
    
    @Override
    /*
     * Get on board item counts plus off board item counts.
     */
    public HashMap<Integer, Integer> onAndOffBoardItemCounts() {
        // Without a board an empty map is returned.
        if (GameContext.instance().board == null) 
            return new HashMap<Integer, Integer>();
        
        // Stored item counts are merged into the board's item counts, keyed by item id.
        HashMap<Integer, Integer> itemCounts = GameContext.instance().board.itemCounts();

        for (UserItem item : GameContext.instance().storedItems().values()) {
            int itemCount = item.count;
            // Stored entries with a zero count are skipped and leave the board count as it is.
            if (itemCount == 0) continue;
            
            Integer itemId = item.itemId;
            if (itemCounts.containsKey(itemId)
                && itemCounts.get(itemId) != 0){
                // Where both exist they are summed, e.g. 2 on the board and 3 stored gives 5.
                itemCount = itemCount + itemCounts.get(itemId);
            }
            itemCounts.put(itemId, itemCount);
        }

        return itemCounts;
    }

    /*
     * For Creature, Harvest and Collect is the same.
     */
    public boolean canOneClickCollectFromHabitat(Cell cell) {
        // A watered cell can always be collected with one click; otherwise the income test below
        // decides.
        return cell.isWatered() || canOneClickCollectIncomeFromHabitat(cell);
    }
    
    public boolean canOneClickCollectIncomeFromHabitat(Cell cell) {
        Item item = cell.getItem();
        
        // The ratio of ready income to holding capacity must exceed the threshold. Example: 150
        // ready of 200 is 0.75, compared with incomeCollectionThreshold; a zero capacity is
        // refused first, so no division by zero.
        return item != null && 
            item.isHabitat() && 
            canHarvestCell(cell) &&
            item.income != 0 &&
            incomeFromCell(cell, GameContext.instance().nowInMilliseconds()) / (float)item.income 
                > GameContext.instance().appConstants.incomeCollectionThreshold;
    }
    

    
    public boolean canUpgradeAndMoveCell(Cell cell, Vertex newPoint, int upgradedItemId)
    {
        if (cell == null) return false;
        // Staying at the same point with the same item is not an upgrade and is refused.
        if (cell.point().equals(newPoint) && cell.itemId == upgradedItemId) return false;
        if (cell.isFactoryWithContract()) return false;
        if (!cell.canTransitionToItemId(upgradedItemId)) return false;
        Item upgradedItem = Item.loadById(upgradedItemId);
        if (upgradedItem == null) return false;
        // Checks run in order: transition allowed, item exists, placement and limits, no missing
        // parts, free space at the new point.
        if (!canAddCell(newPoint, upgradedItemId, cell)) return false;
        if (missingParts(upgradedItemId).size() > 0) return false;
        if (!canOccupyCell(newPoint, upgradedItemId, cell)) return false;
                
        return true;
    }
    
    /**
     * Upgrades a cell to a new item and moves it in one step, charging the new item's price.
     */
    public boolean upgradeAndMoveCell(Cell cell, Vertex newPoint, int upgradedItemId)
    {
        if (canUpgradeAndMoveCell(cell, newPoint, upgradedItemId) == false) return false;

        Item upgradedItem = Item.loadById(upgradedItemId);
        
        // add Change Event
        flushCachedQuantityChangesIfNecessary(upgradedItem.cost);
        int now = GameContext.instance().now();

        ChangeEvent.UpgradeAndMoveCell event = new ChangeEvent.UpgradeAndMoveCell();
        event.time = now;
        event.x = cell.x;
        event.z = cell.z;
        event.itemId = cell.itemId;
        // Vertex coordinates are multiplied by 120 and truncated for the event and the cell.
        event.newX = (int)(120 * newPoint.x);
        event.newZ = (int)(120 * newPoint.z);
        event.newItemId = upgradedItemId;
        GameContext.instance().addChangeEvent(event);

        // cell
        cell.setItemId(upgradedItemId);
        cell.x = (int)(120 * newPoint.x);
        cell.z = (int)(120 * newPoint.z);
        cell.startTime = now;
        // The start time is now plus the item's build maturity when that is positive.
        if (upgradedItem.buildMaturity > 0) cell.startTime += upgradedItem.buildMaturity;
        cell.flags = 0;
        
        // spend cash and get experience
        UserInfo userInfo = GameContext.instance().userInfo;
        userInfo.cash -= upgradedItem.cost;
        userInfo.favorAmount -= upgradedItem.favorCost;
        InteractiveReward.instance().addReward(RewardType.Experience, upgradedItem.experience, cell);

        // item mastery
        UserInfo.GainMasteryResult masteryResult = userInfo.gainMastery(upgradedItemId,
            GameContext.instance().appConstants.masteryPointsForPlantingItem);
        BoardManagerBase.showItemMasteryRankedUpDialog(masteryResult);
        
        // quest manager
        if (upgradedItem.isCrop())
        {
            QuestManager.instance().startContract(upgradedItem);
        }
        else
        {
            QuestManager.instance().gainItem(upgradedItem, 1);
            QuestManager.instance().placeItem(upgradedItem);
            QuestManager.instance().upgradeItem(upgradedItem);
        }
        QuestManager.instance().spendCash((int)upgradedItem.cost, upgradedItem);
		userInfo.totalSpentCash += upgradedItem.cost;
		userInfo.totalSpentFavorPoints += upgradedItem.favorCost;
		
        // user rank
        UserAchievement.increaseRankIfNeeded(70, true, true);
        UserAchievement.increaseRankIfNeeded(60, true, true);
        UserAchievement.increaseItemCountRankIfNeeded(true, true);        

        return true;
    }
    
	/**
	 * Get the limit value specified in schedules
	 * 
	 */
	public int limitAtLevel(String scheduleKey, int level) {

		String mapKey;

		StormHashMap schedules = GameContext.instance().schedules;
		if (schedules == null) {
			StormUtil.S8Assert(false, "Error! Dragon Story schedules are empty!");
		}

		else {
			StormHashMap scheduleMap = schedules.getDictionary(scheduleKey);
			if (scheduleMap == null) {
				StormUtil.S8Assert(false, "Error! " + scheduleKey
						+ " is not found in schedules!");
			} else {
				UserInfo userInfo = GameContext.instance().userInfo;
				// Schedule entries are read through the key with a "ScheduleMap" suffix, as in
				// applyWateringBonusToCash.
				mapKey = scheduleKey + "ScheduleMap";
				return userInfo.maxForLevelScheduleKey(level, scheduleMap, mapKey);
			}
		}
		return 0;

	}
	
	
	@Override
	public int limitIncrease(Item item) {
        int nextlimit = 0;
        int curlimit = 0;       
        
        // Returns how much the limit for the item's category rose between the previous level and
        // the current one.
        if (item == null)
        	return 0;
		int level = GameContext.instance().userInfo.getLevel();
		
		// At level 1, or at the item's own unlock level, no increase is reported.
		if(level==1 || item.minLevel == level )
			return 0;
		
		if (item.isFactory())
        {
			// Example: a limit of 4 at level 5 and 3 at level 4 gives 1.
			curlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.farm_limit), level);
			nextlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.farm_limit), level - 1);	
        }
        else if (item.isHabitat())
        {
        	curlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.habitat_limit), level);
	    	nextlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.habitat_limit), level - 1);
        }
        else if (item.isRoost())
        {
        	curlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.roost_limit), level);
	    	nextlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.roost_limit), level - 1);
        }
        else if (item.isBreedingCave())
        {
        	curlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.breeding_cave_limit), level);
	    	nextlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.breeding_cave_limit), level - 1);
        }
        else if (item.isMetamorphosisCave())
        { 
        	curlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit), level);
	    	nextlimit = instance().limitAtLevel(AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit), level - 1);
        }else 
        	return 0;

		return curlimit - nextlimit;
    }
	
	

	public int limitAtCurrentLevel(String key) {
		
		int level = GameContext.instance().userInfo.getLevel();
		// Goes through instance() rather than this, so the singleton's limitAtLevel is used.
		return instance().limitAtLevel(key, level);
	}
	
	/* schedule increase at the next level */
	public int nextLevelIncrease (String scheduleKey) {
		String mapKey;

		StormHashMap schedules = GameContext.instance().schedules;
		if (schedules == null) {
			StormUtil.S8Assert(false, "Error! Dragon Story schedules are empty!");
		}

		else {
			StormHashMap scheduleMap = schedules.getDictionary(scheduleKey);
			if (scheduleMap == null) {
				StormUtil.S8Assert(false, "Error! " + scheduleKey
						+ " is not found in schedules!");
			} else {
				UserInfo userInfo = GameContext.instance().userInfo;
				mapKey = scheduleKey + "ScheduleMap";
				return userInfo.nextLevelIncreaseScheduleKey(userInfo.getLevel(), scheduleMap, mapKey);
			}
		}
		return 0;
	}
	
	
    public boolean canStartFoliageRemovalAtCell(Cell cell)
    {
        // Clearing foliage also needs cash covering the foliage item's cost.
        if (!cell.canStartFoliageRemoval()) return false;
        
        return GameContext.instance().userInfo.cash >= cell.getItem().cost;
    }
	
    public void startFoliageRemovalAtCell(Cell cell)
	{ 
		if (!canStartFoliageRemovalAtCell(cell)) {
	        return;
	    }
	
		int now = GameContext.instance().now();
		ChangeEvent.FoliageStartRemoval changeEvent = new ChangeEvent.FoliageStartRemoval();
		changeEvent.time = now;
		changeEvent.x = cell.x;
		changeEvent.z = cell.z;
		changeEvent.itemId = cell.itemId;
		GameContext.instance().addChangeEvent(changeEvent);
		
		// The cell's start time is set before the snapshot below, so the record holds the start of
		// removal.
		cell.startTime = now;
		
		// A copy of the cell with bit 0x4000 set in its flags is kept in removedFoliages;
		// initialFoliagesMinusRemovedFoliages drops positions whose record has that bit.
		Cell removedFoliage = new Cell(cell.x, cell.z, cell.itemId, cell.secondaryItemId, cell.state, cell.startTime, cell.flags | 0x4000);
		GameContext.instance().board.removedFoliages.add(removedFoliage);
		
		UserInfo userInfo = GameContext.instance().userInfo;
		// The cost is charged from cash and added to the cash spent total.
		userInfo.cash -= cell.getItem().cost;
		userInfo.totalSpentCash += cell.getItem().cost;
	}
	
	public boolean canFertilizeFoliageRemovalAtCell(Cell cell, int now)
	{
	    // The cell must allow fertilizing at now, and favor must cover either the prorated or the
	    // flat fertilize cost.
	    if (!cell.canFertilizeFoliageRemoval(now)) return false;
	    
	    UserInfo userInfo = GameContext.instance().userInfo;
	    if (GameContext.instance().appConstants.isProratedFertilizeCost) {
	        // With proration the cost depends on the item's maturity, its flat cost, the removal
	        // start time and now.
	        return proratedFertilizeCostWithMaturityCostStartNow(
                cell.getItem().maturity, 
                cell.getItem().buildFertilizeCost, 
                cell.startTime, 
                now) <= userInfo.favorAmount;
	    }
	    else {
	        return cell.getItem().buildFertilizeCost <= userInfo.favorAmount;
	    }
	}
	
    public void fertilizeFoliageRemovalAtCell(Cell cell)
    {
	    // One now value is used for the check, the event and the cost, so the charged cost matches
	    // the checked one.
	    int now = GameContext.instance().now();
        
	    if (!canFertilizeFoliageRemovalAtCell(cell, now)) return;
	    
        ChangeEvent.FoliageFertilizeRemoval changeEvent = new ChangeEvent.FoliageFertilizeRemoval();
        changeEvent.time = now;
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
        GameContext.instance().addChangeEvent(changeEvent);
        
        // Bit value 2 is set on both the live cell and its removed-foliage record, so the record
        // keeps the fertilized state.
        cell.flags |= 2;
        Cell removedFoliage = Board.currentBoard().exactRemovedFoliage(cell.x, cell.z, cell.itemId);
        removedFoliage.flags |= 2;
        UserInfo userInfo = GameContext.instance().userInfo;
        
        // The same prorated-or-flat choice as in the check, recomputed for the charge.
        int foliageFertilizationCost;
        if (GameContext.instance().appConstants.isProratedFertilizeCost) {
            foliageFertilizationCost = proratedFertilizeCostWithMaturityCostStartNow(
                cell.getItem().maturity, 
                cell.getItem().buildFertilizeCost, 
                cell.startTime, 
                now);
        } else {
            foliageFertilizationCost = cell.getItem().buildFertilizeCost;
        }
        
        userInfo.favorAmount -= foliageFertilizationCost;
        userInfo.totalSpentFavorPoints += foliageFertilizationCost;
    }
	

    /**
     * Pass-through to the cell's own completion check.
     */
    public boolean canCompleteFoliageRemovalAtCell(Cell cell, int now) {
	    return cell.canCompleteFoliageRemoval(now);
	}
	
    public void completeFoliageRemovalAtCell(Cell cell)
    {
    	int now = GameContext.instance().now();
    	if (!canCompleteFoliageRemovalAtCell(cell, now)) return;
    		
        ChangeEvent.FoliageCompleteRemoval changeEvent = new ChangeEvent.FoliageCompleteRemoval();
        changeEvent.time = now;
        changeEvent.x = cell.x;
        changeEvent.z = cell.z;
        changeEvent.itemId = cell.itemId;
        GameContext.instance().addChangeEvent(changeEvent);
        
        // The centre is read before the cell is removed and is used for the particle position.
        Vertex point = cell.getCenter();
        
        DriveStar driveStar = GameContext.instance().board.getLand().associatedView();
        if (driveStar instanceof BackgroundSceneDriveStar) {
            BackgroundSceneDriveStar bSDriveStar = (BackgroundSceneDriveStar)driveStar;

            // The land's particle billboard is scaled from the foliage item's size: width and
            // height each divided by 120, with the depth their average.
            float fWidth = (float)cell.getItem().width/120.0f;
            float fHeight = (float)cell.getItem().height/120.0f;
            float fDepth = ((float)cell.getItem().width+(float)cell.getItem().height)/120.0f/2.0f;
            bSDriveStar.particleDecorator().eventParticleBillboard().setScale(Vertex.make(fWidth, fDepth, fHeight));
        }

        // quest manager
        QuestManager.instance().clearFoliage(cell.getItem());
        
        // remove foliage cell from board.
        removeCellFromBoard(cell);
        
        Cell removedFoliage = Board.currentBoard().exactRemovedFoliage(cell.x, cell.z, cell.itemId);
        removedFoliage.flags |= 0x4000;
        
        // experience
        InteractiveReward.instance().addReward(RewardType.Experience, cell.getItem().experience, cell);
        
        // event particle
        StormHashMap particleEffects = GameContext.instance().driveStarData.getDictionary("eventParticles");
        GameContext.instance().board.getLand().showEventParticle(particleEffects.getString("clearingFoliage"), point, 101);

        // sound
        StormHashMap tempDictionary = GameContext.instance().appConstants.foliageSoundTypes;
        // A sound plays only if foliageSoundTypes has an entry for this item id.
        if (tempDictionary.get(cell.itemId) != null) SoundEffect.play(tempDictionary.getString(Integer.toString(cell.itemId)));
    }
    
    /**
     * Adds back to the board each remaining initial foliage that is not already there and fits on
     * the board.
     */
    public void reconstituteFoliages() {
        StormHashMap thisset = new StormHashMap();
        
        List<Cell> cells = Board.currentBoard().getCells();
        for (Cell cell : cells) {
            // Present cells are keyed as "x;z;itemId", so a foliage is skipped only when a cell
            // with the same position and item is present.
            thisset.put(String.format("%d;%d;%d", cell.x, cell.z, cell.itemId), "y");
        }

        List<Cell> foliages = initialFoliagesMinusRemovedFoliages();
        for (Cell foliage : foliages) {
            if (thisset.get(String.format("%d;%d;%d", foliage.x, foliage.z, foliage.itemId)) == null){
                if (Board.currentBoard().isOnBoard(foliage.point(), foliage.getItem())) {
                    Board.currentBoard().getCells().add(foliage);
                    
                    DriveStar assocView = foliage.associatedView();
                    if(assocView != null){
                    	 BillboardPrimitive[] billboards = assocView.billboardList();                  	
	                     // Each billboard of a re-added foliage is reset to opaque white (all four
	                     // channels 255); null entries are skipped.
	                     for(BillboardPrimitive board : billboards) {
	                    	 if(board != null)
	                    		 board.setColor(new Color(255,255,255,255));
	                     }
                    }
                }
            }
        }
        // reapply the foreign board type
        if (GameContext.instance().boardType() == CurrentBoardType.Foreign) {
            GameContext.instance().setBoardType(CurrentBoardType.Foreign);
        }
    }
    
    /**
     * Initial foliages after applying removal records: cleared positions are dropped, and
     * positions still being cleared keep their removal start time and flags.
     */
    public List<Cell> initialFoliagesMinusRemovedFoliages() {
        List<Cell> results = new ArrayList<Cell>();

        StormHashMap removedFoliageDictionary = new StormHashMap();
        StormHashMap dictionaryOfInitialFoliageResult = new StormHashMap();

        List<Cell> removedFoliages = Board.currentBoard().removedFoliages;            
        for (Cell removedFoliage : removedFoliages) {
            // Records are keyed by "x;z" only, without item id; a later record at the same
            // position replaces an earlier one.
            String posKey = String.format("%d;%d", removedFoliage.x, removedFoliage.z);
            removedFoliageDictionary.get(posKey);
            removedFoliageDictionary.put(posKey, removedFoliage);
        }
        // Initial foliages are rebuilt from GameContext's saved data each call, so these are new
        // Cell objects.
        List<Cell> initialFoliages = Board.currentBoard().deserializeFoliages(GameContext.instance().initialFoliages);
        for (Cell initialFoliage : initialFoliages) {
            String posKey = String.format("%d;%d", initialFoliage.x, initialFoliage.z);
            
            if (removedFoliageDictionary.get(posKey) == null) {
                // Each position is returned at most once; the first initial foliage at a position
                // wins.
                if(dictionaryOfInitialFoliageResult.get(posKey)== null){
                    dictionaryOfInitialFoliageResult.put(posKey, "y");
                    results.add(initialFoliage);
                }
            }
            else {
                Cell removedFoliage = (Cell)removedFoliageDictionary.get(posKey);
                // A record without bit 0x4000 keeps its foliage, copying the removal start time
                // and flags, e.g. a fertilized record passes on bit 2.
                if ((removedFoliage.flags & 0x4000) == 0) {
	                if(dictionaryOfInitialFoliageResult.get(posKey)== null){
		                dictionaryOfInitialFoliageResult.put(posKey,"y");
	                    initialFoliage.startTime = removedFoliage.startTime;
	                    initialFoliage.flags = removedFoliage.flags;
	                    results.add(initialFoliage);
	                }
	            }
            }
        }            
        
        return results;
    }
    
    /**
     * True when the cell has something ready for the player in its category: breeding,
     * metamorphosis, habitat income over the threshold, a contract, or foliage removal.
     */
    public boolean isCellStatusReady(Cell cell) {
        Item item = cell.getItem();
        return (item != null && 
            (
                (item.isBreedingCave() && cell.canCollectBreeding()) || 
                (item.isMetamorphosisCave() && cell.canCollectMetamorphosis()) || 
                (item.isHabitat() && canOneClickCollectIncomeFromHabitat(cell)) ||
                (item.isFactory() && cell.canHarvestContract()) || 
                (item.isFoliage() && canCompleteFoliageRemoval(cell, GameContext.instance().now()))
            )
        );
    }

    /*
     * AABB of the board plus all expansions.
     */
    @Override
    public Rect allowedBoundingBox()
    {
    	Board currentBoard = Board.currentBoard();
    	// Without a current board the box starts from the origin with zero size.
    	int bx1 = 0;
    	int bz1 = 0;
    	int bx2 = 0;
    	int bz2 = 0;
    	
    	if (currentBoard != null) {
    		bx1 = currentBoard.x;
    		bz1 = currentBoard.z;
    		bx2 = currentBoard.x + currentBoard.width;            
            bz2 = currentBoard.z + currentBoard.height;    
    	}
    	
    	// Unlike expansionBoundingBox, this covers every expansion GameContext knows, not just
    	// owned and next ones.
    	if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {    
	        // check all expansions.
	        for (Object obj : GameContext.instance().expansions.values())
	        {
	            // The map's values are cast, so it must hold only Expansion objects.
	            Expansion expansion = (Expansion)obj;
	            
	            bx1 = Math.min(bx1, expansion.x);
	            bz1 = Math.min(bz1, expansion.z);                                    
	            bx2 = Math.max(expansion.x + expansion.width, bx2);                                
	            bz2 = Math.max(expansion.z + expansion.height, bz2);
	        }
    	}
    	
        return new Rect(bx1, bz1, bx2 - bx1, bz2 - bz1);
    }

	/**
	 * Roost price comes from the cost table entry for the next roost: with 2 roosts, entry "3" and
	 * its "cost"; a missing entry costs 0.
	 */
	public int roostCoinCost() {
		StormHashMap roostCostArray = GameContext.instance().roostCostArray;
		int numItem = numItems("isRoost");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap roostCostType = roostCostArray.getDictionary(costIndex);
		
		int roostCost;
		if  (roostCostType != null)
			roostCost = roostCostType.getInt("cost");
		else
			roostCost = 0;
		
		return roostCost;
	}
	
	/**
	 * Same scheme for breeding caves: entry for current count plus one, 0 when missing.
	 */
	public int breedingCaveCoinCost() {
		StormHashMap breedingCaveCostArray = GameContext.instance().breedingCaveCostArray;
		int numItem = numItems("isBreedingCave");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap breedingCaveCostType = breedingCaveCostArray.getDictionary(costIndex);
		
		int breedingCost;
		if (breedingCaveCostType != null )
			breedingCost = breedingCaveCostType.getInt("cost");
		else
			breedingCost = 0;
		
		return breedingCost;
	}	
	
	/**
	 * Same scheme for metamorphosis caves, from metaMorphosisCaveCostArray.
	 */
	public int metaMorphosisCaveCoinCost() {
		StormHashMap metaMorphosisCaveCostArray = GameContext.instance().metaMorphosisCaveCostArray;
		int numItem = numItems("isMetamorphosisCave");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap metaMorphosisCaveCostType = metaMorphosisCaveCostArray.getDictionary(costIndex);
		
		int metaMorphosisCost;
		if  (metaMorphosisCaveCostType != null)
			metaMorphosisCost = metaMorphosisCaveCostType.getInt("cost");
		else
			metaMorphosisCost = 0;
		
		return metaMorphosisCost;
	}	
	
	
	
	/**
	 * Favor price of the next roost, read from the "favorCost" field of the same table entry as
	 * roostCoinCost.
	 */
	public int roostFavorCost() {
		StormHashMap roostCostArray = GameContext.instance().roostCostArray;
		int numItem = numItems("isRoost");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap roostCostType = roostCostArray.getDictionary(costIndex);
		
		int roostFavorCost;
		if  (roostCostType != null)
			roostFavorCost = roostCostType.getInt("favorCost");
		else
			roostFavorCost = 0;
	
		return roostFavorCost;
	}
	
	/**
	 * Favor price of the next breeding cave, from the same entry as breedingCaveCoinCost.
	 */
	public int breedingCaveFavorCost() {
		StormHashMap breedingCaveCostArray = GameContext.instance().breedingCaveCostArray;
		int numItem = numItems("isBreedingCave");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap breedingCaveCostType = breedingCaveCostArray.getDictionary(costIndex);
		
		int breedingFavorCost;
		if (breedingCaveCostType != null )
			breedingFavorCost = breedingCaveCostType.getInt("favorCost");
		else
			breedingFavorCost = 0;
		
		return breedingFavorCost;
	}	
	
	/**
	 * Favor price of the next metamorphosis cave; 0 when the table has no entry for that count.
	 */
	public int metaMorphosisCaveFavorCost() {
		StormHashMap metaMorphosisCaveCostArray = GameContext.instance().metaMorphosisCaveCostArray;
		int numItem = numItems("isMetamorphosisCave");
		String costIndex = Integer.toString(numItem + 1);
		StormHashMap metaMorphosisCaveCostType = metaMorphosisCaveCostArray.getDictionary(costIndex);
		
		int metaMorphosisFavorCost;
		if  (metaMorphosisCaveCostType != null)
			metaMorphosisFavorCost = metaMorphosisCaveCostType.getInt("favorCost");
		else
			metaMorphosisFavorCost = 0;
		
		return metaMorphosisFavorCost;
	}	
	
}
