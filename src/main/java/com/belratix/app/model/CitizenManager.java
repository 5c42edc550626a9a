/*
 * CitizenManager decides what each citizen does when its current animation or walk ends, and lays
 * out the zigzag walking paths that citizens follow inside a board cell. didEndMoving reapplies
 * orientation and hands over to didEndActing, which narrows the citizen's candidate animation
 * timings through several filters and then makes a weighted random pick. It then either walks back
 * along the citizen's current path or plays the animation in place.
 * initializeGraphicsPathsForCitizens visits every cell, gives each citizen its cell, a path built
 * by pathForCell, a random start point and a starting animation. Both halves share state kept on
 * Citizen: cell, path, graphicsPathIndex and delegate.
 */
package com.belratix.app.model;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.view.CitizenDriveStar;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CitizenManagerBase;
import com.belratix.dolphin.motionLib.MotionSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CitizenManager extends CitizenManagerBase {
    /**
     * Created on the first call to instance(); the constructor is public, so other instances can
     * still be made directly.
     */
    private static CitizenManager instance_ = null;
    
    public static CitizenManager instance() {
        if (instance_ == null) {
            instance_ = new CitizenManager();
        }
        return instance_;
    }

    public CitizenManager() {

    }
    
    /**
     * Every filter below stops once a single candidate remains, so a non-empty candidate set is
     * never emptied by those checks.
     */
    @Override
    public void didEndActing(Citizen citizen) {
        GameContext gcontext = GameContext.instance();
        S8ActivityBase activity = RootAppBase.instance().currentActivity();
        boolean enteredCitizenDetailsView = activity instanceof CitizenDetailsActivity;
        // While the details screen is showing one citizen, every other citizen returns here
        // without starting anything new.
        if (enteredCitizenDetailsView && citizen.citizenId != ((CitizenDetailsActivity)activity).citizenId) {
            // don't interrupt the next animation of other dragons
            return;
        }
        String nextAnimation  = null;
        StormHashMap nextTiming = null;
        StormHashMap availableNextTimings = new StormHashMap();
        StormHashMap animationTimings = citizen.availableNextAnimationTimings();
        // In a primary animation, the candidates are all timings whose name starts with the
        // current animation; for example "a1" keeps "a1" and "a1x" but not "b1". Otherwise the
        // only candidate is the animation that follows the current transition.
        if (citizen.inPrimaryAnimation()) {
            if (animationTimings != null) {
                for (String timingsName : animationTimings.keySet()) {
                    if (timingsName.startsWith(citizen.animation)) {
                        availableNextTimings.put(timingsName, animationTimings.get(timingsName)); 
                    }
                }
            }
        } else {
            if (animationTimings.containsKey(citizen.animationFollowingTransitionAnimation(citizen.animation))) 
                availableNextTimings.put(citizen.animationFollowingTransitionAnimation(citizen.animation), animationTimings.get(citizen.animationFollowingTransitionAnimation(citizen.animation)));
        }
        
        // An empty candidate set goes to the else branch at the end, which repeats the current
        // animation.
        if (availableNextTimings.size() != 0) {
            List<String> tempList = new ArrayList<String>(availableNextTimings.keySet());
            // Loops over a copy of the keys so that entries can be removed from the map during the
            // loop.
            for (String timingsId : tempList) {
                if (availableNextTimings.size() < 2) {
                    break;
                }
                // The composition file name is the citizen's base name, then the timing's "file"
                // entry, then ".json"; a candidate whose composition does not load is dropped.
                String compositionFilename = new StringBuilder(String.valueOf(citizen.animationBaseName())).append(availableNextTimings.getDictionary(timingsId).getString("file")).append(".json").toString();
                if (MotionSystem.instance.compositionFromFile(compositionFilename, citizen.animationBaseName()) == null) {
                    availableNextTimings.remove(timingsId);
                }
                if (availableNextTimings.size() < 2) {
                    break;
                }
                // A transition candidate also needs the composition of the animation it leads
                // into, so a missing follow-up removes the transition as well.
                if (!citizen.isPrimaryAnimation(timingsId)) {
                    String secondCompositionFilename = citizen.animationFollowingTransitionAnimation(timingsId);
                    StormHashMap secondTimings = citizen.animationTiming(secondCompositionFilename);
                    if (secondTimings != null) {
                        secondCompositionFilename = new StringBuilder(String.valueOf(citizen.animationBaseName())).append(secondTimings.getString("file")).append(".json").toString();
                        if (MotionSystem.instance.compositionFromFile(secondCompositionFilename, citizen.animationBaseName()) == null) { 
                            availableNextTimings.remove(timingsId);
                        }
                    }                    
                }
            }  
            tempList.clear();
            
            // After "a2" or "b2", "a1" or "b1" is put back into the candidates even if an earlier
            // filter removed it; a citizen without that timing trips the assertion.
            if ("a2".equals(citizen.animation)) {
                if (animationTimings.containsKey("a1")) {
                    availableNextTimings.put("a1", animationTimings.get("a1"));
                } else {
                    StormUtil.S8Assert(false, "the dragon must should have animationTimings a1 but not found");
                }
            } else if ("b2".equals(citizen.animation)) {
                if (animationTimings.containsKey("b1")) {
                    availableNextTimings.put("b1", animationTimings.get("b1"));
                } else {
                    StormUtil.S8Assert(false, "the dragon must should have animationTimings b1 but not found");
                }
            }    
            
            // On the details screen, flying animations are removed, keeping at least one
            // candidate.
            if (enteredCitizenDetailsView) {
                List<String> tempList1 = new ArrayList<String>(availableNextTimings.keySet());
                for (String timingsId : tempList1) {
                    if (availableNextTimings.size() < 2) {
                        break;
                    }
                    if (citizen.isFlyingAnimation(timingsId)) {
                        availableNextTimings.remove(timingsId);
                    }
                }
                tempList1.clear();
                
            } else {
                // The crowding check only runs when the cell holds more citizens than either
                // limit.
                if (citizen != null && citizen.cell != null && citizen.cell.citizens != null 
                        && ((citizen.cell.citizens.size() > gcontext.appConstants.maximumSameAnimationsAllowedToContinue)
                        || (citizen.cell.citizens.size() > gcontext.appConstants.maximumSameAnimationsAllowedToBegin ))) {
                    StormHashMap animationCount = new StormHashMap();
                    Set<String> tooMany = new HashSet<String>();
                    // Counts how many citizens who are home in this cell show each animation,
                    // where a transition counts as the animation it leads into.
                    for (Integer citizenId : citizen.cell.citizens) {
                        if (BoardManager.instance().isCitizenHome(citizenId)) {
                            Citizen c = BoardManager.instance().findCitizen(citizenId);
                            if (c != null) {
                                String key = null;
                                if (c.isPrimaryAnimation(c.animation)) {
                                   key = c.animation;
                                } else {
                                    key = c.animationFollowingTransitionAnimation(c.animation);
                                }
                                if (key != null) {
                                    if (animationCount.containsKey(key)) {
                                        int old = animationCount.getInt(key); 
                                        animationCount.put(key, old + 1);
                                    } else {
                                        animationCount.put(key, 1);
                                    }
                                }
                            }
                        }
                    }
                    
                    String citizenKey = null;
                    if (citizen.isPrimaryAnimation(citizen.animation)) {
                        citizenKey = citizen.animation;
                    } else {
                        citizenKey = citizen.animationFollowingTransitionAnimation(citizen.animation);
                    }
                    
                    for (String itemKey : animationCount.keySet()) {
                        int count = animationCount.getInt(itemKey);
                        // The citizen's own animation is marked crowded only above the continue
                        // limit; any other animation is marked when one more would pass the begin
                        // limit. For example, with a begin limit of 2 and two citizens already on
                        // "b1", 2 + 1 > 2 marks "b1".
                        if ((itemKey.equals(citizenKey) && count > gcontext.appConstants.maximumSameAnimationsAllowedToContinue)
                                || (!itemKey.equals(citizenKey) && (count + 1 > gcontext.appConstants.maximumSameAnimationsAllowedToBegin))) {
                            tooMany.add(itemKey);
                        }
                    }
                    
                    // Each crowded animation is removed together with every transition that leads
                    // into it. The size check runs only before the crowded key itself is removed.
                    for (String conflictKey : tooMany) {
                        if (availableNextTimings.size() < 2) {
                            break;
                        }
                        availableNextTimings.remove(conflictKey);
                        List<String> secondTemp = new ArrayList<String>(availableNextTimings.keySet());
                        for (String testKey : secondTemp) {
                            if (!citizen.isPrimaryAnimation(testKey)) {
                                if (citizen.animationFollowingTransitionAnimation(testKey).equals(conflictKey)) {
                                    availableNextTimings.remove(testKey);
                                }
                            }
                        }
                        secondTemp.clear();
                    }
                }
            }
            
            // Sums the probability weights of the remaining candidates for the weighted draw
            // below.
            int totalWeight = 0;
            Iterator<String> iter = availableNextTimings.keySet().iterator();
            String key;
            while (iter.hasNext()) {
                key = iter.next();
                totalWeight += citizen.probabilityWeightForAnimation(key);
            }
            
            // weighted random choice of the next animation
            boolean hasNextTiming = false;
            if (totalWeight > 0) {
                // randomGen is in [0, totalWeight - 1]. The first key whose running weight sum
                // exceeds it is chosen, in the map's key order.
                int randomGen = (int)(Math.random() * totalWeight);
                int runningTotal = 0;
                iter = availableNextTimings.keySet().iterator();
                while (iter.hasNext() && !hasNextTiming) {
                    key = iter.next();
                    runningTotal += citizen.probabilityWeightForAnimation(key);
                    if (randomGen < runningTotal) {
                        nextAnimation = key;
                        nextTiming = availableNextTimings.getDictionary(key);
                        hasNextTiming = true;
                    }
                }
            } else {
                // When every weight is zero, the first key in map order is taken without a draw.
                iter = availableNextTimings.keySet().iterator();
                
                if (iter.hasNext()) {
                    key = iter.next();
                    nextAnimation = key;
                    nextTiming = availableNextTimings.getDictionary(key);
                }
            }
            
            if (nextTiming != null) {
                // By operator precedence, the billboard is hidden when the animation is neither a
                // land nor a swimming one, or when it is "c1a1".
                if (!citizen.isLandAnimation(nextAnimation) && !citizen.isSwimmingAnimation(nextAnimation) || nextAnimation.equals("c1a1")) {
                    ((CitizenDriveStar)citizen.associatedView()).showAdStatusBillboard = false;
                } else {
                    ((CitizenDriveStar)citizen.associatedView()).showAdStatusBillboard = true;
                }
                // A nonzero pace marks a moving animation: the citizen walks its current path in
                // reverse, and the new list is built by Vertex.make from each point.
                if (nextTiming.getFloat("pace") != 0.0f) {
                    List<Vertex> p = new ArrayList<Vertex>();
                    for (int i = citizen.path.size() - 1; i >= 0; i--) { 
                       p.add(Vertex.make(citizen.path.get(i)));
                    }
                    citizen.moveOnPath(p, nextAnimation);
                } else {
                     citizen.act(nextAnimation, 1);
                }
            } else {
                // Reached only when the candidates were empty or the draw matched no key.
                StormUtil.S8Assert(false, "Error! No animation timing to choose");
            }
            availableNextTimings.clear();
            return;
        } else {
            // With no candidates left, the current animation runs again, walking the reversed path
            // when its own timing has a nonzero pace.
            if (citizen.animation != null) {
                String animationId = citizen.animation; 
                StormHashMap timings = citizen.animationTiming();
                if (timings != null && timings.getFloat("pace") != 0.0f) {
                    List<Vertex> p = new ArrayList<Vertex>();
                    for (int i = citizen.path.size() - 1; i >= 0; i--) { 
                       p.add(citizen.path.get(i));
                    }
                    citizen.moveOnPath(p, animationId);
                } else {
                    citizen.act(animationId, 1);
                }
            }
        }
        
        availableNextTimings.clear();
    }

    @Override
    public void didEndMoving(Citizen citizen) {
        // Orientation is set again from its own value before the next animation is chosen.
        citizen.setOrientation(citizen.orientation());
        didEndActing(citizen);
    }

    public void initializeGraphicsPathsForCitizens() {
        Board board = Board.currentBoard();
        for (Cell cell : board.getCells()) {
            if ((cell.citizens != null) && (cell.citizens.size() != 0)) {
                for (Integer citizenId : cell.citizens) {
                    // Citizens are looked up on the current board by their id as a string; ids
                    // with no match are skipped.
                    Citizen citizen = Board.currentBoard().citizens.get(String.valueOf(citizenId));
                    if (citizen != null) {
                        initializeGraphicsPathsForCitizen(citizen, cell);
                    }
                }
            }
        }    
    }

    /**
     * Does nothing for a null cell, a null citizen, or a citizen whose item has no animation
     * timings.
     */
    public void initializeGraphicsPathsForCitizen(Citizen citizen, Cell cell) {
        if (cell == null || citizen == null) {
            return;
        }
        if (citizen.item() == null || citizen.item().animationTimings == null) {
            return;
        }    
        
        // In a habitat, only citizens at home are placed. A citizen who is not home keeps a
        // breeding-cave cell and otherwise has its cell cleared. A metamorphosis cave always
        // clears the cell.
        if (cell.getItem().isHabitat()) {
            if (!BoardManager.instance().isCitizenHome(citizen.citizenId)) {
                if (citizen.cell != null && citizen.cell.getItem() != null && citizen.cell.getItem().isBreedingCave())
                    return;
                citizen.cell = null;
                return;
            }
            citizen.cell = cell;
        } else {
            if (cell.getItem().isMetamorphosisCave()) {
                citizen.cell = null;
                return;
            } else {                    
                citizen.cell = cell;
            }
        }
    
        citizen.update();
        // Sets this manager as the citizen's delegate and resets the view's billboard cache and
        // scale before any movement starts.
        citizen.delegate = this;
        ((CitizenDriveStar)citizen.associatedView()).resetMotionBillboardCacheItem();
        ((CitizenDriveStar)citizen.associatedView()).resetMotionBillboardScale();
        // pathForCell must run before the lookup below, because it sets citizen.graphicsPathIndex,
        // which selects the cell path entry read there.
        List<Vertex> path = pathForCell(cell, citizen); 
        
        // When the cell item has no path info, the path has been computed but the citizen is
        // neither placed nor started.
        if (cell.getItem().info == null || cell.getItem().info.getArray("paths") == null) { 
            return;
        }
       
        StormHashMap cellPath = (StormHashMap)cell.getItem().info.getArray("paths").get(citizen.graphicsPathIndex);
        boolean isWaterPath = false;
        // A path entry whose "water" value is above zero counts as a water path.
        if (cellPath.getInt("water") > 0) {
            isWaterPath = true;
        }
        
        // Starts at a random vertex of the path; pathForCell always returns at least one vertex.
        int idx = (int)(Math.random() * path.size());
        citizen.position.set(path.get(idx));
        
        DriveEngine.currentScene.dirtyBillboardSort();
        
        String animationId = null;
        // Walkers take land paths and swimmers take water paths. On a low-end device in
        // DRAGON_STORY, a citizen whose abilities do not match the path still walks or swims; in
        // all other mismatches it uses "c1".
        if (((citizen.canWalk())) && !isWaterPath) { 
            animationId = "a3";
            citizen.swimming = false;
        } else if ((citizen.canSwim()) && isWaterPath) {
            animationId = "b3";
            citizen.swimming = true;
        } else if (AppBase.DRAGON_STORY() && (GameContext.instance().isHighEndDevice() == 0)) {
            if (citizen.canWalk()) {
                animationId = "a3";
                citizen.swimming = false;
            } else {
                animationId = "b3";
                citizen.swimming = true;
            }
        } else {
            animationId = "c1";
            citizen.swimming = false;
        }
        
        citizen.moveOnPath(path, animationId);    
    }

    /**
     * Chooses one of the cell's paths, avoiding crowded ones, records its index on the citizen and
     * returns vertices stepped from the path's start to its end.
     */
    public List<Vertex> pathForCell(Cell cell, Citizen citizen) {
        Map<Integer,Integer> citizenPathIndices = new HashMap<Integer, Integer>(); 
        // Counts how many home citizens use each path index. Index 0 is never counted, so path 0
        // is never excluded below.
        for (Integer citizenId : cell.citizens) {
            if(BoardManager.instance().isCitizenHome(citizenId)) {
                Citizen c = BoardManager.instance().findCitizen(citizenId);
                if (c != null && c.cell != null && c.graphicsPathIndex != 0) {
                    citizenPathIndices.put(c.graphicsPathIndex, citizenPathIndices.containsKey(c.graphicsPathIndex) ? (citizenPathIndices.get(c.graphicsPathIndex) + 1) : 1);
                }
            }
        }
        
        List<?> paths = null;
        if (cell.getItem() != null && cell.getItem().info != null) {
            paths = (List<?>)cell.getItem().info.getArray("paths");
        }
        
        // With no path info the count is zero, the candidate list stays empty, and the default
        // path below is used.
        int conflictPaths = (paths == null ? 0 : paths.size());
        List<Integer> availablePathIndices = new ArrayList<Integer>(conflictPaths);
        for (int i = 0; i < conflictPaths; ++i) {
            availablePathIndices.add(i);
        }
        GameContext gcontext = GameContext.instance();
        // Drops paths already used by at least maximumAnimatingOnSamePath citizens, keeping at
        // least one candidate path.
        for (int i = 0; i < conflictPaths; ++i) {
            int desiredPathIndex = i;
            if (availablePathIndices.size() < 2) {
                break;
            }
            if (citizenPathIndices.get(desiredPathIndex) != null && citizenPathIndices.get(desiredPathIndex) >= gcontext.appConstants.maximumAnimatingOnSamePath) { 
                availablePathIndices.remove(availablePathIndices.indexOf(desiredPathIndex));
            }
        }
        
        // The default run goes from (-1, 1) to (1, -1); it applies when there is no candidate path
        // or the chosen path has no "x" entry.
        float beganX = -1.0f, beganY = 1.0f, endedX = 1.0f, endedY = -1.0f;
        int desiredPathIndex = 0;
    
        if (availablePathIndices.size() > 0) {
            // Picks a random position in the candidate list, then maps it to the actual path
            // index. paths is non-null here because the list is only filled when paths exists.
            desiredPathIndex = (int) (Math.random() * availablePathIndices.size());
            desiredPathIndex = availablePathIndices.get(desiredPathIndex);
            StormHashMap cellPath = (StormHashMap)paths.get(desiredPathIndex);
            
            if (cellPath.get("x") != null) { 
                beganX = cellPath.getFloat("x");
                beganY = cellPath.getFloat("z");
                endedX = cellPath.getFloat("xEnd");
                endedY = cellPath.getFloat("zEnd");
            }
        } 
        
        // cmpX and cmpY record whether each coordinate rises toward its end point; they fix the
        // direction used by the stepping and clamping helpers.
        boolean cmpX = beganX < endedX, cmpY = beganY < endedY;  
        
        List<Vertex> p = new ArrayList<Vertex>();
        // Each vertex is clamped with fside, so the last step never overshoots. With a chunk size
        // of 0.3 from -1 to 1, x goes -1, -0.7, and so on to 0.8, then 1.1 is stored as 1.
        p.add(Vertex.make(fside(beganX, endedX, cmpX), 0.0f, fside(beganY, endedY, cmpY))); 
    
        // step along x or z towards the end point, keeping the path angle within limits
        while (compareValue(beganX, endedX, cmpX) || compareValue(beganY, endedY, cmpY)) {
            if (!compareValue(beganX, endedX, cmpX)) {
                beganY = addPathChunkSizeToValue(beganY, cmpY);
            } else if (!compareValue(beganY, endedY, cmpY)) {
                beganX = addPathChunkSizeToValue(beganX, cmpX);
            } else {
                // If the remaining x distance is too large compared with z, x steps, and the
                // reverse also holds. For example, with 0.9 left in x and 0.3 in z, xOverY is 3,
                // which steps x when the limit is below 3.
                float xOverY = Math.abs(endedX - beganX) / Math.abs(beganY - endedY);
                float yOverX = Math.abs(beganY - endedY) / Math.abs(endedX - beganX);
                if (xOverY > gcontext.appConstants.maximumXOverZPathAngle) {
                    beganX = addPathChunkSizeToValue(beganX, cmpX);
                } else if (yOverX > gcontext.appConstants.maximumZOverXPathAngle) {
                    beganY = addPathChunkSizeToValue(beganY, cmpY);
                } else {
                    // When neither ratio passes its limit, a coin flip decides which axis steps.
                    if ((int)(Math.random() * 2.0f) == 0) {
                        beganX = addPathChunkSizeToValue(beganX, cmpX);
                    } else {
                        beganY = addPathChunkSizeToValue(beganY, cmpY);
                    }
                }
            }
            
            p.add(Vertex.make(fside(beganX, endedX, cmpX), 0.0f, fside(beganY, endedY, cmpY)));
        }
        
        // Records the chosen path index, or 0 when no candidate path existed.
        citizen.graphicsPathIndex = desiredPathIndex;
       
        citizenPathIndices.clear();
        return p;
    }
    
    /**
     * Returns true while x1 is still strictly before x2 in the travel direction given by flag;
     * equal values return false, which ends stepping on that axis.
     */
    public boolean compareValue(float x1, float x2, boolean flag) {
        boolean ret = true;
        if (flag) {
            if (!(x1 < x2)) ret = false;
        } else {
            if (!(x1 > x2)) ret = false;
        }
        return ret;
    }
    
    /**
     * Clamps to the end point for the travel direction: min when rising and max when falling.
     */
    public float fside(float x1, float x2, boolean flag) {
        return flag ? Math.min(x1, x2) : Math.max(x1, x2);
    }
    
    /**
     * Moves the value one randomAnimationPathChunkSize toward its end, up when isUp is true and
     * down otherwise.
     */
    float addPathChunkSizeToValue(float value, boolean isUp) {
        GameContext gcontext = GameContext.instance();
        return isUp ? (value + gcontext.appConstants.randomAnimationPathChunkSize) :
            (value - gcontext.appConstants.randomAnimationPathChunkSize);        
    }
}
