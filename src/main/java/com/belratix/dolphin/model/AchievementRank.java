package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * One rank of an achievement: reached when the tracked value gets to threshold, and paid out with
 * the reward fields (an item reward is shown instead of the currencies).
 */
public class AchievementRank extends ModelObject {
    public int rank;
    public int threshold;
    public long rewardCash;
    public int rewardExperience;
    public int rewardFavorPoints;
    public int rewardItemId;
}
