package com.belratix.dolphin.drive;

import java.nio.FloatBuffer;

/**
 * Vertex data in a GL buffer object, made and deleted on the GL thread. OpenGL ES 1.0 has no
 * buffer objects, so there the data stays in the client-side buffer and is drawn from it.
 */
public class VertexBufferObj {
    /** 0 when no GL buffer exists (OpenGL ES 1.0, or after dealloc). */
    public int bufferId;
    public final FloatBuffer data;
    public final int target;

    /**
     * elementSize is the bytes per value of data (4 for floats); sizeInBytes already counts them.
     */
    public VertexBufferObj(int target, int sizeInBytes, FloatBuffer data, int usage, int elementSize) {
        this.target = target;
        this.data = data;
        if (!GLWrapper.isOpenGL10) {
            int[] ids = new int[1];
            GLWrapper.gl.glGenBuffers(1, ids, 0);
            bufferId = ids[0];
            GLWrapper.gl.glBindBuffer(target, bufferId);
            GLWrapper.gl.glBufferData(target, sizeInBytes, data, usage);
            GLWrapper.gl.glBindBuffer(target, 0);
        }
    }

    public void dealloc() {
        if (bufferId != 0) {
            GLWrapper.gl.glDeleteBuffers(1, new int[] { bufferId }, 0);
            bufferId = 0;
        }
    }
}
