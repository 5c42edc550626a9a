package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds walking paths over the board's cells. The board marks each cell of an x by z map as
 * blocked or walkable (roads and doors are walkable); a path steps between edge-adjacent
 * walkable cells.
 */
public class PathFinder {
    private static final int[][] kSteps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };

    private int xDim;
    private int zDim;
    private boolean[] blocked;

    /**
     * Makes an x_dim by z_dim map with every cell walkable.
     */
    public void createMap(int x_dim, int z_dim) {
        xDim = x_dim;
        zDim = z_dim;
        blocked = new boolean[x_dim * z_dim];
    }

    public void setMap(int x, int z, boolean isBlocked) {
        blocked[z * xDim + x] = isBlocked;
    }

    private boolean isWalkable(int x, int z) {
        return x >= 0 && z >= 0 && x < xDim && z < zDim && !blocked[z * xDim + x];
    }

    /**
     * A shortest path from the cell under from to the cell under to (coordinates are floored to
     * cells), as the cell points (x, 0, z) of each step after the start, ending with the
     * destination. The start cell itself need not be walkable. Returns an empty list when
     * both are the same cell, and null when the destination is off the map, blocked or out of
     * reach. Example: on an open 3 by 1 map, (0,0) to (2,0) gives (1,0,0), (2,0,0).
     */
    public ArrayList<Vertex> findPath(Vertex from, Vertex to) {
        int startX = (int) Math.floor(from.x);
        int startZ = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x);
        int endZ = (int) Math.floor(to.z);
        if (!isWalkable(endX, endZ)) {
            return null;
        }
        ArrayList<Vertex> path = new ArrayList<Vertex>();
        if (startX == endX && startZ == endZ) {
            return path;
        }
        if (startX < 0 || startZ < 0 || startX >= xDim || startZ >= zDim) {
            return null;
        }
        // Breadth-first search from the start: every step costs the same, so the first time the
        // destination is reached is along a shortest path.
        int[] cameFrom = new int[xDim * zDim];
        Arrays.fill(cameFrom, -1);
        int start = startZ * xDim + startX;
        int end = endZ * xDim + endX;
        cameFrom[start] = start;
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(start);
        while (!queue.isEmpty() && cameFrom[end] < 0) {
            int cell = queue.poll();
            for (int[] step : kSteps) {
                int x = cell % xDim + step[0];
                int z = cell / xDim + step[1];
                if (isWalkable(x, z) && cameFrom[z * xDim + x] < 0) {
                    cameFrom[z * xDim + x] = cell;
                    queue.add(z * xDim + x);
                }
            }
        }
        if (cameFrom[end] < 0) {
            return null;
        }
        for (int cell = end; cell != start; cell = cameFrom[cell]) {
            path.add(0, Vertex.make(cell % xDim, 0.0f, cell / xDim));
        }
        return path;
    }
}
