package com.belratix.creature.model;

import com.belratix.dolphin.model.TutorialArrowModel;

/**
 * A tutorial arrow on the creature games' board.
 */
public class CreatureTutorialArrowModel extends TutorialArrowModel {

    public CreatureTutorialArrowModel(AnimationType animationType, int direction) {
        super(animationType, direction);
    }
}
