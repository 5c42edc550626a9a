package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * An achievement as the server defines it, keyed in GameContext.achievements by its type. Its
 * ranks are numbered from 1; unlockText and statusText are format strings taking an amount.
 */
public class Achievement extends ModelObject {
    public int type;
    public String name;
    public String statusText;
    public String unlockText;
    public ArrayList<AchievementRank> ranks;

    /**
     * Achievements are on when the server sent at least one.
     */
    public static boolean isEnabled() {
        GameContext gc = GameContext.instance();
        return gc != null && gc.achievements != null && !gc.achievements.isEmpty();
    }

    public static Achievement loadByType(int type) {
        GameContext gc = GameContext.instance();
        return gc.achievements == null ? null : gc.achievements.get(String.valueOf(type));
    }

    public int type() {
        return type;
    }

    /**
     * The rank with that number, or null past the last one.
     */
    public AchievementRank achievementRank(int rank) {
        if (ranks != null) {
            for (AchievementRank achievementRank : ranks) {
                if (achievementRank.rank == rank) {
                    return achievementRank;
                }
            }
        }
        return null;
    }

    public int maxRank() {
        int maxRank = 0;
        if (ranks != null) {
            for (AchievementRank achievementRank : ranks) {
                maxRank = Math.max(maxRank, achievementRank.rank);
            }
        }
        return maxRank;
    }
}
