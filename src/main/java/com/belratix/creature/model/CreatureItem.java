/*
 * Defines the creature game's catalogue item, which classifies entries by numeric category and
 * subcategory codes, splits an item's experience reward across preparation stages, and orders
 * items for display. The kind checks build on each other: the factory, roost, cave, arena, shop
 * and door checks all require the building category first, so changing one constant shifts several
 * checks at once. Display ordering combines the user's level, read from the shared game context,
 * with per-kind ownership counts and limits from the creature board manager. loadItemsAtLevel
 * gathers the items unlocked at one level, grouped by kind.
 */
package com.belratix.creature.model;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreatureItem extends ItemBase {
	/**
	 * Scans the shared item map for the first entry matching both codes whose getUnrotatedItemId
	 * equals its own id, so entries where the two differ are skipped; returns null when nothing
	 * matches. HashMap iteration order is unspecified, so if several qualifying items share the
	 * same pair, which one is returned is not fixed.
	 */
	public static Item itemByCategory(int category, int subcategory) {

		HashMap<Integer, Item> items = GameContext.instance().items;
		for(Integer itemId : items.keySet()) {
			Item tmpItem = items.get(itemId);
			if(tmpItem != null && tmpItem.category == category && tmpItem.subcategory == subcategory) {
				if (tmpItem.getUnrotatedItemId() == tmpItem.id) {
					return tmpItem;
				}
			}
		}

		return null;
	}
	
	public Creature creature;
	
	@Override
	public boolean isAnimal() {
		return category == ITEM_CATEGORY_ANIMAL;
	}
	
	public boolean isRoost() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_ROOST;
	}
	
	/**
	 * Delegates to isFactory, so it tests for a building with subcategory 2
	 * (ITEM_SUBCATEGORY_FACTORY), not ITEM_SUBCATEGORY_FARM (4).
	 */
	public boolean isFarm() {
		return isFactory();
	}
	
	public boolean isMetamorphosisCave() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE;
	}
	
	public boolean isArena() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_ARENA;
	}
	
	public boolean isBreedingCave() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_XBREEDING_BUILDING; 
	}
	
	@Override
	public boolean isCollection() {
		return category == ITEM_CATEGORY_COLLECTION;
	}
	
	@Override
	public boolean canWater() {
		return isHabitat();
	}
	
	public boolean isDecoration() {
		return category == ITEM_CATEGORY_DECORATION;
	}
	
	public boolean isBuilding() {
		return category == ITEM_CATEGORY_BUILDING;
	}
	
	@Override
	public boolean isFactory() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_FACTORY;
	}
	
	@Override
	public boolean isContract() {
		return category == ITEM_CATEGORY_CONTRACT;
	}
	
	@Override
	public boolean isCrop() {		
		return isContract() && subcategory == ITEM_SUBCATEGORY_CROP; 
	}
	
	public boolean isHabitat() {
		return category == ITEM_CATEGORY_HABITAT;
	}
	
	public boolean isFoliage() {
		return category == ITEM_CATEGORY_FOLIAGE;
	}
	
	@Override
	public boolean isDoor() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_DOOR;
	}
	
	public boolean isShop() {
		return isBuilding() && subcategory == ITEM_SUBCATEGORY_SHOP;
	}
	
	/**
	 * Same result as isDecoration for every item.
	 */
	public boolean isStamp() {
		return isDecoration();	
	}
	
	/**
	 * Always false here, so isRewardAnimal reduces to isAnimal() && isLoot().
	 */
	public boolean isCrossBreedAnimal(){
		return false;
	}
	
	public boolean isRewardAnimal(){
		return isAnimal() && isLoot() && !isCrossBreedAnimal();
	}
	
	@Override
	public boolean updatesFrame() {
		// True for four categories, plus any road or river item whatever its category.
		return category == ITEM_CATEGORY_BUILDING || category == ITEM_CATEGORY_ANIMAL || category == ITEM_CATEGORY_HABITAT || category == ITEM_CATEGORY_DECORATION || isRoad() || isRiver(); 
	}
		
	@Override
	public int addToWorldExperience() {
		// Items with preparation stages, or constructable items, grant nothing on placement; a
		// staged item's experience is paid out through preparationExperience and
		// netFinishExperience instead.
		if((preparationStages != null && preparationStages.size() > 0) || isConstructable()) return 0;
		return experience;
	}
	
	@Override
	public int preparationExperience() {
		if ((preparationStages != null) && (preparationStages.size() != 0)) {
			// Integer division by stage count plus two: 100 experience with 3 stages gives 100 / 5
			// = 20 per share.
			return experience / (preparationStages.size() + 2);
		}
		return 0;
	}
	
	/**
	 * Holds three entries when stages exist, whatever their count, and one entry (the full
	 * experience) otherwise.
	 */
	@Override
	public List<Integer> netFinishExperience() {
		List<Integer> exps = new ArrayList<Integer>();
		
		if ((preparationStages != null) && (preparationStages.size() != 0)) {
			int prepExp = preparationExperience();
			exps.add(prepExp);
			exps.add(prepExp);
			// The last entry takes what remains after stages + 1 shares, which absorbs truncation:
			// 101 experience with 2 stages gives shares of 101 / 4 = 25, so the list is 25, 25,
			// 101 - 3*25 = 26.
			exps.add(experience - (preparationStages.size() + 1)*prepExp);
		} else {
			exps.add(experience);
		}
		
		return exps;
	}
	
	/**
	 * Compares the id against the category constant 96, so it is true only for that one id.
	 */
	public static boolean isExpansionItem(int itemId)
	{
		return itemId == ITEM_CATEGORY_EXPANSION;
	}

	/**
	 * Maps each type to "type_icon_<type>.png" in iteration order. The result is never null: when
	 * types is null, an empty list is returned.
	 */
	public List<String> typeImages() {
		List<String> typeImages = new ArrayList<String>();
		if (types != null)
		{
			Iterator<String> it = types.iterator();
			while (it.hasNext())
			{
				String type = it.next();
				
				String typeImageName = "type_icon_" + type + ".png";
				typeImages.add(typeImageName);
			}
			return typeImages;
		}
		else
		{
			return typeImages;
		}
	}

	/**
	 * May be null; typeImages treats null as no types.
	 */
	public List<String> types;
	
	/**
	 * Returns how many items of the same kind the user owns, passing the kind check's name as a
	 * string key. Kinds without a limit get a fixed 100.
	 */
	protected int numItems() {
		int numItems = 100;
		if (this.isFactory()) {
			numItems = CreatureBoardManager.instance().numItems("isFactory");
		} else if (this.isHabitat()) {
			numItems = CreatureBoardManager.instance().numItems("isHabitat");
		} else if (this.isRoost()) {
			numItems = CreatureBoardManager.instance().numItems("isRoost");	
		} else if (this.isBreedingCave()) {
			numItems = CreatureBoardManager.instance().numItems("isBreedingCave");
		} else if (this.isMetamorphosisCave()) {
			numItems = CreatureBoardManager.instance().numItems("isMetamorphosisCave");
		}
		return numItems;
	}
	
	/**
	 * Returns minLevel while the user is below it. For a limited building kind at its cap, returns
	 * the level at which the cap next rises, with the cap read from a string resource. Otherwise
	 * returns the user's current level. A result above the current level therefore means the item
	 * cannot be bought yet.
	 */
	protected int availableLevel() {
		if(minLevel > GameContext.instance().userInfo.getLevel()) {
			return minLevel;
		}
		if (isFactory()) {
			if (CreatureBoardManager.instance().userHasMaximumItems("isFactory",AppBase.instance().getResources().getString(R.string.farm_limit))) {
				return CreatureBoardManager.instance().nextLevelIncrease(AppBase.instance().getResources().getString(R.string.farm_limit));
			}
		} else if (isHabitat()) {
			if (CreatureBoardManager.instance().userHasMaximumItems("isHabitat",AppBase.instance().getResources().getString(R.string.habitat_limit))) {
				return CreatureBoardManager.instance().nextLevelIncrease(AppBase.instance().getResources().getString(R.string.habitat_limit));
			}
		} else if (isRoost()) {
			if (CreatureBoardManager.instance().userHasMaximumItems("isRoost",AppBase.instance().getResources().getString(R.string.roost_limit))) {
				return CreatureBoardManager.instance().nextLevelIncrease(AppBase.instance().getResources().getString(R.string.roost_limit));
			}
		} else if (isBreedingCave()) {
			if (CreatureBoardManager.instance().userHasMaximumItems("isBreedingCave",AppBase.instance().getResources().getString(R.string.breeding_cave_limit))) {
				return CreatureBoardManager.instance().nextLevelIncrease(AppBase.instance().getResources().getString(R.string.breeding_cave_limit));
			}
		} else if (isMetamorphosisCave()) {
			if (CreatureBoardManager.instance().userHasMaximumItems("isMetamorphosisCave",AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit))) {
				return CreatureBoardManager.instance().nextLevelIncrease(AppBase.instance().getResources().getString(R.string.metamorphosis_cave_limit));
			}
		}
		return GameContext.instance().userInfo.getLevel();
	}
	
	/**
	 * Orders by ascending displayOrder and returns 0 on ties.
	 */
	public int compareByItemDisplayOrder(Item other) {
		if (this.displayOrder == other.displayOrder) return 0;
		else if (this.displayOrder < other.displayOrder) return -1;
		else return 1;
	}
	
	/**
	 * With the user at level 10: items available now (at most 10) sort before locked ones; locked
	 * items sort by unlock level, so 12 comes before 15; available items sort by owned count,
	 * fewest first. Any remaining tie falls back to displayOrder.
	 */
	public int compareDisplayOrder(Item other) {
		int selfAvailableLevel = this.availableLevel();
		int otherAvailableLevel = other.availableLevel();
		
		// A non-positive available level sorts after every positive one, and two non-positive
		// levels compare by displayOrder.
		if (selfAvailableLevel <= 0) {
			return otherAvailableLevel <= 0 ? this.compareByItemDisplayOrder(other) : 1;
		}
		
		if (otherAvailableLevel <= 0) {
			return -1;
		}
		
		if (selfAvailableLevel > GameContext.instance().userInfo.getLevel() && otherAvailableLevel <= GameContext.instance().userInfo.getLevel()) {
			return 1;
		} else if (selfAvailableLevel <= GameContext.instance().userInfo.getLevel() && otherAvailableLevel > GameContext.instance().userInfo.getLevel()) {
			return -1;
		} else if (selfAvailableLevel > GameContext.instance().userInfo.getLevel() && otherAvailableLevel > GameContext.instance().userInfo.getLevel()) {
			if (selfAvailableLevel == otherAvailableLevel) {
				return this.compareByItemDisplayOrder(other);
			} else if (selfAvailableLevel >= otherAvailableLevel) {
				return 1;
			} else {
				return -1;
			}			
		} else {
			int selfNumItems = this.numItems();
			int otherNumItems = other.numItems();
			if (selfNumItems == otherNumItems) {
				return this.compareByItemDisplayOrder(other);
			} else if (selfNumItems >= otherNumItems) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Deprecated categories all use negative codes, which the positive live codes below never
	 * match.
	 */
	@Deprecated
    public static final int ITEM_CATEGORY_FACTORY = -1; //deprecated
    public static final int ITEM_CATEGORY_ANIMAL = 1;
    public static final int ITEM_CATEGORY_BUILDING = 3;
    public static final int ITEM_CATEGORY_HABITAT = 4;
    public static final int ITEM_CATEGORY_DECORATION = 5;
    public static final int ITEM_CATEGORY_CONTRACT = 12;
    @Deprecated
    public static final int ITEM_CATEGORY_RESIDENTIAL = -4; // deprecated
    @Deprecated
    public static final int ITEM_CATEGORY_COMMERCIAL = -3; // deprecated
    @Deprecated
    public static final int ITEM_CATEGORY_GROUND_TILE = -5; // deprecated
    public static final int ITEM_CATEGORY_FOLIAGE = 8;
    public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;
    public static final int ITEM_CATEGORY_EXPANSION = 96;
    public static final int ITEM_CATEGORY_COLLECTION = 70;
    public static final int ITEM_CATEGORY_FEATURED = 97;
    @Deprecated
    public static final int ITEM_CATEGORY_STOVE = -6; // deprecated
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_DECORATION = -7; // deprecated
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_TILE = -8; // deprecated
        
    /**
     * Subcategory codes only mean something together with a category: SHOP and CROP share 1, and
     * XBREEDING_BUILDING and PATH share 5. The kind checks tell them apart by testing the category
     * first.
     */
    public static final int ITEM_SUBCATEGORY_SHOP = 1; // shop building
    public static final int ITEM_SUBCATEGORY_DOOR = 3;
    public static final int ITEM_SUBCATEGORY_FACTORY = 2; // factory building    
    public static final int ITEM_SUBCATEGORY_XBREEDING_BUILDING = 5; // breeding building
    public static final int ITEM_SUBCATEGORY_ROOST = 6; // roost building
    public static final int ITEM_SUBCATEGORY_FARM = 4;
    public static final int ITEM_SUBCATEGORY_METAMORPHOSIS_CAVE = 7;
    public static final int ITEM_SUBCATEGORY_ARENA = 8;
    
    public static final int ITEM_SUBCATEGORY_CROP = 1; // crop
    
    public static final int ITEM_SUBCATEGORY_PATH = 5; // paths

    /**
     * Collects items whose minLevel equals the given level and that the market would show,
     * bucketed as animals, buildings, habitats or decorations; items in any other category are
     * dropped.
     */
    public static ArrayList<Item> loadItemsAtLevel(int level) {
        ArrayList<Item> itemsAtLevel = new ArrayList<Item>();
        
        ArrayList<Item> dragonsAtLevel = new ArrayList<Item>();
        ArrayList<Item> buildingsAtLevel = new ArrayList<Item>();
        ArrayList<Item> newHabitatsAtLevel = new ArrayList<Item>();
        ArrayList<Item> limitIncreaseAtLevel = new ArrayList<Item>();
        ArrayList<Item> decorationsAtLevel = new ArrayList<Item>();
        
        HashMap<Integer, Item> items = GameContext.instance().items;
        Iterator<Integer> keysIter = items.keySet().iterator();
        while (keysIter.hasNext()) {
            Item tmpItem = items.get(keysIter.next());
            if (tmpItem != null && tmpItem.minLevel == level && MarketActivity.staticIsItemVisible(tmpItem)) {
                if (tmpItem.isAnimal()) {
                    dragonsAtLevel.add(tmpItem);
                } else if (tmpItem.isBuilding()) {
                    buildingsAtLevel.add(tmpItem);
                } else if (tmpItem.isHabitat()) {
                    newHabitatsAtLevel.add(tmpItem);
                } else if (tmpItem.isDecoration()) {
                    decorationsAtLevel.add(tmpItem);
                }
            }
        }
        
        // Limit-increase items come from the app constants list rather than the level filter, and
        // are kept only when the board manager reports a positive increase. Each entry is read as
        // a Number, so a non-numeric entry would throw ClassCastException.
        if (GameContext.instance().appConstants.limitIncraseTypes != null) {
            for (Object itemType : GameContext.instance().appConstants.limitIncraseTypes) {
                int type = ((Number)itemType).intValue();
                Item item = Item.loadById(type);
                int limitInc = BoardManager.instance().limitIncrease(item);
                if (limitInc > 0) limitIncreaseAtLevel.add(item);
            }
        }
        
        // The concatenation fixes the result order: animals, buildings, habitats, limit increases,
        // decorations. Within each bucket the order is that of the HashMap.
        itemsAtLevel.addAll(dragonsAtLevel);
        itemsAtLevel.addAll(buildingsAtLevel);
        itemsAtLevel.addAll(newHabitatsAtLevel);
        itemsAtLevel.addAll(limitIncreaseAtLevel);
        itemsAtLevel.addAll(decorationsAtLevel);
        
        return itemsAtLevel;
    }

	
}
