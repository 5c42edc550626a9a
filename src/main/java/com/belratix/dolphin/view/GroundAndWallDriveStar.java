package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

/**
 * Drive star of an item that stands on the ground or hangs on a wall. A wall decoration faces out
 * of its wall: its image is drawn for the wall along x and mirrored for the wall along z.
 */
public class GroundAndWallDriveStar extends DecorationDriveStar {

    public GroundAndWallDriveStar(DriveModel model) {
        super(model);
    }

    /**
     * The rotation of a wall decoration where the cell is, as the selection handler gives it: 0 on
     * the wall along x (row z 0), 1 on the wall along z.
     */
    public int getItemOrientation() {
        return cell().z == 0 ? 0 : 1;
    }

    public void refresh() {
        super.refresh();
        if (cell().getItem().isWallDecoration()) {
            billboard().horizontalFlip = getItemOrientation() == 1;
        }
    }
}
