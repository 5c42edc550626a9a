/*
 * Runs one lazily created scene that owns the camera, the list of billboards and the per-frame
 * OpenGL ES 1.x drawing. setupNextFrame pulls zoom limits from GameController, re-sorts billboards
 * when their order is marked dirty, and advances the camera. drawFrame then resets GL state, draws
 * the optional tiled ground, the model groups, the optional border and the visible billboards in
 * sorted order. Registration, sorting and drawing lock on the billboard list itself. Screen input
 * is turned into world positions by casting a camera ray onto a horizontal plane, and scroll and
 * zoom calls mark the scene dirty until the camera settles.
 */
package com.belratix.dolphin.drive;

import android.graphics.Point;

import com.belratix.app.controllers.GameController;
import com.belratix.base.RootAppBase;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Plane;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class DriveScene {

    /**
     * Filled on the first instance() call and returned by every later call.
     */
    private static DriveScene sceneInstance = null;

    /**
     * 144 bytes hold 36 floats of 4 bytes each, which is the size of bgVertices.
     */
    private static final FloatBuffer bgVertexBuffer = ByteBuffer.allocateDirect(144).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private static final float[] bgVertices = new float[36]; // 4 vertex * 9 float per vertex
    /**
     * Shared across gradient draws; its four vertex slots are replaced by newly unprojected
     * corners on each call.
     */
    private static final Quad backgroundQuad = new Quad();

    /**
     * Orders billboards by ascending layer, then by far distance, then by x, z, priority and
     * hashCode; it returns only 1 or -1. The two scratch vertices are reused on every compare so
     * sorting allocates nothing, which makes the comparator hold state.
     */
    public static final Comparator<BillboardPrimitive> billBoardComparator = new Comparator<BillboardPrimitive>() {
        private final Vertex p1Position = Vertex.make();
        private final Vertex p2Position = Vertex.make();

        @Override
        public int compare(final BillboardPrimitive p1, final BillboardPrimitive p2) {
            // Defaults to "p1 after p2", and each branch changes it to -1 when p1's key is not
            // greater. For example, layers 2 and 3 give -1, so the layer-2 billboard sorts first.
            int compareResult = 1;
            final int p1Layer = p1.getLayer();
            final int p2Layer = p2.getLayer();
            if (p1Layer == p2Layer) {
                // Example: far distances 1.234 and 1.239 divide to 123.4 and 123.9, so both fall
                // in band 123 and the position tiebreaks decide.
                final float p1Far = p1.getFarDistance();
                final float p2Far = p2.getFarDistance();
                // Far distances in the same 0.01-wide band count as equal, so near-ties fall
                // through to the position tiebreaks instead of flickering between orders.
                if (Math.floor(p1Far / 0.01) != Math.floor(p2Far / 0.01)) {
                    if (!(p1Far > p2Far)) {
                        compareResult = -1;
                    }
                } else {
                    // Positions are copied into the scratch vertices and compared by x, then z.
                    // Priority and then identity hash break any tie that remains.
                    p1.getPosition(p1Position);
                    p2.getPosition(p2Position);
                    if (p1Position.x != p2Position.x) {
                        if (!(p1Position.x > p2Position.x)) {
                            compareResult = -1;
                        }
                    } else if (p1Position.z != p2Position.z) {
                        if (!(p1Position.z > p2Position.z)) {
                            compareResult = -1;
                        }
                    } else if (p1.priority != p2.priority) {
                        if (!(p1.priority > p2.priority)) {
                            compareResult = -1;
                        }
                    } else if (!(p1.hashCode() > p2.hashCode())) {
                        compareResult = -1;
                    }
                }
            } else if (!(p1Layer > p2Layer)) {
                compareResult = -1;
            }
            return compareResult;
        }
    };

    /**
     * Holds the billboards in draw order once sortBillboards has run; drawing walks it front to
     * back with depth testing off.
     */
    private List<BillboardPrimitive> billboardsToDraw = new ArrayList<BillboardPrimitive>();

    /**
     * Set when a billboard is added or dirtyBillboardSort is called, and cleared only after a sort
     * completes.
     */
    private boolean billboardSortDirty;
    /**
     * Set by scrolling, zooming and the dirty calls; drawFrame clears it once the camera has
     * reached its animation goal. Callers read it through isSceneDirty.
     */
    private boolean sceneDirty;

    /**
     * Channels are 0–255. The top color is also used as the clear color.
     */
    private Color topGradientColor;
    private Color bottomGradientColor;
    public long currentFrameStartTime;
    private int gridHeight;
    private int gridWidth;

    public boolean drawBorder = false;
    public boolean touchInProgress = false;
    public Camera camera = new Camera();
    public Size innerCorner;

    /**
     * Zoom saved by updateToMaxZoom and restored by updateToCachedZoom; it stays 0 until the first
     * save.
     */
    float cachedZoom = 0;

    public void setTopGradientColor(int r, int g, int b, int a) {
        topGradientColor.set(r, g, b, a);
    }

    public void setBottomGradientColor(int r, int g, int b, int a) {
        bottomGradientColor.set(r, g, b, a);
    }

    private int customExteriorBackground;

    /**
     * Scratch space for drawQuad: 4 corners × 3 coordinates, and 4 corners × 2 texture
     * coordinates.
     */
    private final float[] quadVerts = new float[12];
    private final float[] quadTexc = new float[8];

    /**
     * 48 bytes = 12 floats and 32 bytes = 8 floats, matching quadVerts and quadTexc.
     */
    private static FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private static FloatBuffer texBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Both dirty flags start set, so the first frame sorts and counts as changed. The gradient
     * starts as opaque black.
     */
    private DriveScene() {

        billboardSortDirty = true;
        sceneDirty = true;

        topGradientColor = new Color(0, 0, 0, 255);
        bottomGradientColor = new Color(0, 0, 0, 255);

        customExteriorBackground = 0;

        setupCamera();
    }

    public static DriveScene instance() {
        if (sceneInstance == null) {
            sceneInstance = new DriveScene();
        }

        return sceneInstance;
    }

    public void setOrientation(int newOrientation, double duration) {
        camera.setOrientation(newOrientation, duration);
    }

    public CGPoint screenCoordinatesForVertex(Vertex worldPoint) {
        return camera.screenCoordinatesForVertex(worldPoint);
    }

    public void setCustomExteriorBackground(String textureFile) {
        // A key above 0 turns on drawCustomExteriorBackground in drawFrame.
        customExteriorBackground = TextureManager.instance.texKeyForTexFile(textureFile);
    }

    void billboard(CGPoint size, Vertex point, float angle, Quad quad) {
        camera.cameraFacingQuad(size, point, angle, quad);
    }

    /**
     * A billboard that is already registered is not added twice and does not dirty the sort, but
     * it is always unhidden.
     */
    public void registerBillboard(BillboardPrimitive billboard) {
        synchronized (billboardsToDraw) {
            if (!billboardsToDraw.contains(billboard)) {
                billboardsToDraw.add(billboard);
                dirtyBillboardSort();
            }
            billboard.hidden = false;
        }
    }

    public void unregisterBillboard(BillboardPrimitive billboard) {
        // Hidden is set before the lock is taken, so a drawFrame loop that already holds the list
        // skips this billboard even before it is removed.
        billboard.hidden = true;
        synchronized (billboardsToDraw) {
            if (billboardsToDraw.contains(billboard)) {
                billboardsToDraw.remove(billboard);
            }
        }
    }

    public void onLowMemory() {
        ImageUtil.instance().releaseImages();
        System.gc();
    }

    public static Comparator<BillboardPrimitive> billBoardComparator() {
        return billBoardComparator;
    }

    protected void sortBillboards() {
        // Lists with fewer than two entries never need sorting, so their dirty flag stays set.
        if (billboardsToDraw != null && billboardsToDraw.size() >= 2 && billboardSortDirty) {
            try {
                synchronized (billboardsToDraw) {
                    Collections.sort(billboardsToDraw, billBoardComparator);
                    billboardSortDirty = false;
                }
            } catch (Exception e) {
                // If sorting throws, the flag is set again so the next frame tries once more.
                dirtyBillboardSort();
            }
        }
    }

    /**
     * Zoom limits are applied before the camera step so that the step uses this frame's limits.
     * Sorting here keeps drawFrame's billboard loop in layer and distance order.
     */
    public void setupNextFrame(double secondsPassed) {
        setZoomMinByRatio(GameController.instance().currentZoomMinRatio);
        setZoomMaxModifier(GameController.instance().currentZoomMaxModifier);
        sortBillboards();
        camera.setupNextFrame(secondsPassed);
    }

    /**
     * Unprojects the four screen corners onto the y = 0 plane with denominators of 0, so no
     * snapping is applied. Depth test, depth writes and texturing are turned off so the untextured
     * quad cannot hide later geometry; all three are turned back on after the draw.
     */
    private void drawBackgroundGradient() {
        GLWrapper.gl.glClearColor((float)this.topGradientColor.r / 255.0f, (float)this.topGradientColor.g / 255.0f, (float)this.topGradientColor.b / 255.0f, (float)this.topGradientColor.a / 255.0f);

        GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
        GLWrapper.gl.glDepthMask(false);
        GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);

        backgroundQuad.vertex[0] = worldPointFromScreenPoint(new CGPoint(0, 0), 0, 0, 0.0f);
        backgroundQuad.vertex[1] = worldPointFromScreenPoint(new CGPoint(ScreenMetrics.orientedWidth(), 0), 0, 0, 0.0f);
        backgroundQuad.vertex[2] = worldPointFromScreenPoint(new CGPoint(ScreenMetrics.orientedWidth(), ScreenMetrics.orientedHeight()), 0, 0, 0.0f);
        backgroundQuad.vertex[3] = worldPointFromScreenPoint(new CGPoint(0, ScreenMetrics.orientedHeight()), 0, 0, 0.0f);

        int vpos = 0;

        // use triangle strip
        final int[] index = { 0, 1, 3, 2 };
        // The order 0,1,3,2 turns the corner loop into strip order, giving triangles (0,1,3) and
        // (1,3,2) that together cover the quad.
        for (int n = 0; n < 4; n++) {
            int j = index[n];
            bgVertices[vpos++] = backgroundQuad.vertex[j].x;
            bgVertices[vpos++] = backgroundQuad.vertex[j].y;
            bgVertices[vpos++] = backgroundQuad.vertex[j].z;

            bgVertices[vpos++] = backgroundQuad.u[j];
            bgVertices[vpos++] = backgroundQuad.v[j];

            // Corners 0 and 1 were unprojected from screen y = 0, so they take the top color and
            // the gradient blends down to the bottom pair.
            Color color = j < 2 ? this.topGradientColor : this.bottomGradientColor;
            bgVertices[vpos++] = (float)color.r / 255.0f;
            bgVertices[vpos++] = (float)color.g / 255.0f;
            bgVertices[vpos++] = (float)color.b / 255.0f;
            bgVertices[vpos++] = (float)color.a / 255.0f;
        }

        // The position is rewound before put and again after it, so GL reads the 36 floats from
        // the start.
        bgVertexBuffer.position(0);
        bgVertexBuffer.put(bgVertices).position(0);

        GLWrapper.glDrawArraysWithVertexArray(bgVertexBuffer, GL10.GL_TRIANGLE_STRIP, 0, 4);

        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
        GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
        GLWrapper.gl.glDepthMask(true);
    }

    /**
     * Covers x and z from -40 to 60, a 100-unit square, just below ground at y = -0.03. Repeating
     * the texture 20 times in each direction makes each tile 5 units wide.
     */
    private void drawCustomExteriorBackground() {
        TextureManager.instance.use(customExteriorBackground);
        float tilesU = 20;
        float tilesV = 20;
        float start = -40;
        float end = 60;
        float height = -0.03f;
        drawQuad(start, height, start, end, height, end, tilesU, tilesV);
    }

    /**
     * Draws four flat, untextured green strips 0.1 wide at y = -0.02 around the 0..gridWidth ×
     * 0..gridHeight area. The far and right strips start 0.01 (borderWidth / 10) inside the grid
     * edge. Tile counts of 0 stop drawQuad from binding texture coordinates.
     */
    private void drawBorder() {
        GLWrapper.gl.glDisable(GL10.GL_TEXTURE_2D);
        GLWrapper.gl.glColor4f(0.33f, 0.51f, 0.11f, 1.0f);
        float borderWidth = .1f;
        float borderHeight = .02f;
        drawQuad(-borderWidth, -borderHeight, -borderWidth, gridWidth + borderWidth, -borderHeight, 0, 0, 0);
        drawQuad(-borderWidth, -borderHeight, gridHeight - (borderWidth / 10), gridWidth + borderWidth, -borderHeight, gridHeight + borderWidth, 0, 0);
        drawQuad(-borderWidth, -borderHeight, 0, 0, -borderHeight, gridHeight, 0, 0);
        drawQuad(gridWidth - (borderWidth / 10), -borderHeight, -borderWidth, gridWidth + borderWidth, -borderHeight, gridHeight, 0, 0);
        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Per-frame baseline state: depth on, texturing on, alpha blending by source alpha, no face
     * culling, white vertex color, and both color and depth buffers cleared.
     */
    private void initRenderState() {
        GLWrapper.gl.glEnable(GL10.GL_DEPTH_TEST);
        GLWrapper.gl.glDepthMask(true);
        GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
        GLWrapper.gl.glEnable(GL10.GL_BLEND);
        GLWrapper.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLWrapper.gl.glDisable(GL10.GL_CULL_FACE);
        GLWrapper.gl.glShadeModel(GL10.GL_SMOOTH);
        GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GLWrapper.ResetClearColor();
        GLWrapper.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public void drawFrame(double secondsPassed) throws Exception {
        initRenderState();

        if (customExteriorBackground > 0) {
            drawCustomExteriorBackground();
        }

        TextureModelGroupManager.instance().draw();

        // Depth testing is turned off after the models, so the border and billboards are painted
        // strictly in list order. That is why the sort order decides which billboard appears on
        // top.
        GLWrapper.gl.glDisable(GL10.GL_DEPTH_TEST);
        camera.calculateFrustum();

        if (drawBorder) {
            drawBorder();
        }

        synchronized (billboardsToDraw) {
            int size = billboardsToDraw.size();
            for (int i = 0; i < size; i++) {
                final BillboardPrimitive p = billboardsToDraw.get(i);
                if (!p.isHidden()) {
                    p.draw();
                }
            }
        }

        // The flag is cleared only when the target equals the animation goal and the zoom matches
        // exactly, so any animation still running keeps the scene dirty.
        if (camera.target.equals(camera.animateToPosition) && camera.zoom == camera.animateToZoom) {
            sceneDirty = false;
        }
    }

    /**
     * Unprojects both touch points onto y = 0 without snapping and moves the focus by the opposite
     * of their difference, so the ground follows the finger. A jump of more than 5 units on an
     * axis is dropped for that axis; for example, a delta of (7, 0, 2) moves only z by -2. The new
     * focus always has y = 0.
     */
    public void scrollFromScreenPoint(CGPoint point1, CGPoint point2) {
        Vertex A = worldPointFromScreenPoint(point1, 0, 0, 0.0f);
        Vertex B = worldPointFromScreenPoint(point2, 0, 0, 0.0f);
        Vertex C = Vertex.make();
        C.x = B.x - A.x;
        C.y = B.y - A.y;
        C.z = B.z - A.z;

        if (Math.abs(C.x) > 5) {
            C.x = 0;
        }
        if (Math.abs(C.z) > 5) {
            C.z = 0;
        }

        Vertex D = Vertex.make();
        D.x = camera.animateToPosition.x - C.x;
        D.y = camera.animateToPosition.y - C.y;
        D.z = camera.animateToPosition.z - C.z;

        camera.setFocus(Vertex.make(D.x, 0, D.z), DriveEngine.currentScene.touchInProgress);
        dirtyScene();
    }

    /**
     * Snaps to half-unit steps on the ground plane.
     */
    public Vertex worldPointFromScreenPoint(CGPoint screenPoint) {
        return worldPointFromScreenPoint(screenPoint, 2, 2, 0.0f);
    }

    public Vertex worldPointFromScreenPoint(CGPoint screenPoint, int xDenominator, int zDenominator, float height){
    	Vertex v;

    	if (screenPoint == null) {
    		v = null;
    	} else {
    		// Screen points are scaled by GLWrapper.scale and truncated to whole pixels before the
    		// ray is cast.
    		Vertex screen = Vertex.make((int)(screenPoint.x * GLWrapper.scale), (int)(screenPoint.y * GLWrapper.scale), 0);
    		Line L = camera.getRay(new Point((int)screen.x, (int)screen.y));
    		Plane P = new Plane();
    		P.origin.set(0, height, 0);
    		P.normal.set(0, 1, 0);
    		v = Vertex.make(0, height, 0);
    		L.intersectsPlane(P, v);

    		// snap to a grid of 1/denominator steps
    		if(xDenominator > 0 && zDenominator > 0){
    			if (v.x >= 0) {
    				v.x = (int)(v.x * xDenominator) / (float)xDenominator;
    			} else {
    				v.x = (float) ((Math.floor(v.x * xDenominator)) / (float)xDenominator);
    			}

    			if (v.z >= 0) {
    				v.z = (int)(v.z * zDenominator) / (float)zDenominator;
    			} else {
    				v.z = (float) Math.floor(v.z * zDenominator) / zDenominator;
    			}
    			v.y = height;
    		}
    	}

    	return v;
    }

    public void zoom(float zoomAmount, CGPoint point) {
        camera.setZoomDiff(point, zoomAmount);
        dirtyScene();
    }

    public void zoomToTarget(float zoomAmount, CGPoint point) {
        camera.setZoomToTarget(point, zoomAmount);
    }

    public void resizeToRect(Rect rect, boolean saveCamera) {
        Rect bounds = camera.bounds;
        // Any change to x, y, width or height counts. position is the camera's own vertex, so the
        // centering shift below applies even when saveCamera is true. Example: width 100 → 120
        // moves the camera +10 on x.
        if (bounds.x != rect.x || bounds.y != rect.y || bounds.width != rect.width || bounds.height != rect.height) {
            Vertex position = camera.position;
            position.x += (rect.width - bounds.width) / 2.0f;
            position.z += (rect.height - bounds.height) / 2.0f;
            camera.bounds = rect;
            // Unless the camera is kept, the target's x and z are set to 1 and the animation goal
            // is set to (1, 0, 1).
            if (!saveCamera) {
                camera.position.set(position);
                Vertex target = camera.target;
                target.x = 1;
                target.z = 1;
                camera.target.set(target);
                camera.animateToPosition.set(1, 0, 1);
            }
        }
    }

    /**
     * Refreshes the target zoom. If the current zoom is past zoomMax, it animates to zoomMax
     * scaled by the shared modifier.
     */
    public void updateZoom() {
        camera.updateTargetZoom();
        if (camera.zoom > camera.zoomMax) {
            camera.setAnimateToZoom(camera.zoomMax * Camera.zoomMaxModifier);
        }
    }

    public void updateToCachedZoom() {
        camera.setAnimateToZoom(cachedZoom);
    }

    /**
     * The zoom to restore is computed on the calling thread and capped the same way as updateZoom.
     * The animation to maximum zoom is queued to run on the GL thread.
     */
    public void updateToMaxZoom() {
        camera.updateTargetZoom();
        if (camera.zoom > camera.zoomMax) {
            cachedZoom = camera.zoomMax * Camera.zoomMaxModifier;
        } else {
            cachedZoom = camera.zoom;
        }
        RootAppBase.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                camera.setAnimateToZoom(camera.zoomMax * Camera.zoomMaxModifier);
            }
        });
    }

    public void setZoomMinByRatio(float zoomMinRatio) {
        camera.setZoomMinByRatio(zoomMinRatio);
    }

    /**
     * zoomMaxModifier is static on Camera, so the new value is shared rather than tied to this
     * scene's camera.
     */
    public void setZoomMaxModifier(float zoomMaxModifier) {
        Camera.zoomMaxModifier = zoomMaxModifier;
    }

    void focusCameraOnPoint(FarmPoint point) {
        camera.setFocus(FarmPointUtil.convertToVertex(point), false);
    }

    public void focusCameraOnPoint(Vertex point) {
        camera.setFocus(point, false);
    }

    public void focusCameraOnPoint(Vertex point, float multiplier) {
        camera.setFocus(point, false);
        camera.setTranslateSpeedMultiplier(multiplier);
    }

    public Vertex cameraPosition() {
        return camera.position;
    }

    public void releaseResource() {
    }

    /**
     * A re-sort also marks the whole scene dirty, so the next frame counts as changed.
     */
    public void dirtyBillboardSort() {
        billboardSortDirty = true;
        dirtyScene();
    }

    public void dirtyScene() {
        sceneDirty = true;
    }

    public boolean isSceneDirty() {
        return sceneDirty;
    }

    public void setCamera3d(boolean is3d) {
        camera.setIs3d(is3d);
    }

    /**
     * Places the camera at (40, 50, 40) looking at the origin. zoomMin and zoom scale with the
     * largest dimension; for 1920 they are 720 and 806.4, while zoomMax is fixed at 800. The
     * interface idiom value 0 selects orientation 1, and any other value selects 3.
     */
    void setupCamera() {
        camera.setFovD(1);
        camera.position.set(40, 50, 40);
        camera.target.set(0, 0, 0);
        camera.screenAngle = 0.0f;
        camera.zoomMin = GLWrapper.largestDimension() * .375f;
        camera.zoom = GLWrapper.largestDimension() * .42f;
        camera.zoomMax = 800;
        setScrollBorder(2f);
        if (UI.UI_USER_INTERFACE_IDIOM() == 0) {
            camera.orientation = 1;
        } else {
            camera.orientation = 3;
        }
    }


    /**
     * Only x1, x2, z1, z2 and y1 are read, so all four corners lie at height y1. The corner order
     * (x1,z2), (x2,z2), (x1,z1), (x2,z1) forms a triangle strip. Texture coordinates run from 0 to
     * tiles_x and tiles_y, so a value of 20 repeats the bound texture 20 times.
     */
    private void drawQuad(float x1, float y1, float z1, float x2, float y2, float z2, float tiles_x, float tiles_y) {
        quadVerts[0] = x1;
        quadVerts[1] = y1;
        quadVerts[2] = z2;
        quadVerts[3] = x2;
        quadVerts[4] = y1;
        quadVerts[5] = z2;
        quadVerts[6] = x1;
        quadVerts[7] = y1;
        quadVerts[8] = z1;
        quadVerts[9] = x2;
        quadVerts[10] = y1;
        quadVerts[11] = z1;

        vertexBuffer.position(0);
        vertexBuffer.put(quadVerts).position(0);
        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        // With both tile counts at 0, no texture coordinate array is set up by this call.
        if (tiles_x > 0 || tiles_y > 0) {
            quadTexc[1] = quadTexc[0] = 0;
            quadTexc[2] = tiles_x;
            quadTexc[3] = 0;
            quadTexc[4] = 0;
            quadTexc[5] = tiles_y;
            quadTexc[6] = tiles_x;
            quadTexc[7] = tiles_y;
            texBuffer.position(0);
            texBuffer.put(quadTexc).position(0);

            GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
        }

        GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    public void setScrollBorder(float value) {
        camera.setScrollBorder(value);
    }

    public void setMaxBoundsModifier(float value) {
        camera.setMaxBoundsModifier(value);
    }

    public void setMinBoundsModifier(float value) {
        camera.setMinBoundsModifier(value);
    }

    /**
     * Same camera call as the package-level billboard method, made public for use outside the
     * package.
     */
    public void cameraFacingQuad(CGPoint size, Vertex point, float angle, Quad quad) {
        camera.cameraFacingQuad(size, point, angle, quad);
    }

    public Camera getCamera() {
        return camera;
    }

    public Line getCameraRay(Point point) {
        return camera.getRay(point);
    }

    public void setFovD(float fovD) {
        camera.setFovD(fovD);
    }

    public void setZoom(float z) {
        camera.setZoom(z);
    }

    public void setAnimateToZoom(float z) {
        camera.setAnimateToZoom(z);
    }

    public float zoomFactor() {
        return camera.zoomFactor();
    }
}
