/*
 * A single shared renderer drives the shared DriveScene on the GL thread. onSurfaceCreated records
 * that thread, raises its priority and sets up GL state and textures before any frame is drawn.
 * Each onDrawFrame measures the seconds since the previous frame, folds that into a running
 * frame-rate average, and passes it to the scene to set up and then draw the frame. A static
 * helper reads the current framebuffer back into an ARGB Bitmap.
 */
package com.belratix.dolphin.drive;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class DriveEngine implements GLSurfaceView.Renderer {
	public static DriveEngine instance = new DriveEngine();
    public static DriveScene currentScene = DriveScene.instance();
    /**
     * Holds GameContext.now() from the last exception caught in onDrawFrame, so the next one can
     * be compared against it.
     */
    private static int lastException = 0;
    
    public Thread glThread = null;
    
    public float currentFrameRate;
    private float instantFpsSum;
    private int fpsDataPointsCount;
    /**
     * currentFrameRate changes only once every five measured frames, and then takes the mean of
     * their instantaneous rates.
     */
    private static final int kNumFpsDataPoints = 5;
    private long lastRenderTime;

	private DriveEngine() {
        currentFrameRate = 0.0f;
        instantFpsSum = 0.0f;
        fpsDataPointsCount = 0;
        lastRenderTime = System.currentTimeMillis();
	}
	
	public static DriveEngine instance() {
		return instance;
	}

	public static DriveScene currentScene() {
		return currentScene;
	}
	
    public void setViewSize(int w, int h) {
        GLWrapper.setViewSize(w, h);
    }

    
    
    //Renderer Methods
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glThread = Thread.currentThread();
        
        // Changing the priority of the thread to maximum
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        
        // The cast assumes the context supports GL11; state and textures must be ready before the
        // first onDrawFrame.
        GLWrapper.initGLState((GL11)gl);
        TextureManager.instance.init();

        if (RootAppBase.FARM_STORY())  {
        	currentScene.setCustomExteriorBackground("grassloop.s8i");
        }
    }
    
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }
    
    /**
     * Returns the elapsed seconds since the last call. For example, a 20 ms gap returns 0.02 and
     * adds a rate of 50; after five such gaps, currentFrameRate becomes 250 / 5 = 50. A zero or
     * negative gap adds no data point, which avoids dividing by zero.
     */
    private float getTimePassed() {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastRenderTime;
        float timePassed = timeDiff / 1000.0f;

        if (timeDiff > 0) {
            instantFpsSum += 1000.0f / timeDiff;
            fpsDataPointsCount++;
            if (fpsDataPointsCount >= kNumFpsDataPoints)
            {
                currentFrameRate = instantFpsSum / fpsDataPointsCount;
                instantFpsSum = 0.0f;
                fpsDataPointsCount = 0;
            }
        }

        // Updated on every call, even when the gap was not counted.
        lastRenderTime = now;
        return timePassed;
    }
    

    public void onDrawFrame(GL10 gl) {
    	try {
    		
	        float currentFrameTime = getTimePassed();
	        currentScene.setupNextFrame(currentFrameTime);
	        currentScene.drawFrame(currentFrameTime);
    	} catch (Exception e) {
    		// The exception is swallowed so the render loop keeps running; a stack trace prints
    		// only when the previous one was under 5 clock units earlier.
    		if (GameContext.instance().now() - lastException < 5) {
    			e.printStackTrace();
    		}
    		lastException = GameContext.instance().now();
    	}
    }
    
    public static Bitmap takeScreenShotGivenOrientation(int orientation)
    {
        float uiScale = 1.0f;

        // create screenshot bitmap
        int w = (int) (ScreenMetrics.nativeWidth * uiScale);
        int h = (int) (ScreenMetrics.nativeHeight * uiScale);
        int total = w * h;
        // Zero screen metrics would produce an empty buffer, so null is returned instead.
        if (total == 0)
        {
            return null;
        }
        int[] pixels, rgbPixels;
        try
        {
            pixels = new int[total];
            rgbPixels = new int[total];
        }
        catch (java.lang.OutOfMemoryError e)
        {
            Log.e("Storm8", "OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating buffers for screenshot.");
            return null;
        }
        IntBuffer b = IntBuffer.wrap(pixels);
        // Must run on the GL thread with a current context; rows come back bottom row first.
        GLWrapper.gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);

        // vertically flip the buffer, i.e. 100 to 1, 1 to 100
        for(int y = 0, y2 = 0; y < h; ++y, ++y2) {
            for(int x = 0; x < w; ++x)
            {
                int pixel = pixels[y * w + x];

                //red blue byte swap
                int r = pixel >> 16 & 0xFF;
                // Swaps bytes 0 and 2 while keeping alpha and green, so 0xAA112233 becomes
                // 0xAA332211.
                int b2 = (pixel << 16) & 0xFF0000;

                // change the order of the red and blue bytes
                pixel = (pixel & 0xff00ff00) | b2 | r;

                // place in the rgbPixels array vertically flipped
                // since OpenGL reads upside down.
                rgbPixels[(h - y2 - 1) * w + x] = pixel;
            }
        }
        // create bitmap, alpha channel included
        // return bitmap.
        try
        {
            System.gc();
            // The pixels are already in ARGB order and flipped top to bottom, matching the
            // Bitmap's layout.
            Bitmap bitmap = Bitmap.createBitmap(rgbPixels, w, h, Bitmap.Config.ARGB_8888);
            System.gc();
            return bitmap;
        }
        catch (java.lang.OutOfMemoryError e)
        {
            Log.e("Storm8", "OutOfMemoryError in DriveEngine.takeScreenShotGivenOrientation while creating Bitmap object for screenshot.");
            return null;
        }
    }

}
