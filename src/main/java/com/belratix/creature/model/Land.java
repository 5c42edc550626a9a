package com.belratix.creature.model;

import com.belratix.app.view.BackgroundSceneDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The scenery around the board: the ground, the doors' paths and the backdrop, drawn by a
 * BackgroundSceneDriveStar. Effects that belong to no cell, such as a cleared foliage, are shown
 * on it.
 */
public class Land extends DriveModel {

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new BackgroundSceneDriveStar(this);
    }

    /**
     * Plays the particle effect at pt after delay, as cells show theirs.
     */
    public void showEventParticle(String particleName, Vertex pt, int delay) {
        DriveStar view = associatedView();
        if (view instanceof BackgroundSceneDriveStar) {
            ((BackgroundSceneDriveStar)view).particleDecorator().showEventParticle(particleName, pt, delay);
        }
    }
}
