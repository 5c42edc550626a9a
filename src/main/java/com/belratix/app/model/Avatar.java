package com.belratix.app.model;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

/**
 * A visitor of this game's boards. Besides the walkers of the base game, a visitor comes to look
 * at an attraction a neighbour has helped (a watered habitat).
 */
public class Avatar extends AvatarBase {

    /**
     * Puts a visitor of a random type beside the attraction at cell, at one of part places spread
     * evenly around it one unit beyond its footprint, facing it, and shows it there.
     */
    public void spawnAroundAttraction(Cell cell, int part) {
        Vertex center = cell.getCenter();
        Item item = cell.getItem();
        float radius = Math.max(item.width, item.height) / 240.0f + 1.0f;
        double angle = 2 * Math.PI * (int)(Math.random() * part) / part;
        x = center.x + (float)(radius * Math.cos(angle));
        z = center.z + (float)(radius * Math.sin(angle));
        // Facing the attraction, as act() turns a walker to the next point: 0 is +z, 1 +x, 2 -z,
        // 3 -x.
        float dx = center.x - x;
        float dz = center.z - z;
        if (Math.abs(dx) > Math.abs(dz)) {
            avatarOrientation = dx > 0 ? 1 : 3;
        } else {
            avatarOrientation = dz < 0 ? 2 : 0;
        }
        setAssociatedBoard(Board.currentBoard());
        randomizeType();
        reachedDestination = true;
        setHide(false);
    }
}
