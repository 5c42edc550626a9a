/*
 * Mirrors the matrix calls the engine makes, so the current model-view and projection matrices can
 * be read without asking GL. Each method passes its call to the wrapped GL11 first. A matrix call
 * then applies the same change to the copy chosen by the last glMatrixMode. That copy is
 * model-view until a mode is set, as in GL. Every other method only forwards, so any matrix change
 * made outside the tracked calls leaves the copies stale.
 */
package com.belratix.dolphin.drive;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GL that the engine draws through (GLWrapper.gl): it passes each call on to the GL the
 * renderer was given and keeps its own copy of the model-view and projection matrices. OpenGL ES
 * 1.0 can't read matrices back (glGetFloatv is 1.1), so Matrix4x4.loadFrom reads these copies
 * there. Only the matrix calls the engine makes through this class are tracked.
 */
public class MatrixTrackingGL {
    /** A matrix kept in step with GL's, column-major like GL's. */
    public static class TrackedMatrix {
        /**
         * m is the tracked matrix, column-major like GL's; temp is scratch space for multiply, so
         * no multiply uses m as both its input and its output.
         */
        private final float[] m = new float[16];
        private final float[] temp = new float[16];

        /**
         * Starts as the identity, the matrix GL starts with, so the copies agree with GL before
         * any matrix call.
         */
        TrackedMatrix() {
            Matrix.setIdentityM(m, 0);
        }

        /**
         * Copies all 16 floats, so dest needs at least offset + 16 entries.
         */
        public void getMatrix(float[] dest, int offset) {
            System.arraycopy(m, 0, dest, offset, 16);
        }

        /**
         * Post-multiplies (m = m × other), the order GL uses for frustum and other matrix
         * products, so other acts on vertices first.
         */
        void multiply(float[] other) {
            Matrix.multiplyMM(temp, 0, m, 0, other, 0);
            System.arraycopy(temp, 0, m, 0, 16);
        }
    }

    public final TrackedMatrix mModelView = new TrackedMatrix();
    public final TrackedMatrix mProjection = new TrackedMatrix();

    private final GL11 gl;
    /**
     * Scratch matrix reused by every glFrustumf call instead of allocating a new one.
     */
    private final float[] frustum = new float[16];
    /** The matrix the matrix calls apply to; null for modes not tracked (GL_TEXTURE). */
    private TrackedMatrix current = mModelView;

    public MatrixTrackingGL(GL11 gl) {
        this.gl = gl;
    }

    public void glMatrixMode(int mode) {
        gl.glMatrixMode(mode);
        // Any other mode, such as GL_TEXTURE, sets current to null, so later matrix calls still
        // reach GL but change neither copy until model-view or projection is selected again.
        current = mode == GL10.GL_MODELVIEW ? mModelView : (mode == GL10.GL_PROJECTION ? mProjection : null);
    }

    public void glLoadIdentity() {
        gl.glLoadIdentity();
        if (current != null) {
            Matrix.setIdentityM(current.m, 0);
        }
    }

    public void glRotatef(float angle, float x, float y, float z) {
        gl.glRotatef(angle, x, y, z);
        if (current != null) {
            // rotateM post-multiplies a rotation of angle degrees about (x, y, z), the same
            // product glRotatef applies.
            Matrix.rotateM(current.m, 0, angle, x, y, z);
        }
    }

