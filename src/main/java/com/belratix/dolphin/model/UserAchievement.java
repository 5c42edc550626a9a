package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.AchievementUnlockedDialogView;

import java.util.HashMap;

/**
 * The player's achievements. The rank reached in each type (0 before the first) is kept in
 * UserInfo.achievementRanks by type. A rank is reached when the value the type tracks gets to the
 * rank's threshold; the values come from the player's record, so the server can follow the same
 * rule.
 */
public class UserAchievement {
    public static final int TYPE_HARVESTINGS = 10;
    public static final int TYPE_ITEM_COUNT = 20;
    public static final int TYPE_WATERINGS = 50;
    public static final int TYPE_SPENT_FAVOR = 60;
    public static final int TYPE_SPENT_CASH = 70;
    public static final int TYPE_COLLECTED_FOOD = 80;

    public int rankForType(int type) {
        StormHashMap ranks = GameContext.instance().userInfo.achievementRanks;
        return ranks == null ? 0 : ranks.getInt(String.valueOf(type));
    }

    /**
     * The value a type tracks: harvests, items owned (on the board and stored), waterings, gems
     * and coins spent, food collected. Other types track nothing.
     */
    public int currentValueForType(int type) {
        UserInfo userInfo = GameContext.instance().userInfo;
        switch (type) {
            case TYPE_HARVESTINGS:
                return userInfo.totalHarvestings;
            case TYPE_ITEM_COUNT:
                int count = 0;
                HashMap<Integer, Integer> counts = BoardManager.instance().onAndOffBoardItemCounts();
                for (Integer itemCount : counts.values()) {
                    count += itemCount;
                }
                return count;
            case TYPE_WATERINGS:
                return userInfo.totalWaterings;
            case TYPE_SPENT_FAVOR:
                return userInfo.totalSpentFavorPoints;
            case TYPE_SPENT_CASH:
                return userInfo.totalSpentCash;
            case TYPE_COLLECTED_FOOD:
                return userInfo.totalCollectedFood;
            default:
                return 0;
        }
    }

    /**
     * Raises the rank of a type over every threshold its value has reached. Each new rank pays its
     * reward when giveReward is set (not for ranks the server already paid) and shows its dialog
     * when showDialog is set. Nothing happens while achievements are off.
     */
    public static void increaseRankIfNeeded(int type, boolean showDialog, boolean giveReward) {
        Achievement achievement = Achievement.loadByType(type);
        if (!Achievement.isEnabled() || achievement == null) {
            return;
        }
        GameContext gc = GameContext.instance();
        UserAchievement userAchievement = gc.userAchievements();
        if (gc.userInfo.achievementRanks == null) {
            gc.userInfo.achievementRanks = new StormHashMap();
        }
        int value = userAchievement.currentValueForType(type);
        int rank = userAchievement.rankForType(type);
        AchievementRank next = achievement.achievementRank(rank + 1);
        while (next != null && value >= next.threshold) {
            rank++;
            gc.userInfo.achievementRanks.put(String.valueOf(type), rank);
            if (giveReward) {
                UserInfo userInfo = gc.userInfo;
                userInfo.cash += next.rewardCash;
                userInfo.favorAmount += next.rewardFavorPoints;
                userInfo.setExperience(userInfo.experience + next.rewardExperience);
                if (next.rewardItemId > 0) {
                    BoardManager.instance().storeItem(next.rewardItemId);
                }
            }
            if (showDialog) {
                AchievementUnlockedDialogView.viewWithAchievement(CallCenter.getGameActivity(), achievement, rank).show();
            }
            next = achievement.achievementRank(rank + 1);
        }
    }

    public static void increaseItemCountRankIfNeeded(boolean showDialog, boolean giveReward) {
        increaseRankIfNeeded(TYPE_ITEM_COUNT, showDialog, giveReward);
    }

    /**
     * Catches up with values the server changed (a purchase it handled): every type is checked, and
     * the ranks reached give no reward here, the server having paid them.
     */
    public void checkForServerUpdate(boolean showDialog) {
        if (GameContext.instance().achievements != null) {
            for (Achievement achievement : GameContext.instance().achievements.values()) {
                increaseRankIfNeeded(achievement.type, showDialog, false);
            }
        }
    }
}
