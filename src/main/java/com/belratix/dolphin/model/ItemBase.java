package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An item of the catalogue as the server sends it. Sizes are in server units (120 per world unit),
 * times in seconds. What kind of thing an item is comes from its category in the game's subclass;
 * the traits shared by every game are bits of flags (ITEM_FLAG_*). Rotated variants have ids 100
 * apart from their unrotated id: rotation r is unrotatedItemId + 100 * r.
 */
public class ItemBase extends ModelObject {
    public static final int ITEM_FLAG_ROTATABLE = 0x1;
    public static final int ITEM_FLAG_NOT_STORABLE = 0x2;
    /**
     * Kept out of the market.
     */
    public static final int ITEM_FLAG_HIDDEN = 0x4;
    public static final int ITEM_FLAG_ROAD = 0x8;
    public static final int ITEM_FLAG_RIVER = 0x10;
    public static final int ITEM_FLAG_VIRTUAL = 0x20;
    /**
     * Contracts started here skip their preparation stages.
     */
    public static final int ITEM_FLAG_EASY = 0x40;
    public static final int ITEM_FLAG_LOOT = 0x80;
    public static final int ITEM_FLAG_HARVESTABLE = 0x100;
    /**
     * Does not count toward the factory limit.
     */
    public static final int ITEM_FLAG_SPECIAL_FACTORY = 0x200;
    public static final int ITEM_FLAG_FENCE = 0x400;
    public static final int ITEM_FLAG_ROLLING_INCOME = 0x800;
    public static final int ITEM_FLAG_SHOWS_CONSTRUCTION = 0x1000;
    public static final int ITEM_FLAG_SERVICE_BUILDING = 0x2000;
    public static final int ITEM_FLAG_CONSTRUCTABLE_PART = 0x4000;
    public static final int ITEM_FLAG_GROUND_TILE = 0x8000;
    public static final int ITEM_FLAG_WALL_TILE = 0x10000;
    public static final int ITEM_FLAG_WALL_DECORATION = 0x20000;
    public static final int ITEM_FLAG_CHAIR = 0x40000;
    public static final int ITEM_FLAG_DINING_TABLE = 0x80000;
    public static final int ITEM_FLAG_TREE = 0x100000;

    public int id;
    public String name;
    public String namePlural;
    public String helpText;
    public String imagePath;
    public int category;
    public int subcategory;
    public int flags;
    public int group;
    public int subgroup;
    public int color;
    public int displayOrder;
    public boolean featured;
    public int expiryTime;

    public long cost;
    public int favorCost;
    public long sellingPrice;
    public int unlockFp;
    public int minLevel;
    public int minGroupSize;
    public int maxAllowed;

    public int width;
    public int height;
    public int unrotatedItemId;
    public int baseItemId;
    public int upgradedItemId;
    public int harvestedItemId;
    public int requirementItemId;

    public int experience;
    public int harvestExperience;
    public int income;
    public int food;
    public int energy;
    public int quantity;
    public int happiness;
    public int population;

    public int maturity;
    public float maturityMultiplier;
    public int lifespan;
    public int buildMaturity;
    public int buildFertilizeCost;
    public int completeFp;
    public int restoreFp;
    public List<StormHashMap> preparationStages;
    public StormHashMap parts;

    /**
     * 1 unlocks a board size (rewardValue by rewardValue2), 2 is a level unlock, 3 the fertilizer,
     * 4 fertilize-all, 5 a crate, 6 gather-all.
     */
    public int rewardType;
    public int rewardValue;
    public int rewardValue2;

    public StormHashMap itemView;
    public StormHashMap info;
    public Object animationTimings;

    public static Item loadById(int itemId) {
        GameContext gc = GameContext.instance();
        return gc.items == null ? null : gc.items.get(itemId);
    }

    /**
     * Sorts items in place by compareDisplayOrder.
     */
    public static void sortByDisplayOrder(List<Object> items) {
        Collections.sort(items, new Comparator<Object>() {
            public int compare(Object item1, Object item2) {
                return ((Item)item1).compareDisplayOrder((Item)item2);
            }
        });
    }

