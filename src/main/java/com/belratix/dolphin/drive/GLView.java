package com.belratix.dolphin.drive;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.belratix.dolphin.controllers.InputHandling.RawInputHandler;

/**
 * The game's GL surface: DriveEngine.instance renders it on GL's own thread, and the raw input
 * handler, as its touch listener, queues its touches for the game loop.
 */
public class GLView extends GLSurfaceView {
    /** The screen orientation, numbered as Camera numbers it: 1 and 2 portrait, 3 and 4 landscape. */
    public int orientation;

    public GLView(Context context, RawInputHandler inputHandler) {
        super(context);
        setRenderer(DriveEngine.instance);
        setOnTouchListener(inputHandler);
    }

    /**
     * Resumes the render thread, which draws frames continuously.
     */
    public void startRendering() {
        onResume();
    }

    /**
     * Pauses the render thread while the game is not in front.
     */
    public void stopRendering() {
        onPause();
    }

    /**
     * True on the thread that last created the GL surface, which runs the renderer.
     */
    public boolean isCurrentGLThread() {
        return Thread.currentThread() == DriveEngine.instance.glThread;
    }

    public float getCurrentFrameRate() {
        return DriveEngine.instance.currentFrameRate;
    }

    /**
     * Frees the textures and scene resources on the GL thread, where the GL context is current.
     */
    public void releaseResource() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                TextureManager.instance.releaseResource();
                DriveEngine.currentScene.releaseResource();
            }
        });
    }
}
