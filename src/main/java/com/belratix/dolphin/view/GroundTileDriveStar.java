package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;

/**
 * Drive star of a ground tile, plowed or harvested land: its image lies on the ground layer, under
 * every item.
 */
public class GroundTileDriveStar extends DecorationDriveStar {

    public GroundTileDriveStar(DriveModel model) {
        super(model);
    }

    public FarmBillboardPrimitive billboard() {
        if (billboard == null) {
            super.billboard().setLayer(BillboardPrimitive.GROUND_LAYER);
        }
        return billboard;
    }
}
