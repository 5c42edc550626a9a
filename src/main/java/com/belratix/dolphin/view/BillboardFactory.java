package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/**
 * Makes billboards for drive stars of the shared game; they are the game's farm billboards.
 */
public class BillboardFactory {

    public static BillboardPrimitive newBillboardWithOwner(DriveStar owner) {
        return new FarmBillboardPrimitive(owner);
    }
}
