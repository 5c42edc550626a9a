package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * An arrow the tutorial puts on the board, pointing in direction (0 down, 1 left, 2 up, 3 right)
 * at position and animated as animationType says.
 */
public class TutorialArrowModel extends DriveModel {
    public enum AnimationType {
        NO_ANIMATION,
        BOUNCE_ANIMATION
    }

    public AnimationType animationType;
    public int direction;
    public Vertex position = Vertex.make();
    public boolean hidden = true;

    public TutorialArrowModel(AnimationType animationType, int direction) {
        this.animationType = animationType;
        this.direction = direction;
    }

    public void setPosition(Vertex position) {
        this.position.set(position);
        refreshView();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        refreshView();
    }
}
