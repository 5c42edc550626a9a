package com.belratix.app.controllers.helpers;

import com.belratix.creature.controllers.CreatureTutorialParser;

/**
 * The tutorial of this game: the creature game's steps as they are.
 */
public class TutorialParser extends CreatureTutorialParser
{
    private static TutorialParser instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static TutorialParser instance()
    {
        if (instance == null)
        {
            instance = new TutorialParser();
        }
        return instance;
    }
}
