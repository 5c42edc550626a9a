package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * The billboard the farm's drive stars draw a cell's images with.
 */
public class FarmBillboardPrimitive extends BillboardPrimitive {

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    /**
     * The offset the billboard's view placed it at. Views place billboards on the ground, so this
     * is the current offset without the height a bounce has given it.
     */
    public Vertex originalOffset() {
        return Vertex.make(offset.x, 0.0f, offset.z);
    }
}
