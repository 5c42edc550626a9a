package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds what a building or habitat upgrades to: the item whose base item it is. The index is built
 * from GameContext.items and rebuilt whenever the server sends a new item table.
 */
public class ItemUpgradeHelper
{
    private static ItemUpgradeHelper instance;

    private Map<Integer, Item> indexedItems;
    private final HashMap<Integer, Item> upgrades = new HashMap<Integer, Item>();

    public static ItemUpgradeHelper instance()
    {
        if (instance == null) {
            instance = new ItemUpgradeHelper();
        }
        return instance;
    }

    /**
     * The unrotated item that upgrades the unrotated item itemId, or null when it has no upgrade.
     */
    public Item upgradedItem(int itemId)
    {
        Map<Integer, Item> items = GameContext.instance().items;
        if (items != indexedItems) {
            upgrades.clear();
            for (Item item : items.values()) {
                // Rotated copies share their base item; only the unrotated one is indexed.
                if (item.baseItem() != null && item.id == item.getUnrotatedItemId()) {
                    upgrades.put(item.baseItem().getUnrotatedItemId(), item);
                }
            }
            indexedItems = items;
        }
        return upgrades.get(itemId);
    }
}
