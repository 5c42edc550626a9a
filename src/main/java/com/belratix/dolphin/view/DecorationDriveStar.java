package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

import java.util.List;

/**
 * Drive star of an item that only shows its image: a decoration, a road or a river. The image is
 * the item's texture for the cell's frame; for roads and rivers that is the one that joins their
 * neighbours.
 */
public class DecorationDriveStar extends FarmDriveStar {

    public DecorationDriveStar(DriveModel model) {
        super(model);
    }

    public void refresh() {
        updateBillboard();
        super.refresh();
    }

    /**
     * Loads a texture only when the frame changes. A frame past the end of the item's textures
     * shows the last one.
     */
    protected void updateBillboard() {
        int frameId = cell().frameId();
        if (shouldUpdateBillboard() && frameId != showingFrameId) {
            showingFrameId = frameId;
            List<?> textures = itemView().getArray("textures");
            billboard().setupWithView(itemView(), true);
            billboard().setTextureFile(textures.get(Math.min(frameId, textures.size() - 1)).toString());
        }
    }
}
