package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * The player's mastery of one item: masteryLevel ranks reached so far, and the points collected
 * toward the next one.
 */
public class UserItemMastery extends ModelObject {
    public int itemId;
    public int masteryLevel;
    public int masteryProgress;

    /**
     * 1 plus the recurring percent of every rank reached. Example: ranks giving 5 and 10 percent
     * give 1.15.
     */
    public static float incomeMultiplier(int itemId) {
        GameContext gc = GameContext.instance();
        float multiplier = 1.0f;
        UserItemMastery userMastery = gc.userItemMastery().get(String.valueOf(itemId));
        ArrayList<ItemMastery> masteries = gc.itemMastery == null ? null : gc.itemMastery.get(String.valueOf(itemId));
        if (userMastery != null && masteries != null) {
            for (int i = 0; i < userMastery.masteryLevel && i < masteries.size(); i++) {
                multiplier += masteries.get(i).rewardRecurringPercent / 100.0f;
            }
        }
        return multiplier;
    }

    public static float incomeForItem(Item item) {
        return item.income * incomeMultiplier(item.id);
    }
}
