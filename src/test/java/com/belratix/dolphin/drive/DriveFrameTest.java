package com.belratix.dolphin.drive;

import static org.junit.Assert.*;

import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.google.android.gles_jni.StandInGL;
import com.misavik.dragon28.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/** The board at the start: frames drawn through the scene, cells and particles included. */
@RunWith(RobolectricTestRunner.class)
public class DriveFrameTest {
    /**
     * Centres of the quads drawn in the last frame (triangle strips of 4), and the particles drawn
     * (triangles in arrays of 9 floats a vertex, as particles draw theirs).
     */
    private final List<Vertex> quads = new ArrayList<Vertex>();
    private int particles;

    /** A frame through the scene itself, which lets its errors through, then the game loop runs. */
    private void frame() throws Exception {
        quads.clear();
        particles = 0;
        DriveEngine.currentScene.setupNextFrame(0.05);
        DriveEngine.currentScene.drawFrame(0.05);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static Vertex mid(Vertex a, Vertex b) {
        return Vertex.make((a.x + b.x) / 2, (a.y + b.y) / 2, (a.z + b.z) / 2);
    }

    private boolean drawn(Quad quad) {
        for (Vertex center : quads) {
            if (center.distance(mid(quad.vertex[0], quad.vertex[2])) < 1e-4) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void framesDrawTheCellsInViewAndParticlesOverTime() throws Exception {
        GameHost.start();
        final GL11 standIn = StandInGL.create();
        GLWrapper.initGLState((GL11) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
                new InvocationHandler() {
                    private FloatBuffer vertices;
                    private int stride;

                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        if (method.getName().equals("glVertexPointer") && args[3] instanceof FloatBuffer) {
                            vertices = (FloatBuffer) args[3];
                            stride = (Integer) args[2];
                        } else if (method.getName().equals("glDrawArrays") && (Integer) args[0] == GL10.GL_TRIANGLE_STRIP && (Integer) args[2] == 4 && (Integer) args[1] == 0) {
                            // the strip's first and last corners are opposite
                            quads.add(mid(Vertex.make(vertices.get(0), vertices.get(1), vertices.get(2)),
                                    Vertex.make(vertices.get(9), vertices.get(10), vertices.get(11))));
                        } else if (method.getName().equals("glDrawArrays") && (Integer) args[0] == GL10.GL_TRIANGLES && stride == 36) {
                            particles += (Integer) args[2] / 6;
                        }
                        return method.invoke(standIn, args);
                    }
                }));

        // Once the camera is still, every cell whose middle is on screen is drawn where its
        // billboard stands.
        final DriveScene scene = DriveEngine.currentScene;
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                frame();
                return !scene.isSceneDirty();
            }
        });
        int onScreen = 0;
        for (Cell cell : Board.currentBoard().getCells()) {
            CGPoint p = scene.screenCoordinatesForVertex(cell.getCenter());
            if (p.x >= 0 && p.x < GameHost.WIDTH && p.y >= 0 && p.y < GameHost.HEIGHT) {
                onScreen++;
                for (BillboardPrimitive billboard : cell.associatedView().billboardList()) {
                    assertTrue(cell.toString(), drawn(billboard.getQuad()));
                }
            }
        }
        assertTrue(onScreen >= 5);

        // The wisps over the land (world.json's high-end device; wisps.sch: 20 a second, 8 at most
        // at once, each living a second) are born over time, up to their limit.
        final int[] most = { 0 };
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                frame();
                most[0] = Math.max(most[0], particles);
                return particles == 8;
            }
        });
        for (int i = 0; i < 20; i++) {
            frame();
            most[0] = Math.max(most[0], particles);
        }
        assertEquals(8, most[0]);
    }
}
