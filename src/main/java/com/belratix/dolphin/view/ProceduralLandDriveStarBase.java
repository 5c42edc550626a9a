package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;

import java.util.ArrayList;

/**
 * Drive star of the land built from the expansions. The subclass adds the scenery once, at the
 * first refresh: the props into propPrimitives and the signs that invite the player to expand
 * into expansionArrowPrimitives. Both are released with the star.
 */
abstract public class ProceduralLandDriveStarBase extends SelfRefreshDriveStar {
    protected ArrayList<BillboardPrimitive> propPrimitives = new ArrayList<BillboardPrimitive>();
    public ArrayList<BillboardPrimitive> expansionArrowPrimitives = new ArrayList<BillboardPrimitive>();
    private boolean scenicPrimitivesAdded;

    protected ProceduralLandDriveStarBase(DriveModel model) {
        super(model);
    }

    abstract public void addScenicPrimitives();

    public void refresh() {
        if (!scenicPrimitivesAdded) {
            scenicPrimitivesAdded = true;
            addScenicPrimitives();
        }
        super.refresh();
    }

    public void dealloc() {
        for (BillboardPrimitive billboard : propPrimitives) {
            billboard.ownerRelease();
            billboard.dealloc();
        }
        propPrimitives.clear();
        for (BillboardPrimitive billboard : expansionArrowPrimitives) {
            billboard.ownerRelease();
            billboard.dealloc();
        }
        expansionArrowPrimitives.clear();
        super.dealloc();
    }
}