    public void glTranslatef(float x, float y, float z) {
        gl.glTranslatef(x, y, z);
        if (current != null) {
            // Post-multiplies like glTranslatef; from the identity, translating by (1, 2, 3) puts
            // 1, 2, 3 in m[12], m[13], m[14].
            Matrix.translateM(current.m, 0, x, y, z);
        }
    }

    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
        gl.glFrustumf(left, right, bottom, top, near, far);
        if (current != null) {
            try {
                // frustumM throws IllegalArgumentException for a degenerate frustum, such as near
                // equal to far.
                Matrix.frustumM(frustum, 0, left, right, bottom, top, near, far);
            } catch (IllegalArgumentException e) {
                // GL ignores such a frustum (GL_INVALID_VALUE), so the matrix stays as it was.
                return;
            }
            // After glLoadIdentity in projection mode, this leaves the copy equal to the frustum
            // matrix.
            current.multiply(frustum);
        }
    }

    /**
     * Only forwards to GL and never reads the tracked copies; the result needs a GL that supports
     * this query.
     */
    public void glGetFloatv(int pname, FloatBuffer params) {
        gl.glGetFloatv(pname, params);
    }

    public void glEnable(int cap) {
        gl.glEnable(cap);
    }

    public void glDisable(int cap) {
        gl.glDisable(cap);
    }

    public void glEnableClientState(int array) {
        gl.glEnableClientState(array);
    }

    public void glDisableClientState(int array) {
        gl.glDisableClientState(array);
    }

    public void glDepthMask(boolean flag) {
        gl.glDepthMask(flag);
    }

    public void glBlendFunc(int sfactor, int dfactor) {
        gl.glBlendFunc(sfactor, dfactor);
    }

    public void glShadeModel(int mode) {
        gl.glShadeModel(mode);
    }

    public void glClear(int mask) {
        gl.glClear(mask);
    }

    public void glClearColor(float red, float green, float blue, float alpha) {
        gl.glClearColor(red, green, blue, alpha);
    }

    public void glColor4f(float red, float green, float blue, float alpha) {
        gl.glColor4f(red, green, blue, alpha);
    }

    public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
        gl.glVertexPointer(size, type, stride, pointer);
    }

    /**
     * Each offset overload reads from the buffer object bound to GL_ARRAY_BUFFER, starting offset
     * bytes in, instead of from a client-side buffer.
     */
    public void glVertexPointer(int size, int type, int stride, int offset) {
        gl.glVertexPointer(size, type, stride, offset);
    }

    public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
        gl.glTexCoordPointer(size, type, stride, pointer);
    }

    public void glTexCoordPointer(int size, int type, int stride, int offset) {
        gl.glTexCoordPointer(size, type, stride, offset);
    }

    public void glColorPointer(int size, int type, int stride, Buffer pointer) {
        gl.glColorPointer(size, type, stride, pointer);
    }

    public void glColorPointer(int size, int type, int stride, int offset) {
        gl.glColorPointer(size, type, stride, offset);
    }

    public void glDrawArrays(int mode, int first, int count) {
        gl.glDrawArrays(mode, first, count);
    }

    public void glBindTexture(int target, int texture) {
        gl.glBindTexture(target, texture);
    }

    public void glGenTextures(int n, IntBuffer textures) {
        gl.glGenTextures(n, textures);
    }

    public void glDeleteTextures(int n, IntBuffer textures) {
        gl.glDeleteTextures(n, textures);
    }

    public boolean glIsTexture(int texture) {
        return gl.glIsTexture(texture);
    }

    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format,
            int type, Buffer pixels) {
        gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
    }

    public void glTexParameterf(int target, int pname, float param) {
        gl.glTexParameterf(target, pname, param);
    }

    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        gl.glReadPixels(x, y, width, height, format, type, pixels);
    }

    /**
     * Buffer-object calls exist only in OpenGL ES 1.1; VertexBufferObj makes them only when
     * GLWrapper.isOpenGL10 is false.
     */
    public void glGenBuffers(int n, int[] buffers, int offset) {
        gl.glGenBuffers(n, buffers, offset);
    }

    public void glBindBuffer(int target, int buffer) {
        gl.glBindBuffer(target, buffer);
    }

    public void glBufferData(int target, int size, Buffer data, int usage) {
        gl.glBufferData(target, size, data, usage);
    }

    public void glDeleteBuffers(int n, int[] buffers, int offset) {
        gl.glDeleteBuffers(n, buffers, offset);
    }
}
