package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * One mastery rank of an item. GameContext.itemMastery lists them per item id in rank order, so
 * rank n is at index n-1. rewardRecurringPercent adds that many percent to the item's income for
 * good.
 */
public class ItemMastery extends ModelObject {
    public int masteryThreshold;
    public long rewardCash;
    public int rewardExperience;
    public int rewardFavorPoints;
    public int rewardItemId;
    public int rewardRecurringPercent;
}
