/*
 * Holds the client's game state as public fields and keeps a versioned queue of change events to
 * send to the server. Each added event takes the next number from userInfo.changeEventVersion;
 * getChangeEvents drains the queue into one string, and validateChangeEvents drops events whose
 * version the counter has already passed. mergeChanges writes a server map onto fields by
 * reflection, matching each key to a public field name, except "items", which becomes an
 * integer-keyed map. Tasks queued before loading are posted once by processTaskQueue. Time helpers
 * shift the device clock by the server offset, and board accessors pick the home or foreign board
 * by boardType.
 */
package com.belratix.dolphin.model;

import android.os.Handler;
import android.util.Log;

import com.belratix.app.model.Board;
import com.belratix.app.model.Item;
import com.belratix.base.DisplayNotice;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameContextBase extends RootGameContext {
    public int lastSimulationTime;
    /**
     * Shifts the device clock by the gap between server and client time stored in userInfo.
     * Example: device at 1000.5 s, clientTime 900 and serverTime 5000 give 5100.5. userInfo must
     * be set.
     */
    public double nowAsDouble() { return System.currentTimeMillis()/1000.0 - userInfo.clientTime + userInfo.serverTime; }
    /**
     * Floors the fractional seconds to milliseconds, so 5100.5 s becomes 5100500.
     */
    public long nowInMilliseconds() { return (long)Math.floor(nowAsDouble() *  1000.0); }
    /**
     * Integer division drops the device's fraction before the offset is applied, so 1000.9 s gives
     * 1000 - 900 + 5000 = 5100.
     */
    public int now() { return (int)(System.currentTimeMillis()/1000 - userInfo.clientTime) + userInfo.serverTime; }
    public ArrayList<DisplayNotice> optionalNotices;
    public String groupMarker;
    /**
     * Volatile, so other threads see a replaced UserInfo object at once.
     */
    public volatile UserInfo userInfo;
    public String initialFoliages;
    @Override
    public boolean hasChangeEvents(){
        return !changeEvents.isEmpty();
    }
    public int getNumberOfChangeEvents() {
        return changeEvents.size();
    }
    /**
     * The counter is read, assigned and advanced inside the lock, so concurrent callers get
     * distinct, increasing versions. Example: counter 7 gives the event version 8 and leaves the
     * counter at 8. The collectible step runs outside the lock, and only when the feature flag is
     * on and the user is at level 4 or above.
     */
    public void addChangeEvent(ChangeEvent event) {
            synchronized (changeEvents) {
                int eventVersion = userInfo.changeEventVersion + 1;
                event.version = eventVersion;
                userInfo.changeEventVersion = eventVersion;
                changeEvents.add(event);
            }

        if ( appConstants.isCollectionEnabled &&
                userInfo.getLevel() >= 4 ) {
            CollectionManager.instance().selectCollectibleItem( event );
        }
    }

    /**
     * Joins the events with ";" and writes each one as its csv() text followed by "," and its
     * collectionItemId. It then clears the list under the same lock, so each event is returned
     * only once. Two events give "csvA,idA;csvB,idB", and an empty queue gives "".
     */
    public String getChangeEvents(){
        String len=null;
        // This local builder hides the field of the same name, which is why the list is reached
        // through GameContextBase.this below.
        StringBuilder changeEvents = new StringBuilder(1000);
        synchronized ( GameContextBase.this.changeEvents ) {
        if ( GameContextBase.this.changeEvents.size() > 0 ) {
            for ( ChangeEvent ce : GameContextBase.this.changeEvents ) {
                if ( changeEvents.length() > 0 ) {
                    changeEvents.append( ";" );
                }
                changeEvents.append( ce.csv() );
                changeEvents.append( "," + ce.collectionItemId );
            }
            GameContextBase.this.changeEvents.clear();
        }
    }
        len = changeEvents.toString();
        return len;
    }

    public void resetChangeEvents() {
        synchronized (changeEvents) {
            changeEvents.clear();
        }
    }

    /**
     * Keeps only events with version 0 or newer than userInfo.changeEventVersion, filtering the
     * list in place. Example: version 7 keeps events 0, 8 and 9 and drops 5. Does nothing while
     * userInfo is null.
     */
    public void validateChangeEvents() {
        if ( userInfo != null ) {
            synchronized ( changeEvents ) {
                ArrayList<ChangeEvent> oldChangeEvents = new ArrayList<ChangeEvent>( changeEvents );
                int version = userInfo.changeEventVersion;
                changeEvents.clear();
                synchronized ( changeEvents ) {
                    for ( ChangeEvent ce : oldChangeEvents ) {
                        if ( ce.version == 0 || ce.version > version ) {
                            changeEvents.add( ce );
                        }
                    }
                }
            }
        }
    }
    public HashMap<String, UserItem> storedItems;
    /**
     * Creates an empty map on the first call, so callers of the getter never get null. The field
     * itself can still be null or be replaced through setStoredItems. The three getters that
     * follow use the same lazy pattern.
     */
    public HashMap<String, UserItem> storedItems() {
        if ( storedItems == null ) storedItems = new HashMap<String, UserItem>();
        return storedItems;
    }

    public void setStoredItems(HashMap<String, UserItem> storedItems){
        this.storedItems=storedItems;
    }

    public HashMap<String,UserItemMastery> userItemMastery;
    public HashMap<String,UserItemMastery> userItemMastery() {
        if ( userItemMastery == null ) userItemMastery = new HashMap<String,UserItemMastery>();
        return userItemMastery;
    }

    public HashMap<String, Object> userAttractions;
    public HashMap<String, Object> userAttractions() {
        if ( userAttractions == null ) userAttractions = new HashMap<String, Object>();
        return userAttractions;
    }

    public ArrayList<Integer> saleItems;
    public ArrayList<Integer> saleItems() {
        if ( saleItems == null ) saleItems = new ArrayList<Integer>();
        return saleItems;
    }

    /**
     * Handles each entry of the server map in turn. Every key except "items" is looked up as a
     * public field of the runtime class, so fields declared in subclasses also match. An error on
     * one key is logged and the loop goes on with the next key.
     */
    @Override
    public void mergeChanges( StormHashMap dict ) {
        Class<? extends GameContextBase> thisClass = getClass();
        for ( String key : dict.keySet() ) {
            Object value = dict.get( key );
            if ( key.equals( "items") ) {
                // "[empty]" clears items, and a nested map is converted by setItems. Any other
                // value leaves items as it was.
                if ( "[empty]".equals( value ) ) {
                    items = null;
                } else if ( value != null && value.getClass() == StormHashMap.class ) {
                    setItems( (StormHashMap)value );
                }
                continue;
            }
            Field f = null;
            try {
                f = thisClass.getField( key );
                Class<?> cls = f.getType();
                if ( f != null ) {
                    // "[empty]" nulls the field and removes its timestamp. Every other value is
                    // assigned and refreshes the key's timestamp.
                    if ( "[empty]".equals( value ) ) {
                        f.set(this, null);
                        removeTimestampForKey( key );
                    } else {
                        if(value == JSONObject.NULL ) {
                            f.set(this, null);
                        }
                        else if ( value == null || value.toString().equals("null") ) {
                            f.set(this, cls.newInstance() );
                        } else if ( cls == String.class ) {
                            f.set(this, value.toString() );
                        } else {
                            // If the value's type does not match the field, an
                            // IllegalArgumentException is raised and logged with both types, and
                            // the field keeps its old value.
                            f.set(this, value);
                        }
                        updateTimestampForKey( key );
                    }

                }
            } catch (InstantiationException ex ) {
                Log.e( "Storm8", "unable to instantiate default empty constructor of type " + f.getType().toString() + " for " + key );
            } catch (SecurityException ex) {
                Log.e( "Storm8", "", ex );
            } catch (NoSuchFieldException ex ) {
                // Keys with no matching public field are only logged at debug level, so unknown
                // server keys are ignored.
                Log.d( "Storm8", "need to add " + key + " into GameContext : " + ex.getMessage() );
            } catch (IllegalArgumentException ex) {
                Log.e( "Storm8", "wrong value type for " + key + "[" + f.getType().toString() + "]: " + value.getClass() );
            } catch (IllegalAccessException ex) {
                Log.e( "Storm8", "", ex );
            }
        }
    }

    private List<Runnable> taskQueue = new ArrayList<Runnable>();
    /**
     * Tasks are collected only until processTaskQueue has run. After that, enqueueTask neither
     * stores nor runs them.
     */
    public void enqueueTask( Runnable task ) {
        if ( !hasLoaded ) {
            if ( taskQueue == null ) taskQueue = new ArrayList<Runnable>();
            taskQueue.add( task );
        }
    }

    /**
     * Takes effect once. It posts every queued task to a Handler bound to the calling thread's
     * Looper, so the tasks run later in the order they were queued, and then marks the context as
     * loaded. The calling thread needs a Looper for new Handler() to succeed.
     */
    public void processTaskQueue() {
        if ( !hasLoaded ) {
            if ( taskQueue != null ) {
                Handler host = new Handler();
                for ( Runnable task : taskQueue ) {
                    host.post( task );
                }
            }
            hasLoaded = true;
        }
    }

    private boolean hasLoaded = false;



    /**
     * Parses each string key as an integer id and casts each value to Item. A non-numeric key
     * throws NumberFormatException and a non-Item value throws ClassCastException, and either way
     * items is left unchanged because it is replaced only at the end.
     */
    public void setItems(StormHashMap itemsDictionary ){
        HashMap<Integer,Item> its =  new HashMap<Integer,Item>(itemsDictionary.size());
        for ( Map.Entry<String,Object>ii: itemsDictionary.entrySet()) {
            int id= Integer.valueOf( ii.getKey());
            its.put(  id, (Item)ii.getValue() );
        }
        items=its;
    }
    public HashMap<String, ArrayList<ItemMastery>> itemMastery;
    public HashMap<String, CategorySlot> categorySlots;

    public HashMap<Integer,Item> items;
    public HashMap<Integer,Item> cachedItems;
    public ArrayList<Object> levelSchedule;
    public ProfileInfo foreignProfileInfo;
    public ArrayList<Object> receivedGifts;
    public ArrayList<MarketTab> marketTabs;
    public ArrayList<AvatarMarketTab> avatarMarketTabs;
    public ArrayList<Object> giftCategories;
    public HashMap<String, GiftItem> giftItems;
    public UserAchievement userAchievements;
    public Board board;
    public Board foreignBoard;
    protected CurrentBoardType boardType;

    public ArrayList<Ensemble> ensembles;
    public HashMap<String, UserEnsembleMastery> userEnsembleMastery;

    public ArrayList<Object> bankSchedule;
    public String systemDataVersion;
    public LoginInfo loginInfo;

    public StormHashMap quests;
    public StormHashMap cachedQuests;
    public Quest tutorialQuest;
    public ArrayList<StormHashMap> tutorialData;
    public String cachedSystemDataVersion;
    public String serverReferenceTime;
    public ArrayList<GameAppDescription> availableGameApps;
    public HashMap<String,Object> catalogs;
    public HashMap<String,Object> djSets;
    public StormHashMap selectSpriteGroupTypeIds;

    public StormHashMap spriteGroupTypes;

    public Object currentIsland;
    public Object currentUserIsland;
    public StormHashMap islandOverviews;
    public StormHashMap visitedIslandOverviews;

    public StormHashMap schedules;

    public int isHighEndDevice;
    public HashMap<String,CategorySlot> cachedCategorySlots;
    public StormHashMap userSlots;
    public StormHashMap userPens;
    public StormHashMap userAnimals;
    public StormHashMap foreignUserAnimals;
    public StormHashMap crossBreedingInfos;
    public StormHashMap metaMorphosisCaveCostArray;
    public StormHashMap breedingCaveCostArray;
    public StormHashMap breedingUnlockCostArray;
    public StormHashMap crossBreedingUnlockCostArray;
    public StormHashMap ensemblePartFrequencies;
    public String offersHtml;
    public StormHashMap offerItems;
    public ArrayList<Object> groupInvites;
    public ArrayList<StormHashMap> groupMembers;
    public ArrayList<Object> suggestedGroupInvites;

    public StormHashMap appResources;
    public ArrayList<Object> microTappableRewardInfo;
    public ArrayList<Object> appleStoreProductIds;
    public StormHashMap breedingSlotsSchedule;
    public ArrayList<Object> karmaList;
    public StormHashMap roostCostArray;
    public ArrayList<Object> contractCategories;
    public StormHashMap expansions;
    public StormHashMap expansionCosts;
    public StormHashMap boardRatings;
    public StormHashMap zooRatings;
    public StormHashMap driveStarData;
    public StormHashMap hotTip;

    /**
     * Adding, draining, resetting and filtering all lock on this list instance.
     */
    public ArrayList<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();




    public StormHashMap energySchedule;

    public StormHashMap healthSchedule;
    public StormHashMap factorySchedule;
    public StormHashMap cashRedemptionSchedule;
    public StormHashMap foodRedemptionSchedule;

    /**
     * Home maps to board, and Foreign and Rival both map to foreignBoard. RpgArea, Arena, null or
     * any other type give null.
     */
    public Board currentBoard(){
        Board b = null;
        if (boardType == CurrentBoardType.Home) {
            b = board;
        } else if (boardType == CurrentBoardType.RpgArea || boardType == CurrentBoardType.Arena) {
            b = null;
        } else if (boardType == CurrentBoardType.Foreign) {
            b = foreignBoard;
        } else if (boardType == CurrentBoardType.Rival) {
            b = foreignBoard;
        }
        return b;
    }

    public CurrentBoardType boardType(){
        return boardType;
    }

    /**
     * The type is stored first so that currentBoard() resolves the new board, and then the board's
     * cells are switched to it. When there is no such board, only the field changes.
     */
    public void setBoardType(CurrentBoardType boardType){
        this.boardType=boardType;
        Board curBoard = currentBoard();
        if (curBoard!= null) {
            curBoard.setCellsToBoardType(boardType);
        }
    }
    public boolean isCurrentBoardForeign(){
        return boardType == CurrentBoardType.Foreign;
    }
    public boolean isCurrentBoardHome(){
        return boardType == CurrentBoardType.Home;
    }
    public boolean isCurrentBoardRpgArea(){
        return boardType == CurrentBoardType.RpgArea;
    }
    public boolean isCurrentBoardRival(){
        return boardType == CurrentBoardType.Rival;
    }
    public boolean isCurrentBoardArena(){
        return boardType == CurrentBoardType.Arena;
    }
    protected StormHashMap crossBreedingParents;
    /**
     * Built on the first call from the keys of crossBreedingInfos plus the keys of each nested
     * map, each mapped to null, so the result works as a set of parent ids. Example:
     * {"3":{"5":…,"7":…}} gives keys 3, 5 and 7. Later changes to crossBreedingInfos do not
     * rebuild it.
     */
    public StormHashMap crossBreedingParents() {
        if (crossBreedingParents == null) {
            crossBreedingParents = new StormHashMap();
            if (crossBreedingInfos != null) {
                for (Object parent1 : crossBreedingInfos.keySet()) {
                    String parent1Str = parent1.toString();

                    crossBreedingParents.put(parent1Str, null);

                    StormHashMap offspring = (StormHashMap)crossBreedingInfos.get(parent1Str);
                    if (offspring != null) {
                        for (Object parent2 : offspring.keySet()) {
                            String parent2Str = parent2.toString();
                            crossBreedingParents.put(parent2Str, null);
                        }
                    }
                }
            }
        }
        return crossBreedingParents;
    }
    public void setCashRedemptionSchedule(StormHashMap cashRedemptionSchedule){
        this.cashRedemptionSchedule=cashRedemptionSchedule;
    }

    public HashMap<String,Achievement> achievements;


	public ArrayList<Object> mandatoryNotices;
	
	@Override
	public void cacheUserInfo(){
		userInfo.cacheSettings();
	}
	
	/**
	 * Up to newbieLevel, converts the configured multiplier from milliseconds to seconds, so 1500
	 * becomes 1.5. Above that level it returns 1.
	 */
	@Override
	public float getNewbieHelpTextDelayMultiplierInSeconds(){
		if( userInfo.getLevel() <= appConstants.newbieLevel ){
			return appConstants.newbieHelpTextDelayMultiplier/1000.0f;
		}
		else{
			return 1.0f;
		}
	}

	@Override
	public float getZoomMinRatio(){
	
	 return  appConstants.zoomMinRatio;
	}

    /**
     * Returns null while appConstants is unset, instead of throwing.
     */
    @Override
    public String getGameGuide(){

        if(appConstants != null){

              return appConstants.gameGuide();
        }
         else
              return null;

    }

	@Override
	public int getGuideImagePath(){
	
	   return appConstants.guideImagePath();
	}



    public int isHighEndDevice() { return isHighEndDevice; }



}
