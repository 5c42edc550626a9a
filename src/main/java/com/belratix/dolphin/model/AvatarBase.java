package com.belratix.dolphin.model;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * A visitor walking on the board. It stands at x,z (world units) and walks its path one step per
 * act(), stepProgress being how far it is toward the next point.
 */
public class AvatarBase extends DriveModel {
    public enum AvatarState {
        Fresh,
        Walking,
        Leaving,
        WalkingOut,
        Out,
        Dead
    }

    /**
     * The points still ahead, the next one first.
     */
    public static class Path {
        public List<Vertex> points = new ArrayList<Vertex>();
    }

    public AvatarState state = AvatarState.Fresh;
    public int itemId;
    public float x;
    public float z;
    /**
     * 0 faces +z, 1 +x, 2 -z, 3 -x.
     */
    public int avatarOrientation;
    public String action;
    public boolean reachedDestination;
    public float stepProgress;
    public Path path = new Path();
    protected boolean hide;
    private Board associatedBoard;

    public Board associatedBoard() {
        return associatedBoard;
    }

    public void setAssociatedBoard(Board board) {
        associatedBoard = board;
    }

    /**
     * Gives the avatar one of the game's avatar types at random.
     */
    public void randomizeType() {
        List<Integer> types = GameController.instance().randomAvatarTypes;
        if (types != null && !types.isEmpty()) {
            itemId = types.get((int)(Math.random() * types.size()));
        }
    }

    public boolean walking() {
        return !reachedDestination;
    }

    public boolean isPromoter() {
        return false;
    }

    public boolean isTappable() {
        return false;
    }

    public void tapped() {
    }

    public boolean isHidden() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
        refreshView();
    }

    /**
     * Back to a fresh avatar standing still.
     */
    public void reset() {
        state = AvatarState.Fresh;
        path.points.clear();
        reachedDestination = true;
        stepProgress = 0.0f;
    }

    /**
     * Finds a path from src to dest; false, with the path left empty, when there is none.
     */
    public boolean setPath(Vertex src, Vertex dest, PathFinder pathFinder) {
        path.points.clear();
        if (pathFinder == null) {
            return false;
        }
        List<Vertex> points = pathFinder.findPath(src, dest);
        if (points == null || points.isEmpty()) {
            return false;
        }
        path.points.addAll(points);
        reachedDestination = false;
        return true;
    }

    /**
     * Takes one step toward the next point of the path, turning to face it. Returns false when
     * there is nowhere to go.
     */
    public boolean act() {
        if (reachedDestination || path.points.isEmpty()) {
            reachedDestination = true;
            return false;
        }
        Vertex next = path.points.get(0);
        float dx = next.x - x;
        float dz = next.z - z;
        if (Math.abs(dx) > Math.abs(dz)) {
            avatarOrientation = dx > 0 ? 1 : 3;
        } else {
            avatarOrientation = dz < 0 ? 2 : 0;
        }
        float distance = (float)Math.sqrt(dx * dx + dz * dz);
        float step = GameContext.instance().appConstants.avatarDistancePerAnimation();
        if (distance <= step) {
            x = next.x;
            z = next.z;
            path.points.remove(0);
            stepProgress = 0.0f;
            reachedDestination = path.points.isEmpty();
        } else {
            x += dx * step / distance;
            z += dz * step / distance;
            stepProgress += step / distance;
        }
        refreshView();
        return true;
    }

    /**
     * Avatars that come in through a door open it; plain ones have none.
     */
    public void openDoorToEnter(boolean opening) {
    }

    /**
     * Key of the textures the view shows for what the avatar is doing.
     */
    public String texturesActionKeyForCurrentState() {
        return reachedDestination ? "idle" : "walk";
    }
}
