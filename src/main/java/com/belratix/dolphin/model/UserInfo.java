package com.belratix.dolphin.model;

import android.content.SharedPreferences;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The player's record as the server sends it: balances, experience, totals counted for the
 * achievements, and the quest records. Level follows from experience through
 * GameContext.levelSchedule, whose entry i is the experience needed for level i + 2.
 */
public class UserInfo extends ModelObject {
    public int id;
    public String name;
    public String accountName;
    public String avatar;

    public long cash;
    public int favorAmount;
    public int karmaAmount;
    public int food;
    public int pendingFood;
    public int experience;
    /**
     * The experience the header shows; it catches up with experience as rewards are collected.
     */
    public int displayExperience;
    public int groupSize;
    public int happiness;
    public int population;
    public int slotsUnlocked;
    public boolean showCrateInfoButton;

    public int totalHarvestings;
    public int totalWaterings;
    public int totalSpentCash;
    public int totalSpentFavorPoints;
    public int totalCollectedFood;

    public int changeEventVersion;
    public int serverTime;
    /**
     * Local time in seconds when this record arrived, the moment serverTime refers to.
     */
    public int clientTime = (int)(System.currentTimeMillis() / 1000);

    /**
     * Settings of this device (cacheSettings), which the server's record does not carry: each
     * record that arrives, at every login, starts from them.
     */
    public boolean musicOn = RootAppBase.preferences().getBoolean("music", true);
    public boolean soundEffectsOn = RootAppBase.preferences().getBoolean("soundEffects", true);

    /**
     * Achievement rank reached by achievement type.
     */
    public StormHashMap achievementRanks;

    /**
     * Items unlocked with gems before their level.
     */
    public ArrayList<Integer> unlockedItemIds;

    /**
     * Quest records by quest id: "status" (QuestManager.QUEST_*), "startTime" and "progress" (task
     * id to count).
     */
    public StormHashMap questRecords;

    public static class GainMasteryResult {
        public boolean success;
        public boolean rankedUp;
        public int itemId;
    }

    // Levels of each schedule sorted once, by map key.
    private HashMap<String, List<Integer>> scheduleLevels = new HashMap<String, List<Integer>>();

    public int getLevel() {
        ArrayList<Object> levelSchedule = GameContext.instance().levelSchedule;
        int level = 1;
        if (levelSchedule != null) {
            for (Object experienceNeeded : levelSchedule) {
                if (experience < ((Number)experienceNeeded).intValue()) {
                    break;
                }
                level++;
            }
        }
        return level;
    }

    public void setExperience(int experience) {
        setExperience(experience, true);
    }

    /**
     * Without updateDisplay the header keeps its value until the reward is collected.
     */
    public void setExperience(int experience, boolean updateDisplay) {
        this.experience = experience;
        if (updateDisplay) {
            displayExperience = experience;
        }
    }

    public void setDisplayExperience(int displayExperience) {
        // The display never runs ahead of the real experience.
        this.displayExperience = Math.min(displayExperience, experience);
    }

    /**
     * Spends favor, counting it in the spent total. adjustCashAmount does the same for cash.
     */
    public void adjustFavorAmount(int amount) {
        favorAmount -= amount;
        totalSpentFavorPoints += amount;
        UserAchievement.increaseRankIfNeeded(UserAchievement.TYPE_SPENT_FAVOR, true, true);
    }

    public void adjustCashAmount(int amount) {
        cash -= amount;
        totalSpentCash += amount;
        UserAchievement.increaseRankIfNeeded(UserAchievement.TYPE_SPENT_CASH, true, true);
    }

    public boolean isAvatarSet() {
        return avatar != null && avatar.length() > 0;
    }

    public boolean isEffectsSoundEnabled() {
        return soundEffectsOn;
    }

    /**
     * Keeps the sound settings for the next start, before any login.
     */
    public void cacheSettings() {
        SharedPreferences.Editor editor = RootAppBase.preferences().edit();
        editor.putBoolean("music", musicOn);
        editor.putBoolean("soundEffects", soundEffectsOn);
        editor.commit();
    }

    /**
     * Icon for the share of happy population. Example: with thresholds 0.8, 0.6, 0.4 and 0.2, a
     * ratio of 0.5 gives "happiness_neutral.png".
     */
    public static String happinessIconForRatio(float ratio) {
        AppGameConstants constants = GameContext.instance().appConstants;
        if (ratio >= constants.happinessVeryHappy) {
            return "happiness_very_happy.png";
        } else if (ratio >= constants.happinessHappy) {
            return "happiness_happy.png";
        } else if (ratio >= constants.happinessNeutral) {
            return "happiness_neutral.png";
        } else if (ratio >= constants.happinessSad) {
            return "happiness_sad.png";
        }
        return "happiness_very_sad.png";
    }

    /**
     * Value of a level schedule ({"level": value}) at the highest level not above level; 0 below
     * the first or without a schedule. Example: {"1":2,"10":3} gives 2 at level 9 and 3 at level 10.
     */
    public int maxForLevelScheduleKey(int level, StormHashMap schedule, String mapKey) {
        int value = 0;
        for (Integer scheduleLevel : scheduleLevels(schedule, mapKey)) {
            if (scheduleLevel > level) {
                break;
            }
            value = schedule.getInt(String.valueOf(scheduleLevel));
        }
        return value;
    }

