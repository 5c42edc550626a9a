package com.belratix.dolphin.drive;

import static org.junit.Assert.*;

import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every job that starts with a tap on the board: the camera's screen/world conversions and picking. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private static Cell cellAt(float x, float z) {
        return Board.currentBoard().getCell(Vertex.make(x, 0, z));
    }

    @Test
    public void screenAndGroundPointsMapBothWaysAndPickTheItemDrawnThere() throws Exception {
        GameHost.start();
        DriveScene scene = DriveEngine.currentScene;
        for (Cell cell : Board.currentBoard().getCells()) {
            Vertex center = cell.getCenter();
            Vertex back = scene.worldPointFromScreenPoint(scene.screenCoordinatesForVertex(center), 0, 0, 0);
            assertEquals(cell.toString(), center.x, back.x, 0.05);
            assertEquals(cell.toString(), center.z, back.z, 0.05);
        }
        // The camera looks at its target from above: its target is drawn mid-screen, and up is up.
        Vertex target = scene.camera.target;
        CGPoint middle = scene.screenCoordinatesForVertex(target);
        CGPoint above = scene.screenCoordinatesForVertex(Vertex.make(target.x, 1, target.z));
        assertEquals(GameHost.WIDTH / 2, middle.x, 1);
        assertEquals(GameHost.HEIGHT / 2, middle.y, 1);
        assertEquals(middle.x, above.x, 1);
        assertTrue(above.y < middle.y - 10);
        // Taps snap to half cells, flooring.
        Vertex snapped = scene.worldPointFromScreenPoint(scene.screenCoordinatesForVertex(Vertex.make(6.4f, 0, 5.9f)));
        assertEquals(6.0f, snapped.x, 0);
        assertEquals(5.5f, snapped.z, 0);

        // Picking: the item drawn at a screen point, the frontmost one where several overlap.
        Cell plantHabitat = cellAt(5, 1);
        Cell farm = cellAt(8, 5);
        assertSame(plantHabitat, BoardManager.selectAtScreenPoint(scene.screenCoordinatesForVertex(plantHabitat.getCenter())));
        assertSame(farm, BoardManager.selectAtScreenPoint(scene.screenCoordinatesForVertex(farm.getCenter())));
        // The temple stands in front of the roost's middle, so a tap there gets the temple.
        Cell roost = cellAt(1, 5);
        CGPoint roostMiddle = scene.screenCoordinatesForVertex(roost.getCenter());
        assertSame(roost, Board.currentBoard().getCell(scene.worldPointFromScreenPoint(roostMiddle)));
        assertSame(cellAt(1, 8), BoardManager.selectAtScreenPoint(roostMiddle));
        // Bare ground picks nothing.
        assertNull(BoardManager.selectAtScreenPoint(scene.screenCoordinatesForVertex(Vertex.make(4.5f, 0, 6.5f))));
    }
}
