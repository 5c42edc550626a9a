/*
 * Keeps one player's creature board on top of BoardBase: it rebuilds foliage, removed-foliage and
 * citizen data from serialized strings, derives a walkability grid and lists of roads and shops
 * for the path finder, and works out which expansions can be bought next. The path finder is built
 * lazily by pathFinder(), and setSerializedCells drops it so the next call rebuilds it from the
 * new cells. The next-expansion ids are cached in nextExpansionsArray on first use by
 * nextExpansions() and recalculated by refreshOnBoardExpansions(). The view methods redraw the
 * land, the procedural land, the on-board expansions and the promotion billboards.
 */
package com.belratix.creature.model;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatureBoard extends BoardBase {
	
    /**
     * Background land view, redrawn by reconstructScene only when the background changes.
     */
    private Land land = new Land();
    /**
     * Procedural land view, redrawn on every reconstructScene call.
     */
    protected ProceduralLand proceduralLand = new ProceduralLand();

    /**
     * Filled only by setupPathfinder, so this and allAnimals stay null until the path finder has
     * been built once.
     */
    public List<Cell> allStores;
    public List<Cell> allAnimals;
    public List<Cell> allRoads = new ArrayList<Cell>();

    /**
     * Filled by setSerializedRemovedFoliages and searched by exactRemovedFoliage.
     */
    public List<Cell> removedFoliages = new ArrayList<Cell>();

    /**
     * Cached result of calculateNextExpansions; null means not yet calculated, and
     * nextExpansions() then fills it.
     */
    protected List<Integer> nextExpansionsArray=null;

    protected PathFinder pathFinder;
    /**
     * Holds the count from the last numberOfDoors() call; it is not updated when cells change.
     */
    protected int numberOfDoors;

    public Land getLand() {
        return land;
    }
    
    public ProceduralLand getProceduralLand() {
    	return proceduralLand;
    }

    /**
     * Parses entries separated by ";" in the form "x,z,itemId" or "x,z,itemId,added,flags". For
     * example "3,7,42;" gives one Cell(3,7,42,0,0). Empty entries and entries with fewer than
     * three fields are skipped. With three or four fields, added and flags stay 0. A non-numeric
     * field makes Integer.valueOf throw NumberFormatException, which is not caught.
     */
    public List<Cell> deserializeFoliages(String foliage_serialized_string) {
    	List<Cell> foliages = new ArrayList<Cell>();
    	String [] fs = foliage_serialized_string.split(";");
    	for (String fstring : fs) {
    		if (fstring == null || fstring.length() == 0) {
    			continue;
    		}
    		
    		String [] attrs = fstring.split(",");
    		if (attrs != null && attrs.length >= 3) {
    			int x = Integer.valueOf(attrs[0]);
    			int z = Integer.valueOf(attrs[1]);
    			int itemId = Integer.valueOf(attrs[2]);
    			int added = 0;
    			int flags = 0;
    			if (attrs.length >= 5) {
    				added = Integer.valueOf(attrs[3]);
    				flags = Integer.valueOf(attrs[4]);
    			}
    			Cell cell = new Cell(x,z,itemId,added,flags);
    			foliages.add(cell);
    		}
    	}
    	return foliages;
    }

    // parse citizens json
    public void setSerializedCitizens(String citizen_serialized_string) {
        // Cleared first, so citizens from an earlier call do not survive a new list.
        citizens.clear();
        try {
            // A parse error ends the loop and is only logged, so citizens read before the failure
            // stay in the map.
            JSONArray jsonArray = new JSONArray(citizen_serialized_string);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                StormHashMap dict = new StormHashMap();
                // parse JSONObject manually
                Iterator<?> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString(); 
                    Object value = jsonObject.get(key);
                    dict.put(key, value);
                }
                Citizen citizen = new Citizen(dict);
                // Keyed by the citizen id as a string, so a repeated id replaces the earlier
                // citizen.
                citizens.put(Integer.toString(citizen.citizenId), citizen);
            }
        } catch (JSONException e) {
            Log.d("Storm8", "error on setting SerializedCitizens. " + e );
        }
    }

    /**
     * Uses the same "x,z,itemId[,addedTime,flags]" format as deserializeFoliages, but replaces
     * removedFoliages instead of returning a list. Entries with fewer than three fields, including
     * the single empty entry from an empty string, are skipped.
     */
    public void setSerializedRemovedFoliages(String removed_foliages) {
        removedFoliages.clear();
        String[] foliage_array  =removed_foliages.split(";");
        for(String foliage_str :foliage_array) {
            String[] occ = foliage_str.split(",");
            if (occ.length >= 3) {
                int x = Integer.valueOf(occ[0]);
                int z = Integer.valueOf(occ[1]);
                int itemId = Integer.valueOf(occ[2]);
                
                int addedTime = 0;
                int flags = 0;
                if (occ.length >= 5) {
                    addedTime = Integer.valueOf(occ[3]);
                    flags = Integer.valueOf(occ[4]);
                }
                
                // The constructor gets zeros in its fourth and fifth arguments, and the parsed
                // addedTime and flags after them.
                Cell cell = new Cell(x,z,itemId, 0, 0, addedTime, flags);
                removedFoliages.add(cell);
            }
        }
    }

    @Override
    public void setSerializedCells(String cells_serialized_string) {
        super.setSerializedCells(cells_serialized_string);
        // Dropping the path finder makes the next pathFinder() call rebuild the grid from the new
        // cells.
        if (pathFinder != null) {
            pathFinder = null;
        }
    }

    /**
     * Counts every cell whose item is a door, recounting on each call, and stores the result in
     * the numberOfDoors field.
     */
    public int numberOfDoors() {
        numberOfDoors = 0;
        for (Cell cell : cells) {
            Item item = cell.getItem();
            if (item != null && item.isDoor()) {
                numberOfDoors++;
            }
        }
        return numberOfDoors;
    }

    ////////////////////////
    // begin PathFinding
    ///////////////////////
    
    @Override
    public void setupPathfinder() {
        if (pathFinder != null) {
            pathFinder = null;
        }
        // A fresh grid is made each time; any earlier map is discarded.
        pathFinder = new PathFinder();
        Rect boardRect = this.boundingBox();
        // Grid size is the bounding box in units of 120, rounded down. For example, a 2400 by 1800
        // box gives 20 by 15 grid points.
        int x_dim = (int)boardRect.width / 120;
        int z_dim = (int)boardRect.height / 120;
        pathFinder.createMap(x_dim,z_dim); 

        // Local sets are used so a cell covering several grid points is listed only once. They are
        // copied into the public lists at the end.
        HashSet<Cell> allStores = new HashSet<Cell>();
        HashSet<Cell> allAnimals = new HashSet<Cell>();
        HashSet<Cell> allRoads = new HashSet<Cell>();
        for (int x = 0; x < x_dim; x++) {
            for (int z = 0; z < z_dim; z++) {
                Vertex position = Vertex.make(x, 0.0F, z);
                Cell cell = getCell(position);
                
                // Empty grid points are marked true, the same as shops and other non-road items,
                // while doors and roads are marked false.
                if (null == cell) {
                    pathFinder.setMap(x, z, true);
                    continue;
                }
                if (cell.getItem().isDoor() || cell.getItem().isRoad()) {
                    pathFinder.setMap(x, z, false);
                    if (cell.getItem().isRoad()) {
                        allRoads.add(cell);
                    }
                } else {
                    if (cell.getItem().isShop()) {
                        allStores.add(cell);
                    }
                        
                    pathFinder.setMap(x, z, true);
                }
            }
        }
        
        this.allStores = new ArrayList<Cell>(allStores);
        this.allAnimals = new ArrayList<Cell>(allAnimals);
        this.allRoads = new ArrayList<Cell>(allRoads);
        // Avatars are reset after the lists are replaced, so they start again on the new road
        // grid.
        GameController.instance().resetAvatars();
    }

    /**
     * Builds the path finder on first use or after setSerializedCells has cleared it.
     */
    public PathFinder pathFinder() {
        if (pathFinder == null) {
            setupPathfinder();
        }
        return pathFinder;
    }
    
    /**
     * Returns road cells that are not in use, are not the given cell itself, and whose item
     * rectangle is adjacent to the given cell's rectangle by Board.rectAdjacentRect. The result is
     * empty when no such road exists.
     */
    public List<Cell> validPathsAroundCell(Cell cell) {
        List<Cell> results = new ArrayList<Cell>();
    
        Item item = cell.getItem();
        Rect cellRect = new Rect(cell.x, cell.z, item.width, item.height);
        Iterator<Cell> iterator = getCells().iterator();
        while (iterator.hasNext()) {
            Cell existingCell = iterator.next();
            if (cell != existingCell && existingCell.isRoad() && !existingCell.pathInUse) {
                Item existingItem = existingCell.getItem();
                Rect existingCellRect = new Rect(existingCell.x, existingCell.z, existingItem.width, existingItem.height);
                if (Board.rectAdjacentRect(cellRect, existingCellRect)) {
                    results.add(existingCell);
                }
            }
        }
        return results;
    }

    @Override
    public HashMap<Integer, Integer> itemCounts() {
        HashMap<Integer, Integer> itemCounts = new HashMap<Integer, Integer>();
        for (Cell cell : cells) {
            if (!cell.isUnderConstruction()) {
                int id = cell.getItem().getUnrotatedItemId();
                Item item = Item.loadById(cell.getItem().getUnrotatedItemId());
                if (item != null) {
                    int total = itemCounts.get(id) != null? itemCounts.get(id) + 1 : 1;
                    itemCounts.put(id, total);
                    // Each citizen in a habitat adds one to the count for that citizen's itemId.
                    // For example, a habitat holding two citizens of item 9 adds 1 for the habitat
                    // and 2 for item 9. Citizen ids missing from the citizens map are ignored.
                    if (item.isHabitat()) {
                        for (Integer cId : cell.citizens) {
                            String cStringId = String.valueOf(cId);
                            if (citizens.get(cStringId) != null) {
                                Citizen citizen = citizens.get(cStringId);
                                int cid = citizen.itemId;
                                Integer qty = itemCounts.get(cid);
                                
                                int count = 1;
                                if ( qty != null ) {
                                    count = qty.intValue() + count;
                                }
                                itemCounts.put(cid,count);
                            }
                        }
                    }
                }
            }
        }
        return itemCounts;
    }

    @Override
    public void reconstructScene( boolean backgroundChange ) {
        if ( backgroundChange ) {
            //refresh the land
            land.clearAssociatedView();
            land.refreshView();
        }
        //in any case, refresh the proceduralLand
        proceduralLand.clearAssociatedView();
        proceduralLand.refreshView();
    }
    
    /**
     * Returns the first cell in iteration order whose item is a roost, or null if none exists.
     */
    public Cell roostCell()
    {
        Iterator<Cell> iter = cells.iterator();
        while(iter.hasNext())
        {
            Cell cell = iter.next();
            if ( cell.getItem().isRoost() )
            {
                return cell;
            }
        }
        return null;
    }

    /**
     * Starts from the app's initial neighbour expansions. It adds the neighbours of every
     * completed expansion that has a definition and a user expansion on this board. It then
     * removes the owned ones.
     */
    public List<Integer> calculateNextExpansions() {
        Set<Integer> ownedExpansions = new HashSet<Integer>();
        Set<Integer> resultsExpansions = new HashSet<Integer>();

        List<Integer> initNextExpansionId = GameContext.instance().appConstants.initialBoardNeighborExpansions;

        for (Integer eid : initNextExpansionId) {
            resultsExpansions.add(eid);
        }

        // add all neighborExpansions from owned expansions
        Iterator<?> uei = Board.currentBoard().userExpansions.values().iterator();
        while (uei.hasNext()) {
            UserExpansion ue = (UserExpansion) uei.next();
            Expansion  expansion = (Expansion) GameContext.instance().expansions.get(String.valueOf(ue.expansionId));

            if (expansion == null) {
                continue;
            }
            if (null == super.userExpansion(expansion.id)) {
                continue;
            }
            if (!ue.isComplete()) {
                continue;
            }

            ownedExpansions.add(expansion.id);

            if (expansion.neighborExpansions != null) {
                for (int i = 0; i < expansion.neighborExpansions.size(); i++) {
                    resultsExpansions.add(expansion.neighborExpansions.get(i));
                }
            }
        }

        // remove the owned expansions
        resultsExpansions.removeAll(ownedExpansions);

        // check initial expansion restriction

        int requireInitialExpansionToNextExpansion = GameContext.instance().appConstants.initialExpansionsRequirement;
        int initialOwnedExpansions = 0;
        for (Integer eid : ownedExpansions) {
            if (eid <= requireInitialExpansionToNextExpansion) {
                initialOwnedExpansions++;
            }
        }

        if (initialOwnedExpansions < requireInitialExpansionToNextExpansion) {
            Set<Integer> noninitial_expansions = new HashSet<Integer>();
            for (Integer eid : resultsExpansions) {
                if (eid > requireInitialExpansionToNextExpansion) {
                    noninitial_expansions.add(eid);
                }
            }
            resultsExpansions.removeAll(noninitial_expansions);
        }

        // Built from a HashSet, so the order of the ids is not fixed.
        List<Integer> results = new ArrayList<Integer>(resultsExpansions);
        return results;
    }

    @Override
    public List<Expansion> nextExpansions() {
        List<Expansion> results = new ArrayList<Expansion>();

        if (nextExpansionsArray == null) {
            nextExpansionsArray = this.calculateNextExpansions();
        }

        for (Integer eidInteger : nextExpansionsArray) {
            Expansion expansion = (Expansion) GameContext.instance().expansions.get(eidInteger.toString());
            if (expansion != null) {
                results.add(expansion);
            }
        }
        return results;
    }

    @Override
    public void completeOrExpandOnBoardExpansions() {
        // Runs first so the incomplete-expansion check below sees current state.
        this.refreshOnBoardExpansions();

        // An expansion still in progress is completed. Otherwise, outside selection mode, the
        // player is checked against the minimum level and the supply of next expansions before
        // entering selection mode.
        if (this.incompleteUserExpansion() != null) {
            OnBoardBlockExpansion currentboardExpansion = (OnBoardBlockExpansion)onBoardExpansions.get(String.valueOf(this.incompleteUserExpansion().expansionId));
            currentboardExpansion.complete();
        } else {
            if (!CallCenter.getGameActivity().selectExpansionMode) {
                UserInfo userInfo = GameContext.instance().userInfo;
                if (userInfo.getLevel() < GameContext.instance().appConstants.minExpandLevel) {
                    StormHashMap errorDict = new StormHashMap(); 
                    errorDict.put("headerImage", "header_failure.png");
                    errorDict.put("description", String.format(AppBase.instance().getResources().getString(R.string.EXPANSION_MIN_LEVEL_NOT_REACH), 
                    					GameContext.instance().appConstants.minExpandLevel));
                    MessageDialogView.getView(CallCenter.getGameActivity(), errorDict).show();
                } else {
                    List<Expansion> expansions = Board.currentBoard().nextExpansions();
                    if (expansions == null || expansions.size() == 0) {
                        StormHashMap errorDict = new StormHashMap(); 
                        errorDict.put("headerImage", "header_failure.png");
                        errorDict.put("description", String.format(AppBase.instance().getResources().getString(R.string.EXPANSION_MAXIMUM_REACH),  
                        					GameContext.instance().appConstants.minExpandLevel));
                        MessageDialogView.getView(CallCenter.getGameActivity(), errorDict).show();
                    } else {
                        CallCenter.getGameActivity().enterSelectExpansionMode();
                    }
                }
            }
        }
    }

    @Override
    public boolean isAdjacentExpansion(Expansion expansion) {
        boolean result = false;
        if (expansion != null) {
            List<Expansion> adjacentExpansions = nextExpansions();
            nextExpansions();

            Iterator<Expansion> iterator = adjacentExpansions.iterator();
            while (iterator.hasNext()) {
                Expansion existingExpansion = iterator.next();
                if (existingExpansion != null && existingExpansion.id == expansion.id) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> specificRatingParameters() {
        int habitatCount = 0;
        int roostCount = 0;
        int happinessCount = 0;
        int expansionCount = this.userExpansions.size();
    
        Iterator<Cell> iterator = this.cells.iterator();
        while (iterator.hasNext()) {
            Cell cell = iterator.next();
            Item item = cell.getItem();
            if (item != null) {
                if (item.isHabitat()) {
                    habitatCount++;
                 } else if (item.isRoost()) {
                    roostCount++;
                 } else {
                    happinessCount += item.happiness;
                 }
            }
        }

        // Subtract for incomplete expansion
        if (this.incompleteUserExpansion() != null) {
            expansionCount--;
        }

        List<Integer> parameters = new ArrayList<Integer>();
        parameters.add(habitatCount);
        parameters.add(roostCount);
        parameters.add(happinessCount);
        parameters.add(expansionCount);
        return parameters;
    }   

    @Override
    public void refreshOnBoardExpansions() {
        // Does nothing unless block or timing expansions are enabled in the config.
        if ( ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")
            || ConfigManager.instance().boolValue("USE_TIMING_EXPANSION")) {
            BoardManager.instance().reconstituteFoliages();

            // Recomputed before the base refresh so the cached next-expansion list matches the
            // current user expansions.
            nextExpansionsArray = calculateNextExpansions();

            // Compared with the value after the base refresh. A change away from a non-null
            // expansion means it has just been completed, which plays the sound.
            UserExpansion lastIncompleteUserExpansion = incompleteUserExpansion();
            super.refreshOnBoardExpansions();

            if ( lastIncompleteUserExpansion != this.incompleteUserExpansion() ) {
                if (lastIncompleteUserExpansion != null) {
                    //an expansion is completed, play a break out soil sound
                    SoundEffect.play("object_breaking_out_earth");
                }
            }
        }
    }

    @Override
    public void refreshOnBoardExpansionsView() {
        UserInfo userInfo = GameContext.instance().userInfo;
        // The scene is rebuilt only when the player's level equals the minimum expansion level
        // exactly.
        if ( userInfo.getLevel() == GameContext.instance().appConstants.minExpandLevel)
        {
            Board.currentBoard().reconstructScene(false);
        }
                
        if (onBoardExpansions != null) {
            Iterator<?> iterator = onBoardExpansions.values().iterator();
            while (iterator.hasNext()) {
                OnBoardExpansion expansion = (OnBoardExpansion) iterator.next();
                expansion.refreshView();
            }
        }

        //if we are in screen shot mode
        //we need to hide those ads
        if ( AppBase.instance().currentActivity() instanceof ScreenShotActivity ) {
            BillboardPrimitive[] billboardList = PromotionAdBillboardModel.instance().associatedView().billboardList();
            for ( BillboardPrimitive billboard : billboardList ) {
                billboard.setHidden(true);
            }
        }
        else {
            PromotionAdBillboardModel.instance().refreshView();
        }
    }

    /**
     * Returns the first removed foliage matching all three of x, z and itemId, or null when none
     * matches.
     */
    public Cell exactRemovedFoliage(int x, int z, int itemId) {
        Iterator<Cell> iterator = removedFoliages.iterator();
        while (iterator.hasNext()) {
            Cell rf = iterator.next();
            if (rf.x == x && rf.z == z && rf.itemId == itemId) {
                return rf;
            }
        }
        return null;
    }

}