    public int compareDisplayOrder(Item other) {
        return displayOrder < other.displayOrder ? -1 : (displayOrder == other.displayOrder ? 0 : 1);
    }

    protected boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isAnimal() {
        return false;
    }

    public boolean isTree() {
        return hasFlag(ITEM_FLAG_TREE);
    }

    public boolean isCrop() {
        return false;
    }

    public boolean isFactory() {
        return false;
    }

    public boolean isContract() {
        return false;
    }

    public boolean isCollection() {
        return false;
    }

    public boolean isDoor() {
        return false;
    }

    public boolean canWater() {
        return false;
    }

    /**
     * Whether the cell's picture changes over time and needs frame checks.
     */
    public boolean updatesFrame() {
        return false;
    }

    public boolean isRotatable() {
        return hasFlag(ITEM_FLAG_ROTATABLE);
    }

    public boolean isStorable() {
        return !hasFlag(ITEM_FLAG_NOT_STORABLE) && !isContract();
    }

    public boolean isRoad() {
        return hasFlag(ITEM_FLAG_ROAD);
    }

    public boolean isRiver() {
        return hasFlag(ITEM_FLAG_RIVER);
    }

    public boolean isVirtual() {
        return hasFlag(ITEM_FLAG_VIRTUAL);
    }

    public boolean isEasy() {
        return hasFlag(ITEM_FLAG_EASY);
    }

    public boolean isLoot() {
        return hasFlag(ITEM_FLAG_LOOT);
    }

    public boolean isHarvestable() {
        return hasFlag(ITEM_FLAG_HARVESTABLE);
    }

    public boolean isSpecialFactory() {
        return hasFlag(ITEM_FLAG_SPECIAL_FACTORY);
    }

    public boolean isFence() {
        return hasFlag(ITEM_FLAG_FENCE);
    }

    public boolean allowRollingIncome() {
        return hasFlag(ITEM_FLAG_ROLLING_INCOME);
    }

    public boolean showsConstruction() {
        return hasFlag(ITEM_FLAG_SHOWS_CONSTRUCTION);
    }

    public boolean isServiceBuilding() {
        return hasFlag(ITEM_FLAG_SERVICE_BUILDING);
    }

    public boolean isConstructablePart() {
        return hasFlag(ITEM_FLAG_CONSTRUCTABLE_PART);
    }

    public boolean isGroundTile() {
        return hasFlag(ITEM_FLAG_GROUND_TILE);
    }

    public boolean isWallTile() {
        return hasFlag(ITEM_FLAG_WALL_TILE);
    }

    public boolean isWallDecoration() {
        return hasFlag(ITEM_FLAG_WALL_DECORATION);
    }

    public boolean isChair() {
        return hasFlag(ITEM_FLAG_CHAIR);
    }

    public boolean isDiningTable() {
        return hasFlag(ITEM_FLAG_DINING_TABLE);
    }

    public boolean isEnergyRefill() {
        return id == GameContext.instance().appConstants.energyPurchaseItemId;
    }

    /**
     * Built from parts: parts maps each part id to its "quantity".
     */
    public boolean isConstructable() {
        return parts != null && !parts.isEmpty();
    }

    public StormHashMap parts() {
        return parts;
    }

    public boolean hasItemMastery() {
        GameContext gc = GameContext.instance();
        return gc.itemMastery != null && gc.itemMastery.get(String.valueOf(id)) != null;
    }

    /**
     * The item this one is an upgrade of, or null.
     */
    public Item baseItem() {
        return baseItemId > 0 ? loadById(baseItemId) : null;
    }

    public Item upgradedItem() {
        return upgradedItemId > 0 ? loadById(upgradedItemId) : null;
    }

    public int getUnrotatedItemId() {
        return unrotatedItemId > 0 ? unrotatedItemId : id;
    }

    public int getRotation() {
        return (id - getUnrotatedItemId()) / 100;
    }

