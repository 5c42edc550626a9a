package com.belratix.app.view;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.ParticleDecorator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Drive star of the Land: the backdrop pieces listed in driveStarData "backgroundScene" (texture,
 * width, height, offsetX, offsetZ and their tile position x, z) and, on every door of the board,
 * the path visitors come in by (driveStarData "doorPath"). Both lie on the ground layer. Effects
 * that belong to no cell play on its particle decorator.
 */
public class BackgroundSceneDriveStar extends DriveStar {
    private final ArrayList<BillboardPrimitive> sceneBillboards = new ArrayList<BillboardPrimitive>();
    private ParticleDecorator particleDecorator;

    public BackgroundSceneDriveStar(DriveModel model) {
        super(model);
    }

    public void dealloc() {
        clearScene();
        if (particleDecorator != null) {
            particleDecorator.ownerRelease();
            particleDecorator.dealloc();
            particleDecorator = null;
        }
        super.dealloc();
    }

    public ParticleDecorator particleDecorator() {
        if (particleDecorator == null) {
            particleDecorator = new ParticleDecorator(this);
            particleDecorator.layer = BillboardPrimitive.ITEM_LAYER;
        }
        return particleDecorator;
    }

    /**
     * Builds the scene again: the land is refreshed when a door is placed, moved or stored.
     */
    public void refresh() {
        clearScene();
        StormHashMap driveStarData = GameContext.instance().driveStarData;
        for (Object piece : driveStarData.getArray("backgroundScene", Collections.EMPTY_LIST)) {
            StormHashMap view = (StormHashMap)piece;
            addSceneBillboard(view, 0).setPosition(view.getFloat("x"), 0.0f, view.getFloat("z"));
        }
        StormHashMap doorPath = driveStarData.getDictionary("doorPath");
        if (doorPath != null) {
            for (Cell cell : Board.currentBoard().getCells()) {
                if (cell.getItem().isDoor()) {
                    addSceneBillboard(doorPath, 1).setPosition(cell.x / 120.0f, 0.0f, cell.z / 120.0f);
                }
            }
        }
        super.refresh();
    }

    private BillboardPrimitive addSceneBillboard(StormHashMap view, int priority) {
        BillboardPrimitive billboard = new FarmBillboardPrimitive(this);
        billboard.setupWithView(view);
        billboard.setLayer(BillboardPrimitive.GROUND_LAYER);
        billboard.priority = priority;
        sceneBillboards.add(billboard);
        return billboard;
    }

    private void clearScene() {
        for (BillboardPrimitive billboard : sceneBillboards) {
            billboard.ownerRelease();
            billboard.dealloc();
        }
        sceneBillboards.clear();
    }
}
