package com.belratix.app.model;

import static org.junit.Assert.*;

import com.belratix.app.view.CitizenDriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.motionLib.MotionBillboardPrimitive;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The dragons of the board: a dragon walks its habitat's path, played by its motion
 * (world.json: Fire Dragon walks "a3", pace 2, in fire_dragon_1walk.json of 12 play frames at 24 per second).
 */
@RunWith(RobolectricTestRunner.class)
public class CitizenWalkTest {
    @Test
    public void aDragonWalksItsPathAndBackAsItsMotionPlays() throws Exception {
        GameHost.start();
        final Citizen ember = Board.currentBoard().citizens.get("1");
        Cell habitat = Board.currentBoard().getCell(Vertex.make(1, 0, 1));
        assertSame(habitat, ember.cell);
        assertEquals("a3", ember.animation);
        final MotionBillboardPrimitive motion = ((CitizenDriveStar) ember.associatedView()).motionBillboard();

        // At the end of its path it walks the same path back.
        final List<Vertex> path = ember.path;
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GameHost.frames(1);
                return ember.path != path;
            }
        });
        assertEquals(path.size(), ember.path.size());
        for (int i = 0; i < path.size(); i++) {
            assertTrue(path.get(path.size() - 1 - i).equals(ember.path.get(i)));
        }
        assertTrue(ember.position.equals(ember.path.get(0)));

        // The motion plays at its frame rate, and the dragon walks pace units per play of it, on
        // its habitat.
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GameHost.frames(1);
                float walked = 0;
                for (int i = 1; i < ember.currentPathIndex; i++) {
                    walked += ember.path.get(i - 1).distance(ember.path.get(i));
                }
                walked += ember.path.get(Math.max(0, ember.currentPathIndex - 1)).distance(ember.position);
                float plays = motion.curPlay + motion.curFrame / (motion.duration * motion.fps);
                assertEquals(2 * plays, walked, 0.01);
                Vertex drawnAt = motion.billboardCenter();
                assertEquals(1 + ember.position.x, drawnAt.x, 1e-4);
                assertEquals(1 + ember.position.z, drawnAt.z, 1e-4);
                return motion.curPlay >= 1;
            }
        });
        assertEquals(24, motion.fps, 0);
        assertEquals(0.5, motion.duration, 1e-6);
    }
}