    /**
     * The lowest level above level at which the schedule's value rises above its value at level,
     * or 0 when it never rises again.
     */
    public int nextLevelIncreaseScheduleKey(int level, StormHashMap schedule, String mapKey) {
        int current = maxForLevelScheduleKey(level, schedule, mapKey);
        for (Integer scheduleLevel : scheduleLevels(schedule, mapKey)) {
            if (scheduleLevel > level && schedule.getInt(String.valueOf(scheduleLevel)) > current) {
                return scheduleLevel;
            }
        }
        return 0;
    }

    // The levels of a schedule in ascending order, sorted once per map key.
    private List<Integer> scheduleLevels(StormHashMap schedule, String mapKey) {
        List<Integer> levels = scheduleLevels.get(mapKey);
        if (levels == null) {
            levels = new ArrayList<Integer>();
            if (schedule != null) {
                for (String key : schedule.keySet()) {
                    levels.add(Integer.valueOf(key));
                }
                Collections.sort(levels);
                scheduleLevels.put(mapKey, levels);
            }
        }
        return levels;
    }

    public int maxFactories() {
        return maxForLevelScheduleKey(getLevel(), GameContext.instance().factorySchedule, "factoryScheduleMap");
    }

    /**
     * The next level at which the factory limit rises, or -1 when it never rises again.
     */
    public int nextFactoryIncreaseLevel() {
        int nextLevel = nextLevelIncreaseScheduleKey(getLevel(), GameContext.instance().factorySchedule, "factoryScheduleMap");
        return nextLevel > 0 ? nextLevel : -1;
    }

    /**
     * Coins one gem buys at the player's level.
     */
    public int cashRedemptionBasisAtCurrentLevel() {
        return maxForLevelScheduleKey(getLevel(), GameContext.instance().cashRedemptionSchedule, "cashRedemptionScheduleMap");
    }

    public int foodRedemptionBasisAtCurrentLevel() {
        return maxForLevelScheduleKey(getLevel(), GameContext.instance().foodRedemptionSchedule, "foodRedemptionScheduleMap");
    }

    /**
     * Takes quantity of an item out of storage; a stack that runs out is removed.
     */
    public void unstoreItem(int itemId, int quantity) {
        Item item = Item.loadById(itemId);
        String key = String.valueOf(item == null ? itemId : item.getUnrotatedItemId());
        HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
        UserItem userItem = storedItems.get(key);
        if (userItem != null) {
            userItem.count -= quantity;
            if (userItem.count <= 0) {
                storedItems.remove(key);
            }
        }
    }

    /**
     * Adds mastery points to an item and, at the threshold of the next rank, reaches it and pays
     * its reward. Nothing is gained below minimumLevelForItemMastery, for items without mastery, or
     * past the last rank.
     */
    public GainMasteryResult gainMastery(int itemId, int points) {
        GameContext gc = GameContext.instance();
        GainMasteryResult result = new GainMasteryResult();
        result.itemId = itemId;
        Item item = Item.loadById(itemId);
        ArrayList<ItemMastery> masteries = gc.itemMastery == null ? null : gc.itemMastery.get(String.valueOf(itemId));
        if (item == null || !item.hasItemMastery() || masteries == null || getLevel() < gc.appConstants.minimumLevelForItemMastery) {
            return result;
        }
        String key = String.valueOf(itemId);
        UserItemMastery userMastery = gc.userItemMastery().get(key);
        if (userMastery == null) {
            userMastery = new UserItemMastery();
            userMastery.itemId = itemId;
            gc.userItemMastery().put(key, userMastery);
        }
        if (userMastery.masteryLevel >= masteries.size()) {
            return result;
        }
        userMastery.masteryProgress += points;
        result.success = true;
        ItemMastery next = masteries.get(userMastery.masteryLevel);
        if (userMastery.masteryProgress >= next.masteryThreshold) {
            userMastery.masteryLevel++;
            userMastery.masteryProgress = 0;
            cash += next.rewardCash;
            favorAmount += next.rewardFavorPoints;
            setExperience(experience + next.rewardExperience);
            if (next.rewardItemId > 0) {
                BoardManager.instance().storeItem(next.rewardItemId);
            }
            result.rankedUp = true;
        }
        return result;
    }

    /**
     * Counts one redeem of an ensemble toward its mastery. Returns the mastery reached, with its
     * reward paid, or null.
     */
    public EnsembleMastery gainMasteryForEnsemble(Ensemble ensemble, int points) {
        GameContext gc = GameContext.instance();
        if (gc.userEnsembleMastery == null) {
            gc.userEnsembleMastery = new HashMap<String, UserEnsembleMastery>();
        }
        String key = String.valueOf(ensemble.id);
        UserEnsembleMastery userMastery = gc.userEnsembleMastery.get(key);
        if (userMastery == null) {
            userMastery = new UserEnsembleMastery();
            userMastery.ensembleId = ensemble.id;
            gc.userEnsembleMastery.put(key, userMastery);
        }
        EnsembleMastery mastery = ensemble.getMasteryAtLevel(userMastery.masteryLevel);
        if (mastery == null) {
            return null;
        }
        userMastery.masteryProgress += points;
        if (userMastery.masteryProgress < mastery.masteryThreshold) {
            return null;
        }
        userMastery.masteryLevel++;
        userMastery.masteryProgress = 0;
        cash += mastery.rewardCash;
        favorAmount += mastery.rewardFP;
        setExperience(experience + mastery.rewardExperience);
        if (mastery.rewardItemId > 0) {
            BoardManager.instance().storeItem(mastery.rewardItemId);
        }
        return mastery;
    }
}
