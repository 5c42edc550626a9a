package com.belratix.creature.model;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.TutorialArrowModel;

/**
 * A tutorial arrow on the creature games' board, whose bounce speed the server sets for arrows
 * pointing down and for those pointing left.
 */
public class CreatureTutorialArrowModel extends TutorialArrowModel {

    public CreatureTutorialArrowModel(AnimationType animationType, int direction) {
        super(animationType, direction);
    }

    /**
     * Speed of the bounce: arrows pointing down or up (directions 0 and 2) bounce at the down
     * speed, those pointing left or right at the left speed.
     */
    public float bounceAnimationSpeed() {
        AppConstants constants = GameContext.instance().appConstants;
        return direction % 2 == 0 ? constants.tutorialArrowDownBounceAnimationSpeed : constants.tutorialArrowLeftBounceAnimationSpeed;
    }
}
