/*
 * Plays a vertex-animated composition as a textured billboard. loadMotionFile only records names.
 * The first draw that finds a composition through MotionSystem derives the frame rate and play
 * length, and sizes a direct float buffer from frame 0. After that, each draw advances a
 * fractional frame index from wall-clock time. It interpolates vertices between two neighbouring
 * cached frames, culls by a bounding sphere and draws triangles. The bounding box filled during
 * interpolation is shared by culling and ray hit testing.
 */
package com.belratix.dolphin.motionLib;

import android.opengl.GLES10;

import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quaternion;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class MotionBillboardPrimitive extends FarmBillboardPrimitive {

	public static final float kParticleSpeedScale = 45.0f;

	public int numFrames;
	public float fps;

	public float duration;  // length of 1 play of the motion in seconds
	public float speedScale; // multiplies the composition frame rate

	/**
	 * Integer part picks the cached frame and fractional part the interpolation weight;
	 * setupCurFrame keeps it within [0, numPlayFrames].
	 */
	public float curFrame; // fractional
	public int curPlay;
	public int numberOfPlays; // <= 0 means infinite
	public boolean isPaused;

	/**
	 * -1 means no reference time yet, so the next setupCurFrame measures zero elapsed time.
	 */
	private long lastDrawTime;
	public boolean looping;

	private MotionDelegate delegate;

	private final Vertex pos = Vertex.make();
	private final Vertex center = Vertex.make();
	/**
	 * Box of the last interpolated frame, scaled by compositionScale but not offset by pos; read
	 * by draw culling and intersectsWithRay.
	 */
	private float minX, maxX, minY, maxY, minZ, maxZ;

	private Quaternion quat = new Quaternion();
	private Triangle t1 = new Triangle();
	private Triangle t2 = new Triangle();

	public float redMultiplier;
	public float greenMultiplier;
	public float blueMultiplier;

	/**
	 * Average of width and height, e.g. 40 and 20 give 30; used as the uniform GL scale and to
	 * scale the bounding box.
	 */
	private float compositionScale;
	private CachedComposition composition;

	/**
	 * Frames spanned by one play: numFrames when looping, numFrames - 1 otherwise.
	 */
	private int numPlayFrames;
	private FloatBuffer vertexBuffer;

	/**
	 * Scratch copy of one interpolated frame, 5 floats per vertex, pushed into vertexBuffer.
	 */
	private float[] curFrameData;
	private int curFrameNumVertices;
	private String motionFileName;
	private String motionBaseName;

	private boolean firstFrame;

	public MotionBillboardPrimitive(DriveStar star_owner)
	{
		super(star_owner);

		// Progress callbacks in draw happen only when the owner implements MotionDelegate.
		if (owner instanceof MotionDelegate) {
			delegate = (MotionDelegate)owner;
		}

		redMultiplier = 1.0f;
		greenMultiplier = 1.0f;
		blueMultiplier = 1.0f;

		compositionScale = (width + height) * 0.5f;
		composition = null;
		numPlayFrames = 0;
		vertexBuffer = null;
		curFrameData = null;
		curFrameNumVertices = 0;

		reset(); // clear out the motion vars

	}

	@Override
	public void dealloc()
	{
		reset();
		delegate = null;
		motionFileName = null;
		motionBaseName = null;
		curFrameData = null;
		vertexBuffer = null;

		// t1 and t2 are nulled here, so intersectsWithRay must not run after dealloc.
		quat = null;
		t2 = null;
		t1 = null;
		super.dealloc();
	}

	@Override
	public void setColor(Color newColor) {
		super.setColor(newColor);
		// Channels arrive as 0-255 and become 0-1 multipliers, e.g. r = 51 gives 0.2.
		redMultiplier = newColor.r / 255.0f;
		greenMultiplier = newColor.g / 255.0f;
		blueMultiplier = newColor.b / 255.0f;
		alphaMultiplier = newColor.a / 255.0f;
	}

	@Override
	public void setWidth(float newWidth)
	{
		super.setWidth(newWidth);
		compositionScale = (width() + height()) * 0.5f;
	}

	@Override
	public void setHeight(float newHeight)
	{
		super.setHeight(newHeight);
		compositionScale = (width() + height()) * 0.5f;
	}

	private void reset()
	{
		// Dropping the composition makes the next draw reload it by motionFileName; buffers and
		// curFrameNumVertices are left as they are.
		composition = null;

		duration = 0.0f;
		fps = 0.0f;
		speedScale = 1.0f;
		curFrame = 0;
		numberOfPlays = 0;
		curPlay = 0;
		isPaused = false;

		lastDrawTime = -1;
		looping = false;
	}

	public void loadMotionFile(String compositionName)
	{
		loadMotionFile(compositionName, null);
	}

	public void loadMotionFile(String compositionName, String overrideTextureFileName)
	{
		reset();    

		// Loading is deferred to draw; the base name is used both for the composition lookup and
		// the texture file name.
		motionFileName = compositionName;
		motionBaseName = overrideTextureFileName;
	}

	/// Limits the animation to finish the current play and stop there.
	public void stop()
	{
		// Caps the plays at the current one. Example with 20 frames: curFrame 6 is below 20/2 =
		// 10, so it jumps to 19 and the play ends within about one frame.
		if (numberOfPlays <= 0 || curPlay < numberOfPlays) {
			// let the current cycle end and stop there
			numberOfPlays = curPlay + 1;

			// if we were less than half way through, wind to the end
			if (composition != null && curFrame < composition.numFrames/2) {
				curFrame = composition.numFrames - 1;
			}
		}
	}
	public void setSpeedScale(float scale) {
		speedScale = scale;
		updateTimingInfo();
	}

	private void updateTimingInfo() {
		if (composition != null) {
			// E.g. a frame rate of 30 at speedScale 0.5 gives fps 15; with 24 play frames,
			// duration is 24/15 = 1.6 seconds.
			fps = composition.frameRate * speedScale;
		} else {
			fps = 0;
		}

		// Must run before duration is computed; with no composition it leaves numPlayFrames
		// unchanged.
		setNumPlayFrames();
		duration = (fps <= 0) ? 0 : (numPlayFrames/fps);
	}


	private void allocateBuffers(int numVertices) {
        // E.g. 300 vertices need 6000 bytes; native byte order is what GL expects for client
        // arrays.
        ByteBuffer vbb = ByteBuffer.allocateDirect(numVertices*4*5); // 5 floats per vertex (x, y, z, s, t), 4 bytes per float
        vbb.order(ByteOrder.nativeOrder()); 
        vertexBuffer = vbb.asFloatBuffer();		
	}

	private boolean loadComposition() {

		composition = MotionSystem.instance.compositionFromFile(motionFileName, motionBaseName);

		return composition != null;
	}

	private void setNumPlayFrames() {
		if (composition != null) {
			if (looping) {
				numPlayFrames = composition.numFrames;
			}
			else {
				// The last cached frame repeats the first, so a non-looping play stops there;
				// looping instead interpolates the final frame back to frame 0.
				numPlayFrames = composition.numFrames - 1; // - 1 => last and first frame same 
			}
		}
	}

	public void setIsPaused(boolean newValue) {
		// Always reset to ensure it does not jump back to old time
		{
			// Clearing lastDrawTime keeps the time spent paused from being added to curFrame on
			// resume.
			isPaused = newValue;
			if (isPaused) {
				lastDrawTime = -1;
			}
		}
	}

	private void setupCurFrame()
	{
		if (composition == null) {
			curFrame = 0;
			return;
		}

		if (!isPaused) {
			// use times to determine which frame we are on
			long curTime = System.currentTimeMillis();
			if (lastDrawTime < 0) {
				lastDrawTime = curTime;
			}

			// Elapsed seconds since the previous draw; a backwards clock is treated as no time.
			float timePassed = (float)(curTime - lastDrawTime) / 1000.0f;
			if (timePassed < 0) timePassed = 0;

			lastDrawTime = curTime;

			// E.g. fps 15 over 0.1 s advances 1.5 frames.
			float fractionPlayFrameCountPassed = fps * timePassed;

			curFrame += fractionPlayFrameCountPassed;

			if (curFrame >= numPlayFrames) {
				curPlay++;
				if ((numberOfPlays <= 0 || curPlay < numberOfPlays)) {
					// still infinitely looping, or not done the requested number of times
					int framesPassed = (int)Math.floor(curFrame);
					float fractionalFramesPassed = curFrame - framesPassed;
					// Wraps once, keeping the fraction: with 24 play frames, 25.3 becomes 1.3.
					curFrame = (framesPassed % numPlayFrames) + fractionalFramesPassed;
				} else {
					// we have played enough times, keep frame at end if we don't loop
					if (looping) {
						curFrame = 0;
					}
					else {
						// Holds on the final frame and undoes the increment, so curPlay stays the
						// index of the last play.
						curFrame = numPlayFrames;
						--curPlay;
					}
				}
			}
		}
	}

	private void generateCurrentFrame(CachedMotionFrame frame1, CachedMotionFrame frame2, float fractionalPos)
	{
		// each vertex is stored as x, y, z, s, t
		float[] pts1 = frame1.vertices;
		float[] pts2 = frame2.vertices;

		// compute this frames bounding box
		minX = minY = minZ = Float.MAX_VALUE;
		maxX = maxY = maxZ = -Float.MAX_VALUE;

		int len = frame1.count;
		for (int i=0; i<len; i++) {
			// try to tween the fractional value of this vertices
			float vtFraction = frame1.vtTweened[i/6] * fractionalPos;

			float pxNew = pts1[i*5] + (pts2[i*5]     - pts1[i*5])     * vtFraction;
			float pyNew = pts1[i*5+1] + (pts2[i*5+1] - pts1[i*5+1])   * vtFraction;
			float pzNew = pts1[i*5+2] + (pts2[i*5+2] - pts1[i*5+2])   * vtFraction;

			curFrameData[i*5  ] = pxNew;
			curFrameData[i*5+1] = pyNew;
			curFrameData[i*5+2] = pzNew;

			// texture coordinates are taken from the first frame unchanged
			curFrameData[i*5+3] = pts1[i*5+3];	
			curFrameData[i*5+4] = pts1[i*5+4];

			if (pxNew < minX) minX = pxNew;
			if (pxNew > maxX) maxX = pxNew;

			if (pyNew < minY) minY = pyNew;
			if (pyNew > maxY) maxY = pyNew;

			if (pzNew < minZ) minZ = pzNew;
			if (pzNew > maxZ) maxZ = pzNew;
		}

		// Scaled to match the glScalef in drawOneInstance; callers add pos.
		minX *= compositionScale; maxX *= compositionScale;

		minY *= compositionScale; maxY *= compositionScale;
		minZ *= compositionScale; maxZ *= compositionScale;

		// zero out discarded vertex segments
		int count = frame1.discardPile.size();
		for (int segi=0; segi<count; segi++) {
			DiscardSegment seg = frame1.discardPile.get(segi);
			final int segStart = seg.start * 5;
			final int segSize = seg.size * 5;
			Arrays.fill(curFrameData, segStart, segStart + segSize, 0.0f);
		}

		// put starts at the buffer position, which drawOneInstance leaves at 0.
		vertexBuffer.put(curFrameData).position(0);
	}

	private void updateVertices()
	{
		if (composition == null || composition.cachedFrames == null) {
			return;
		}

		ArrayList<CachedMotionFrame> cachedFrames = composition.cachedFrames;

		// curFrame is [0, inf).
		int frameNum = (int)curFrame;
		int frameNum2 = frameNum + 1;

		// Past the end, the second frame wraps to 0 when looping, or is clamped so both frames are
		// the last one.
		if (frameNum2 >= cachedFrames.size()) {
			if (looping) frameNum2 = 0;
			else frameNum2 = cachedFrames.size() - 1;
		}

		// find out the amount we are past frameNum, that's what we'll generate vertices with
		float fractionalPos = (curFrame - (int)curFrame);

		generateCurrentFrame(cachedFrames.get(frameNum), cachedFrames.get(frameNum2), fractionalPos);
	}

	private void drawOneInstance(final Vertex p) {
		// Nothing is drawn when the texture cannot be bound.
		if (TextureManager.instance.use(texKey, false))
		{
			GLES10.glPushMatrix();
			GLES10.glTranslatef(p.x, p.y, p.z);
			GLES10.glScalef(compositionScale, compositionScale, compositionScale);
 
   			if (horizontalFlip) {
				DriveScene scene = DriveEngine.currentScene;
				Camera cam = scene.camera;
        		GLES10.glMultMatrixf(cam.flipAroundUpVecMat.data, 0);
			}

			vertexBuffer.position(0);
			// Interleaved layout with a stride of 20 bytes; texture coordinates start 3 floats in.
			GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 5*4, vertexBuffer);
			GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			vertexBuffer.position(3);
			GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 5*4, vertexBuffer);
			GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
			// The vertex count comes from frame 0 and sizes every frame's draw.
			GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLES, 0, curFrameNumVertices); 

			vertexBuffer.position(0);

			GLES10.glPopMatrix();
		}
	}

	@Override
	public void draw() {

		// Becomes true only on the draw that finishes initialization, forcing a vertex update
		// regardless of zoom.
		firstFrame = false;

		if (composition == null)
		{
			// On failure, draw returns and the load is retried on the next draw.
			if (!loadComposition())
			{
				return;
			}

			// This will compute the timing
			updateTimingInfo();

			// one time init
			setTextureFile(motionBaseName + ".s8i");

			// An empty composition is dropped so the next draw tries again.
			if (composition.cachedFrames == null || composition.cachedFrames.isEmpty())
			{
				composition = null;
				return;
			}

			curFrameNumVertices = composition.cachedFrames.get(0).count;

			if (composition == null || composition.cachedFrames == null || curFrameNumVertices == 0)
			{
				composition = null;
				return;
			}

			curFrameData = new float[curFrameNumVertices * 5];
			try {
				allocateBuffers(curFrameNumVertices);
			} catch (OutOfMemoryError ex) {
				return;
			}

			firstFrame = true;
		}

		setupCurFrame();

		Vertex bbPos = getPosition();
		// Billboard position plus offsets; drawing and hit testing both use it.
		pos.set(	bbPos.x + getOffsetX(), 
				bbPos.y + getOffsetY(), 
				bbPos.z + getOffsetZ());

		// quick sphere culling
		center.set(pos.x + (minX + maxX)/2.0f,
				pos.y + (minY + maxY)/2.0f,
				pos.z + (minZ + maxZ)/2.0f);

		float dx = (maxX - minX)/2.0f; 
		float dy = (maxY - minY)/2.0f;
		float dz = (maxZ - minZ)/2.0f;

		// Half the box diagonal plus 0.1: a 6 by 8 by 0 box gives dx 3, dy 4 and radius 5.1.
		// Before any update the box is all zeros, leaving radius 0.1 at pos.
		float radius = (float)(Math.sqrt((dx)*(dx) + (dy)*(dy) + (dz)*(dz)) + 0.1); // treat like worst case for rotation
		DriveScene scene = DriveEngine.currentScene;

		if (scene.camera.sphereInFrustum(center, radius)) {
			// This local shadows the maxZ field. Past twice the zoom limit, the previous geometry
			// is redrawn while time still advances.
			float maxZ = scene.camera.zoomMax * Camera.zoomMaxModifier;
			if(scene.camera.zoom < 2 * maxZ || firstFrame) {
				updateVertices();
			}
			drawOneInstance(pos);
		}


		// Runs even when culled. E.g. curPlay 2 at frame 12 of 24 reports 2.5.
		if (delegate != null && !isPaused) {

			float fractionOfAnimDone = 1.0f;
			if (numPlayFrames > 0) {
				fractionOfAnimDone = Math.min(curFrame/numPlayFrames, 1.0f);
			}

			delegate.animated(curPlay + fractionOfAnimDone);
		}
	}

	public boolean isDrawn()
	{
		// curFrameNumVertices survives reset, so this can stay true after a new loadMotionFile.
		return composition != null || curFrameNumVertices > 0;
	}

	@Override
	public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
		if (curFrameNumVertices == 0) {
			return false;
		}

		// Tests a rectangle in the x-z plane at the box's mid y, made of two triangles that share
		// the diagonal from (highX, lowY) to (lowX, highY).
		DriveScene scene = DriveEngine.currentScene;

		// hit testing is only done for the 2d camera
		if (scene.camera.cameraType != Camera.CameraType.Camera2d) {
			return false;
		}

		// min/max don't take into account the horizontalFlip,
		// so we need to calculate that here
		float tempMinX = minX;
		float tempMaxX = maxX;

		// only the X values change with a horizontal flip
		if (horizontalFlip) {
			// Mirrors the x range: 2..5 becomes -5..-2.
			tempMinX = -maxX;
			tempMaxX = -minX;
		}

		float xd = maxX - minX;
		float yd = maxZ - minZ;

		float centerX = (tempMinX + tempMaxX) / 2.0f;
		float centerY = (minZ + maxZ) / 2.0f;

		// Each half-extent is 0.55 of the full size, making the target 10% larger than the box,
		// e.g. width 10 gives 11.
		float shrinkFactor = 0.55f;

		float lowX = centerX - xd*shrinkFactor;	
		float highX = centerX + xd*shrinkFactor;
		float lowY = centerY - yd*shrinkFactor;
		float highY = centerY + yd*shrinkFactor;

		float checkZ = (minY+maxY)/2.0f;

		t1.vertex[0].x = pos.x + lowX;
		t1.vertex[0].y = pos.y + checkZ;
		t1.vertex[0].z = pos.z + lowY;

		t1.vertex[1].x = pos.x + highX;
		t1.vertex[1].y = pos.y + checkZ;
		t1.vertex[1].z = pos.z + lowY;

		t1.vertex[2].x = pos.x + lowX;
		t1.vertex[2].y = pos.y + checkZ;
		t1.vertex[2].z = pos.z + highY;

		// check one side of the rectangle
		if (ray.intersectsTriangle(t1, intersectionPoint)) {
			return true;
		}

		t2.vertex[0].x = pos.x + lowX;
		t2.vertex[0].y = pos.y + checkZ;
		t2.vertex[0].z = pos.z + highY;

		t2.vertex[1].x = pos.x + highX;
		t2.vertex[1].y = pos.y + checkZ;
		t2.vertex[1].z = pos.z + lowY;

		t2.vertex[2].x = pos.x + highX;
		t2.vertex[2].y = pos.y + checkZ;
		t2.vertex[2].z = pos.z + highY;

		// check the other side of the rectangle
		return ray.intersectsTriangle(t2, intersectionPoint);
	}
}
