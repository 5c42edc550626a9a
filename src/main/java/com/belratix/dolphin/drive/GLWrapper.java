package com.belratix.dolphin.drive;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Static access to the GL of the current context, the size of the GL view, and the draw calls
 * for interleaved vertex data.
 */
public class GLWrapper {
    /** Null until the renderer's surface is created. */
    public static MatrixTrackingGL gl;
    /** True on OpenGL ES 1.0, which has neither glGetFloatv nor buffer objects. */
    public static boolean isOpenGL10;
    /** View pixels per screen point; touches already arrive in pixels. */
    public static float scale = 1.0f;

    /** Interleaved vertices are x, y, z, u, v, r, g, b, a: nine floats, 36 bytes. */
    private static final int kStride = 9 * 4;

    // Until the view is measured, the smallest supported screen (480x320) is assumed.
    private static int viewWidth = 480;
    private static int viewHeight = 320;

    /**
     * Takes the GL of a new surface; runs on the GL thread.
     */
    public static void initGLState(GL11 gl11) {
        gl = new MatrixTrackingGL(gl11);
        String version = gl11.glGetString(GL10.GL_VERSION);
        // "OpenGL ES-CM 1.0" (common) or "OpenGL ES-CL 1.0" (common lite).
        isOpenGL10 = version == null || version.matches("OpenGL ES-C[ML] 1\\.0.*");
        ResetClearColor();
    }

    public static void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static int largestDimension() {
        return Math.max(viewWidth, viewHeight);
    }

    public static void ResetClearColor() {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Draws interleaved vertices with their own colours from a client-side buffer, whose position
     * is left at 0.
     */
    public static void glDrawArraysWithVertexArray(FloatBuffer vertices, int mode, int first, int count) {
        setPointers(vertices, true);
        gl.glDrawArrays(mode, first, count);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        vertices.position(0);
    }

    /**
     * Draws interleaved vertices from a buffer object. With useColors false the vertex colours are
     * skipped and the current colour applies.
     */
    public static void glDrawArraysWithVbo(VertexBufferObj vbo, int mode, int first, int count, boolean useColors) {
        if (vbo.bufferId == 0) {
            setPointers(vbo.data, useColors);
        } else {
            gl.glBindBuffer(vbo.target, vbo.bufferId);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL10.GL_FLOAT, kStride, 0);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStride, 3 * 4);
            if (useColors) {
                gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
                gl.glColorPointer(4, GL10.GL_FLOAT, kStride, 5 * 4);
            }
        }
        gl.glDrawArrays(mode, first, count);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        if (vbo.bufferId != 0) {
            gl.glBindBuffer(vbo.target, 0);
        }
        vbo.data.position(0);
    }

    private static void setPointers(FloatBuffer vertices, boolean useColors) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        vertices.position(0);
        gl.glVertexPointer(3, GL10.GL_FLOAT, kStride, vertices);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertices.position(3);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, kStride, vertices);
        if (useColors) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            vertices.position(5);
            gl.glColorPointer(4, GL10.GL_FLOAT, kStride, vertices);
        }
    }
}
