package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.model.GameContext;

import java.util.List;

/**
 * Karma levels (the social rating) from appConstants.karmaRatingSchedule, the karma needed for
 * each level in rising order: with [10, 50, 150], 0 karma is level 0, 60 is level 2 and 150 or
 * more is the top level 3.
 */
public class KarmaHelper
{
    private static List<Object> schedule()
    {
        return GameContext.instance().appConstants.karmaRatingSchedule;
    }

    private static int threshold(int level)
    {
        return ((Number)schedule().get(level)).intValue();
    }

    public static int getKarmaMaxLevel()
    {
        return schedule() == null ? 0 : schedule().size();
    }

    public static int getKarmaLevel(int karmaAmount)
    {
        int level = 0;
        while (level < getKarmaMaxLevel() && karmaAmount >= threshold(level)) {
            level++;
        }
        return level;
    }

    public static boolean isKarmaLevelAtMax(int karmaLevel)
    {
        return karmaLevel >= getKarmaMaxLevel();
    }

    /**
     * How far karmaAmount has come from its level's threshold to the next one, 0 to 1: with
     * [10, 50], 30 karma gives 0.5. 1 at the top level.
     */
    public static float getKarmaPercentToNextLevel(int karmaAmount)
    {
        int level = getKarmaLevel(karmaAmount);
        if (isKarmaLevelAtMax(level)) {
            return 1.0f;
        }
        int from = level == 0 ? 0 : threshold(level - 1);
        return (karmaAmount - from) / (float)(threshold(level) - from);
    }
}
