package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * The view of a DriveModel in the scene: it owns the primitives that draw the model, at a
 * position in world (tile) units. Subclasses create their primitives with this as the owner and
 * list the visible billboards in billboardList.
 */
public class DriveStar {
    /** Room for the billboards of one star; subclasses list a few each. */
    private static final int kMaxBillboards = 64;

    public DriveModel model;
    protected final Vertex position = Vertex.make();

    public DriveStar(DriveModel model) {
        this.model = model;
    }

    public DriveModel getModel() {
        return model;
    }

    /**
     * The point the primitives are placed relative to. Subclasses that follow a moving model
     * override it.
     */
    public Vertex position() {
        return position;
    }

    public Vertex getPosition() {
        return position();
    }

    public void setPosition(Vertex newPosition) {
        position.set(newPosition);
        DriveEngine.currentScene.dirtyScene();
    }

    /**
     * Brings the primitives up to date with the model. Subclasses do that work and then call
     * this, which asks for a redraw.
     */
    public void refresh() {
        DriveEngine.currentScene.dirtyScene();
    }

    /**
     * Hides the listed billboards; they stay owned and show again when set visible.
     */
    public void clear() {
        for (BillboardPrimitive billboard : billboardList()) {
            billboard.setHidden(true);
        }
    }

    public void dealloc() {
        model = null;
    }

    /**
     * How far the model's current job has come, from 0 to 1, for progress bars. Nothing is in
     * progress here, so 1.
     */
    public float progress() {
        return 1.0f;
    }

    /**
     * Writes the visible billboards into list from index 0 and returns how many. Subclasses call
     * this first and append theirs after the returned count. The star itself has none.
     */
    public int billboardList(BillboardPrimitive[] list) {
        return 0;
    }

    public BillboardPrimitive[] billboardList() {
        BillboardPrimitive[] buffer = new BillboardPrimitive[kMaxBillboards];
        int count = billboardList(buffer);
        BillboardPrimitive[] result = new BillboardPrimitive[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

    /**
     * Moves the visible billboards to another render layer until it is set back to
     * BillboardPrimitive.ZERO_LAYER.
     */
    public void setOverrideLayer(int overrideLayer) {
        for (BillboardPrimitive billboard : billboardList()) {
            billboard.overrideLayer = overrideLayer;
        }
        DriveEngine.currentScene.dirtyBillboardSort();
    }

    /**
     * Adds every visible billboard that the ray hits to hits.
     */
    public void intersectsWithRay(Line ray, List<BillboardPrimitive> hits) {
        Vertex point = Vertex.make();
        for (BillboardPrimitive billboard : billboardList()) {
            if (billboard.intersectsWithRay(ray, point)) {
                hits.add(billboard);
            }
        }
    }

    /**
     * True when the ray hits a visible billboard; intersectionPoint gets the first hit found.
     */
    public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
        for (BillboardPrimitive billboard : billboardList()) {
            if (billboard.intersectsWithRay(ray, intersectionPoint)) {
                return true;
            }
        }
        return false;
    }
}
