/*
 * Builds a 5 by 3 walk map, blocks cells, and checks the path shape and the empty and null results
 * of findPath.
 */
package com.belratix.dolphin.drive;

import static org.junit.Assert.*;

import com.belratix.dolphin.drive.geometry.Vertex;

import org.junit.Test;

import java.util.List;

/** The board's walkers, such as the promoter avatar: shortest paths over walkable cells. */
public class PathFinderTest {
    @Test
    public void pathsGoRoundBlockedCellsAndNotToThem() {
        // 5 by 3, a wall at x = 2 with a gap at z = 2
        PathFinder finder = new PathFinder();
        finder.createMap(5, 3);
        finder.setMap(2, 0, true);
        finder.setMap(2, 1, true);

        // The steps are checked from (0,0,0), so the start (0.7, 0.2) counts as cell (0,0); round
        // the wall this is 8 one-cell steps: (1,0) (1,1) (1,2) (2,2) (3,2) (3,1) (3,0) (4,0),
        // start excluded, goal included.
        List<Vertex> path = finder.findPath(Vertex.make(0.7f, 0, 0.2f), Vertex.make(4, 0, 0));
        assertEquals(8, path.size());
        Vertex at = Vertex.make(0, 0, 0);
        for (Vertex step : path) {
            assertEquals(1, Math.abs(step.x - at.x) + Math.abs(step.z - at.z), 0);
            assertFalse(step.toString(), step.x == 2 && step.z < 2);
            at = step;
        }
        assertTrue(at.equals(Vertex.make(4, 0, 0)));

        // (3.5, 1.5) falls in the start cell (3,1), so there is nowhere to go.
        assertTrue(finder.findPath(Vertex.make(3, 0, 1), Vertex.make(3.5f, 0, 1.5f)).isEmpty());
        // A blocked goal gives null, not a path ending beside it.
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(2, 0, 1)));
        // x = 5 lies outside the 5-wide map.
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(5, 0, 0)));
        finder.setMap(2, 2, true);
        // With the gap closed the two sides are cut apart.
        assertNull(finder.findPath(Vertex.make(0, 0, 0), Vertex.make(4, 0, 0)));
    }
}
