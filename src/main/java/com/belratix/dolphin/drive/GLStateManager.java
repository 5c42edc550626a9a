package com.belratix.dolphin.drive;

import javax.microedition.khronos.opengles.GL10;

/**
 * Switches depth state for the texture model groups. The scene also sets this state directly
 * each frame, so every call is passed on to GL rather than cached.
 */
public class GLStateManager {
    public enum BlendMode { BlendAlpha }

    public static final GLStateManager instance = new GLStateManager();

    public void setZTest(boolean enabled) {
        if (enabled) {
            GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
        }
    }

    public void setZWrite(boolean enabled) {
        GLWrapper.gl.glDepthMask(enabled);
    }
}