    /**
     * The next rotation, back to the unrotated item after the last one; null when not rotatable.
     */
    public Item getRotatedItem() {
        if (!isRotatable()) {
            return null;
        }
        Item rotated = loadById(getUnrotatedItemId() + (getRotation() + 1) % 4 * 100);
        return rotated != null ? rotated : loadById(getUnrotatedItemId());
    }

    /**
     * Grid steps per world unit that the item snaps to: 1 for whole units, 2 for half units...
     * Example: width 180 gives 120 / 60 = 2.
     */
    public int getXWorldPointDenominator() {
        return width % 120 == 0 ? 1 : 120 / (width % 120);
    }

    public int getZWorldPointDenominator() {
        return height % 120 == 0 ? 1 : 120 / (height % 120);
    }

    /**
     * The picture's offset from the cell point, from itemView "offset" ({"x","y","z"}).
     */
    public Vertex getOffset() {
        StormHashMap offset = itemView == null ? null : itemView.getDictionary("offset");
        return offset == null ? Vertex.make() : Vertex.make(offset.getFloat("x"), offset.getFloat("y"), offset.getFloat("z"));
    }

    /**
     * Height above the cell at which details views are placed, from itemView "offsetDetail".
     */
    public float getOffsetDetail() {
        return itemView == null ? 0 : itemView.getFloat("offsetDetail");
    }

    /**
     * Scales contract times on this item; unset means 1.
     */
    public float getMaturityMultiplier() {
        return maturityMultiplier > 0 ? maturityMultiplier : 1.0f;
    }

    public int getPreprocessingStageCount() {
        return preparationStages == null ? 0 : preparationStages.size();
    }

    public List<String> maturityStrings() {
        return StringUtil.maturityStrings(maturity);
    }

    /**
     * Time until expiryTime, as the timers show it.
     */
    public String getTimeLeft() {
        return StringUtil.stringWithTimeFormat(Math.max(expiryTime - GameContext.instance().now(), 0));
    }

    /**
     * The items of the same group (colour variants), ordered by id; empty without a group.
     */
    public List<Item> getVariations() {
        List<Item> variations = new ArrayList<Item>();
        GameContext gc = GameContext.instance();
        if (group != 0 && gc.items != null) {
            for (Item item : gc.items.values()) {
                if (item.group == group) {
                    variations.add(item);
                }
            }
            Collections.sort(variations, new Comparator<Item>() {
                public int compare(Item item1, Item item2) {
                    return item1.id - item2.id;
                }
            });
        }
        return variations;
    }

    public boolean hasVariations() {
        return getVariations().size() > 1;
    }

    public int addToWorldExperience() {
        return experience;
    }

    public int preparationExperience() {
        return 0;
    }

    /**
     * Experience paid when preparation or construction ends, in one or more rewards.
     */
    public List<Integer> netFinishExperience() {
        return new ArrayList<Integer>();
    }

    public int unlockFp() {
        return unlockFp;
    }

    public boolean isUnlocked() {
        UserInfo userInfo = GameContext.instance().userInfo;
        return userInfo.unlockedItemIds != null && userInfo.unlockedItemIds.contains(id);
    }

    /**
     * Unlocks the item before its level for unlockFp gems; false when it cannot be paid.
     */
    public boolean tryUnlock() {
        GameContext gc = GameContext.instance();
        UserInfo userInfo = gc.userInfo;
        if (isUnlocked() || unlockFp <= 0 || userInfo.favorAmount < unlockFp) {
            return false;
        }
        ChangeEvent.UnlockItem changeEvent = new ChangeEvent.UnlockItem();
        changeEvent.time = gc.now();
        changeEvent.itemId = id;
        changeEvent.cost = unlockFp;
        gc.addChangeEvent(changeEvent);

        userInfo.adjustFavorAmount(unlockFp);
        if (userInfo.unlockedItemIds == null) {
            userInfo.unlockedItemIds = new ArrayList<Integer>();
        }
        userInfo.unlockedItemIds.add(id);
        return true;
    }
}
