package com.belratix.creature.model;

import android.graphics.Point;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ProceduralLandDriveStar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserExpansion;

import java.util.List;

/**
 * The land that is built from the expansions: owned and unowned ground, the foliage over the
 * expansions not yet owned and the signs that invite the player to expand. Tapping a sign or the
 * ground of those expansions starts an expansion.
 */
public class ProceduralLand extends DriveModel {

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new ProceduralLandDriveStar(this);
    }

    public boolean tappedOnExpansionArrows(CGPoint screenPoint) {
        return tappedOn(screenPoint, landView().expansionArrowPrimitives);
    }

    /**
     * Whether the ground under the finger lies in an expansion the foliage stands on (one not yet
     * owned, or still being built); while the view hides the foliage, none.
     */
    public boolean tappedOnExpansionOverlay(CGPoint screenPoint) {
        List<BillboardPrimitive> foliage = landView().foliageOverlayPrimitives;
        if (foliage == null || foliage.isEmpty() || foliage.get(0).isHidden()) {
            return false;
        }
        Vertex point = DriveEngine.currentScene().worldPointFromScreenPoint(screenPoint);
        Vertex serverPoint = Vertex.make(point.x * 120.0f, 0, point.z * 120.0f);
        for (Object object : GameContext.instance().expansions.values()) {
            Expansion expansion = (Expansion)object;
            UserExpansion owned = Board.currentBoard().userExpansion(expansion.id);
            if (!expansion.isDisabled() && (owned == null || !owned.isComplete())
                    && BoardBase.rectContainsPoint(expansion.rect(), serverPoint)) {
                return true;
            }
        }
        return false;
    }

    private ProceduralLandDriveStar landView() {
        return (ProceduralLandDriveStar)associatedView();
    }

    /**
     * Hidden billboards (the view hides them while a citizen's details are shown) take no taps.
     */
    private boolean tappedOn(CGPoint screenPoint, List<BillboardPrimitive> billboards) {
        if (billboards == null) {
            return false;
        }
        // Screen points are scaled by the screen metrics before the camera ray is built, as for
        // the cells.
        float scale = ScreenMetrics.scale();
        Line ray = DriveEngine.currentScene().camera.getRay(new Point((int)(screenPoint.x * scale), (int)(screenPoint.y * scale)));
        Vertex hit = Vertex.make();
        for (BillboardPrimitive billboard : billboards) {
            if (!billboard.isHidden() && billboard.intersectsWithRay(ray, hit)) {
                return true;
            }
        }
        return false;
    }
}
