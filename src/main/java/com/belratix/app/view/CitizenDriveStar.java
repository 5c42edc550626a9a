package com.belratix.app.view;

import com.belratix.creature.view.CreatureCitizenDriveStar;
import com.belratix.dolphin.drive.DriveModel;

/**
 * The view of this game's citizens, the dragons, as the creature game draws them.
 */
public class CitizenDriveStar extends CreatureCitizenDriveStar {

    public CitizenDriveStar(DriveModel model) {
        super(model);
    }
}
