package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.motionLib.MotionSystem;
import com.belratix.dolphin.view.CitizenDriveStarBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A creature living on the board. Its position is relative to its cell (world units); it plays
 * animations through its view, and walks its path during an animation whose timing has a
 * "pace" (world units per animation cycle). When an animation ends, or the path does, the
 * delegate is told.
 */
public abstract class CitizenBase extends DriveModel {
    public int citizenId;
    public int itemId;
    public String animation;
    public Cell cell;
    public CitizenManagerBase delegate;

    public List<Vertex> path = new ArrayList<Vertex>();
    /**
     * Index in path of the point being walked to; -1 when not walking.
     */
    public int currentPathIndex = -1;
    public Vertex position = Vertex.make();
    /**
     * Where the current path segment started.
     */
    public Vertex lastPosition = Vertex.make();
    public int orientation;
    public int priority;
    public float scale = 1.0f;

    private float lastCycle;

    public CitizenBase() {
    }

    /**
     * Fields are taken from the server's citizen data by name.
     */
    public CitizenBase(StormHashMap dictionary) {
        new ModelObjectManager().setTypedJSONObject(dictionary, this);
    }

    public abstract String animationBaseName();

    public abstract StormHashMap animationTiming(String animation);

    public Item item() {
        return Item.loadById(itemId);
    }

    public boolean isTappable() {
        return false;
    }

    /**
     * Position on the board: the cell's point plus the position in the cell.
     */
    public Vertex worldPosition() {
        Vertex world = Vertex.make(position);
        if (cell != null) {
            world = cell.getPoint().add(position);
        }
        return world;
    }

    /**
     * Position in its cell: the view places the citizen at its cell's point plus this.
     */
    public Vertex position() {
        return position;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        DriveStar view = associatedView();
        if (view instanceof CitizenDriveStarBase) {
            ((CitizenDriveStarBase)view).updateOrientation();
        }
    }

    /**
     * Whether the motion file of the animation is at hand to be played.
     */
    public boolean preloadAnimation(String animationName) {
        StormHashMap timing = animationTiming(animationName);
        String file = timing == null ? null : timing.getString("file");
        return file != null && MotionSystem.instance.compositionFromFile(animationBaseName() + file + ".json", animationBaseName()) != null;
    }

    /**
     * Plays the animation count times in place (0 for ever).
     */
    public void act(String animationName, int count) {
        animation = animationName;
        currentPathIndex = -1;
        startAnimation(count);
    }

    /**
     * Walks from where the citizen stands through every point of newPath, playing the animation
     * until the last point is reached.
     */
    public void moveOnPath(List<Vertex> newPath, String animationName) {
        path = newPath;
        animation = animationName;
        lastPosition.set(position);
        currentPathIndex = path.isEmpty() ? -1 : 0;
        startAnimation(0);
    }

    private void startAnimation(int count) {
        lastCycle = 0;
        DriveStar view = associatedView();
        if (view instanceof CitizenDriveStarBase) {
            ((CitizenDriveStarBase)view).startAnimation(animationTiming(animation), animationBaseName(), count);
        }
    }

    /**
     * The view reports the animation's progress in cycles since it started; a walking citizen
     * moves pace world units per cycle.
     */
    public void animationUpdated(float cycle) {
        float cycles = cycle - lastCycle;
        lastCycle = cycle;
        if (currentPathIndex < 0 || currentPathIndex >= path.size() || cycles <= 0) {
            return;
        }
        StormHashMap timing = animationTiming(animation);
        float distance = (timing == null ? 0 : timing.getFloat("pace")) * cycles;
        while (distance > 0 && currentPathIndex < path.size()) {
            Vertex target = path.get(currentPathIndex);
            float left = position.distance(target);
            if (left <= distance) {
                distance -= left;
                position.set(target);
                lastPosition.set(target);
                currentPathIndex++;
            } else {
                Vertex step = target.subtract(position);
                step.setLength(distance);
                position.set(position.add(step));
                distance = 0;
            }
        }
        refreshView();
        if (currentPathIndex >= path.size()) {
            currentPathIndex = -1;
            // The delegate's didEndMoving goes on to choose the next animation.
            if (delegate != null) {
                delegate.didEndMoving((Citizen)this);
            }
        }
    }

    /**
     * The animation played its count; the delegate chooses the next one.
     */
    public void animationStopped() {
        if (delegate != null) {
            delegate.didEndActing((Citizen)this);
        }
    }
}
