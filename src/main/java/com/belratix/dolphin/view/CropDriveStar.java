package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;

/**
 * Drive star of a crop. It shows what a building shows (the growth stage for the cell's frame,
 * the ready or withered status, the water drop) and, under the plant, the plowed ground it grows
 * on.
 */
public class CropDriveStar extends BuildingDriveStar {
    private static final int PLOWED_ITEM_ID = 2;

    private FarmBillboardPrimitive groundBillboard;

    public CropDriveStar(DriveModel model) {
        super(model);
        StormHashMap plowedView = Item.loadById(PLOWED_ITEM_ID).itemView;
        groundBillboard = new FarmBillboardPrimitive(this);
        groundBillboard.setupWithView(plowedView, true);
        groundBillboard.setTextureFile(plowedView.getArray("textures").get(0).toString());
        groundBillboard.setLayer(BillboardPrimitive.GROUND_LAYER);
    }

    public void dealloc() {
        if (groundBillboard != null) {
            groundBillboard.ownerRelease();
            groundBillboard.dealloc();
            groundBillboard = null;
        }
        super.dealloc();
    }

    public int billboardList(BillboardPrimitive[] list) {
        int count = super.billboardList(list);
        if (groundBillboard != null && !groundBillboard.isHidden()) {
            list[count++] = groundBillboard;
        }
        return count;
    }
}
