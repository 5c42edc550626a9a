/*
 * Drives a camera each frame: setupNextFrame runs animate and then setupOpenGL. animate eases the
 * screen angle, zoom and focus target toward their requested values and derives the eye position
 * and clip planes for the current CameraType. setupOpenGL then loads the projection and modelview
 * matrices into GL, reads them back, and caches the camera axes. Picking rays, screen projection,
 * frustum culling and camera-facing quads all read those cached matrices and axes, so they reflect
 * the state as of the last setupOpenGL. Zoom requests pass through setZoomToTarget and
 * constrainZoom, and setFocus keeps the isometric focus near the world bounds.
 */
package com.belratix.dolphin.drive;

import android.graphics.Point;
import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Matrix3x3;
import com.belratix.dolphin.drive.geometry.Matrix4x4;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Quaternion;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Vertex;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class Camera {
    
    /**
     * Static scratch vectors used only by getCameraFacingQuad; every Camera instance shares them,
     * so overlapping calls would overwrite each other's intermediate values.
     */
    private static final Vertex directionVectorRight    = Vertex.make();
    private static final Vertex directionVectorUp       = Vertex.make();
    private static final Vertex quadCenter              = Vertex.make();
    private static final Quaternion q1                  = new Quaternion();
    private static final Matrix4x4 quaternMat           = new Matrix4x4();
    
    final float kPortraitAdjust = 1.744186f;  // Zoom multiplier used in portrait orientation.
    
    public  static float zoomMaxModifier;         // Multiplied into zoomMax when constraining the zoom.
    
    public enum CameraType { Camera3d, Camera2d, CameraIsometric, };    
    public CameraType cameraType;
    public boolean edgeRestrictionDisabled; //set to true to disable camera edge restrictions    
    
    public float cameraSlope;  // (0-1, where 0.5 = 45 degree slope).
    private float isometricAngle;   // offset in degrees from the default isometric angle.
    
    /**
     * Fraction of the remaining gap to animateToZoom that updateTargetZoom closes per call; a
     * value of zero or less is replaced by 0.05 there.
     */
    private float zoomSpeed;
    public float zoom;        // local zoom value
    private float scrollBorder;  // a floating margin on the edges that the user isn't allowed to scroll into beyond the bounds.

    /**
     * Requested zoom; constrainZoom clamps it and setZoomToTarget copies the result into
     * animateToZoom.
     */
    public float contentZoom;
    /**
     * Extra margins added to the bounds limits in setFocus, scaled there by zoomFactor().
     */
    private float maxBoundsModifier;
    private float minBoundsModifier;    
    
    private float farPlaneModifier;     // Changes FarPlane()
    private float nearPlaneModifier;    // Changes NearPlane()
    
    public float zoomMin;
    public float zoomMax;
    /**
     * Zoom value that zoom eases toward. The constructor never sets it, so it starts at 0 until a
     * setter or setZoomMinByRatio raises it.
     */
    float animateToZoom;
    
    /**
     * Fraction of the gap between target and animateToPosition closed per updateFrustum call.
     */
    private float translateSpeed;           // between 0 and 1
    private float translateSpeedMultiplier; // between 0 and 1
    
    /**
     * Current view rotation in degrees, kept in [0, 360) when interpolated; it drives the
     * projection rotation, aspectRatio() and zoomMultiplier().
     */
    float screenAngle;
    float startAngle;   // angle the orientation animation starts from.
    
    private boolean is3d;
    
    /**
     * Both matrices are read back from GL in setupOpenGL and reused by picking, projection and
     * frustum code until the next setupOpenGL.
     */
    private Matrix4x4 projection = new Matrix4x4();
    private Matrix4x4 modelView = new Matrix4x4();
    
    /**
     * Orientation code 1 to 4, mapped to an angle by targetAngleForCurrentOrientation.
     */
    int orientation;
    double orientationAnimateDuration;
    double oreintationAnimateStartTime;
    
    /**
     * Focus point that target eases toward in updateFrustum; setFocus always writes it with y = 0.
     */
    public final Vertex animateToPosition = Vertex.make(); 
    public final Vertex position = Vertex.make();
    public final Vertex target = Vertex.make();

    /**
     * World-space camera axes taken from the modelview rows in setupOpenGL and used to build
     * camera-facing quads.
     */
    public final Vertex rightVector = Vertex.make();
    public final Vertex upVector = Vertex.make();
    public final Vertex forwardVector = Vertex.make();
    
    public final Matrix4x4 flipAroundUpVecMat = new Matrix4x4();
    private final Quaternion quatern = new Quaternion();
    
    /**
     * Scratch vectors reused by updateFrustum, getRay and setZoomToTarget to avoid per-frame
     * allocation.
     */
    private Vertex cachedResult = Vertex.make();
    private Vertex cachedEyeVector = Vertex.make();
    
    /**
     * Scratch for cameraFacingQuad(Size, ...), so that method is not reentrant.
     */
    private Vertex temp = Vertex.make();
    private Vertex right = Vertex.make();
    private Vertex up = Vertex.make();
    private Vertex move_vector = Vertex.make();
    
    Frustum frustum;
    
    /**
     * World-space area that setFocus clamps against and whose larger side sets zoomMax in
     * updateTargetZoom.
     */
    public Rect bounds = new Rect( 0, 0, 10, 10 );  // in worldspace
    
    /**
     * zoomMin and zoom scale with the largest screen dimension; for 1024 that gives zoomMin 384
     * and zoom 430.08. zoomMax 800 lasts only until the first updateTargetZoom recomputes it.
     */
    public Camera()
    {
        frustum = new Frustum();
        frustum.nearPlane = 0.0f;
        frustum.farPlane = 900.0f;
        contentZoom = 300.0f;
        
        maxBoundsModifier = 0.0f;
        minBoundsModifier = 0.0f;
        
        zoomSpeed = 0.2f;
        translateSpeed = 0.4f;
        translateSpeedMultiplier = 1.0f;
        scrollBorder = 2.0f;
        
        position.set(40.0f, 50.0f, 40.0f);
        target.set(0.0f, 0.0f, 0.0f);
        
        zoomMin = GLWrapper.largestDimension() * 0.375f;
        zoom = GLWrapper.largestDimension() * 0.420f;
        zoomMax = 800f;
        
        zoomMaxModifier = 1.0f;
        
        isometricAngle = -45.0f;
        cameraSlope = 0.50f;
        
        cameraType = CameraType.CameraIsometric;
    }
    
    public void setScrollBorder( float v ) {
        scrollBorder = v;
    }
    
    public void setIs3d( boolean is3d ) {
        this.is3d = is3d;
    }
    
    /**
     * Moves screenAngle toward the angle for the current orientation. With elapsed at 0, a
     * duration of zero or less snaps straight to the target.
     */
    void updateCameraAngle()
    {
        float targetAngle = targetAngleForCurrentOrientation();
        
        double elapsed = 0.0;
        
        if( elapsed >= orientationAnimateDuration ) {
            screenAngle = targetAngle;
        } else {
            float pct = (float)(elapsed / orientationAnimateDuration);
            
            // Interpolates along the shorter arc. From 350 to 10: t <= s and the distance 340 is
            // at least 180, so it becomes +20. From 10 to 350: t > s, the distance becomes 20 and
            // the sign -1, giving -10, which wraps to 350.
            float s = startAngle, t = targetAngle;
            float minus_dist = Math.abs(t - s);
            float res;
            float sign = 1;
            if( t > s ) {
                if( minus_dist >= 180 ) {
                    sign = -1;
                    minus_dist = 360 - minus_dist;
                }
            } else {
                if( minus_dist < 180 ) {
                    sign = -1;
                } else {
                    minus_dist = 360 - minus_dist;
                }
            }
            
            res = minus_dist * sign;
            res *= pct;
            
            screenAngle = startAngle + res;
            
            // Wraps the result back into [0, 360).
            if( screenAngle >= 360 ) {
                screenAngle -= 360;
            } else if( screenAngle < 0 ) {
                screenAngle += 360;
            }
        }
    }
    
    public void setTranslateSpeedMultiplier(float multipler)
    {
        translateSpeedMultiplier = multipler;
    }
    
    public void setNearPlane(float nearPlane)
    {
        frustum.nearPlane = nearPlane;
    }
    
    public void setFarPlane(float farPlane)
    {
        frustum.farPlane = farPlane;
    }
    
    // Common far and near plane values calculated in more than one place.
    public float nearPlane()
    {
        // Float.MIN_VALUE is the smallest positive float, so the near plane stays positive even
        // when the modifier or updateFrustum leaves it zero or negative, as glFrustumf needs near
        // > 0.
        return java.lang.Math.max( frustum.nearPlane + nearPlaneModifier, Float.MIN_VALUE );
    }
    
    public float farPlane()
    {
        float farPlane = frustum.farPlane + farPlaneModifier;
        
        // Keep the far plane beyond the near plane.
        farPlane = java.lang.Math.max( farPlane, nearPlane() + Float.MIN_VALUE);
        return farPlane;
        
    }
    
    /**
     * Eases the target toward the focus, then sets the field of view, the eye position and the
     * clip planes for the camera type. It must run after updateTargetZoom, since it reads the
     * eased zoom.
     */
    private void updateFrustum()
    {
        if (translateSpeed <= 0) {
            translateSpeed = 0.4f;
        }
        
        // Moves target a fixed fraction of the way each frame. At 0.4 × 1.0, a target at 0 heading
        // to 10 goes to 4, then 7.6, then 8.56.
        animateToPosition.subtract(target, cachedResult);
        cachedResult.multiply(translateSpeed * translateSpeedMultiplier, cachedResult);
        target.add(cachedResult, target);
        
        // The orientation multiplier scales the eye distance, so portrait views sit farther out.
        float adjZoom = zoom * zoomMultiplier();
        
        switch( cameraType )
        {
            case Camera3d:
                setFovD( 45.0f );
                break;
            case Camera2d:
                setFovD( 1.0f );
                // Top-down view: the eye sits straight above the target at height adjZoom.
                position.set(target);
                position.y = adjZoom;  // Keep Y constrained to this.zoom
                
                break;
            case CameraIsometric:
            {
                if( is3d )
                    setFovD( 25.0f );
                else
                    setFovD( 1.0f );
                
                // 45 degrees plus the isometric offset, in radians.
                float angle = (float)(0.7853981633974483 + isometricAngle * 0.017453292519943295);
                // The default isometricAngle of -45 gives an angle of 0 rad, so cx = 1 and cz = 1
                // before scaling.
                float cx = (float)(java.lang.Math.cos(angle) - java.lang.Math.sin(angle));
                float cz = (float)(java.lang.Math.sin(angle) + java.lang.Math.cos(angle));
                cx *= cameraSlope * adjZoom;
                cz *= cameraSlope * adjZoom;
                // The slope splits the distance between horizontal and vertical. At 0.5 all three
                // components equal 0.5 × adjZoom, and setLength then fixes the final eye distance.
                float cy = (1.0f - cameraSlope) * adjZoom;
                cachedEyeVector.set(cx, cy, cz);
                
                if( is3d )
                    cachedEyeVector.setLength(-adjZoom/frustum.fovD);   // 3d effect
                else
                    cachedEyeVector.setLength(-adjZoom);                // Provide a pure 2.5D isometric view.
                
                // The eye position is the target minus the length-adjusted eye vector.
                target.subtract(cachedEyeVector, position);
                
                // Keep a fixed-depth slice of the scene around the target.
                float distToBottomLeft = target.distance(position);
                // When the eye is more than 29 units away, near = dist - 29 and far = near + 100,
                // and near then drops by 10. At dist 100 this gives near 61 and far 171.
                if (distToBottomLeft > 29.0f)
                    frustum.nearPlane = distToBottomLeft - 29.0f;
                final float minScreenViewDistance = 100.0f;
                frustum.farPlane = frustum.nearPlane + minScreenViewDistance;

                frustum.nearPlane += -10.0f;
                
                // The 3d isometric view discards the computed planes for a fixed 1 to 500 range.
                if( is3d ) {
                    frustum.nearPlane = 1.0f;
                    frustum.farPlane = 500.0f;
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Eases zoom, re-applies the focus limits, then recomputes zoomMax from the bounds. setFocus
     * here still sees the zoomMax from the previous call.
     */
    public void updateTargetZoom()
    {
        if (zoomSpeed <= 0) {
            zoomSpeed = 0.05f;
        }
        
        // Exponential easing. At speed 0.2, zoom 100 heading to 200 becomes 120, then 136.
        zoom += (animateToZoom - zoom) * zoomSpeed;
        // The focus is skipped only when the RootAppBase flag holds and the user level is below 3.
        if (!RootAppBase.FARM_STORY() || (GameContext.instance().userInfo.getLevel() >= 3))
        {
            setFocus(animateToPosition, DriveEngine.currentScene.touchInProgress);
        }

        // Bounds sides are truncated to int and the larger one is floored at 3.
        int max_board_dimension = java.lang.Math.max( (int)bounds.width, (int)bounds.height );
        if( max_board_dimension < 3 )
            max_board_dimension = 3;
        
        /** zoomMax scales with the larger board dimension and the screen size ratio,
         *  but never drops below zoomMin.
         */
        zoomMax = max_board_dimension * 1.41f * 45f / ScreenMetrics.screenSizeRatio();
        if( zoomMax < zoomMin )
            zoomMax = zoomMin;
    }
    
    /**
     * Order matters: the angle feeds zoomMultiplier, and the zoom feeds updateFrustum. timeElapsed
     * is not read.
     */
    void animate(double timeElapsed)
    {
        updateCameraAngle();
        updateTargetZoom();        
        
        updateFrustum();
    }
    
    /**
     * Blends between the portrait aspect (1/landscape) and the landscape aspect linearly within
     * each 90° quadrant. With a landscape aspect of 1.5 at 45°: 0.667 + 0.833 × 0.5 ≈ 1.083. An
     * angle below 0 returns 0.
     */
    public float aspectRatio()
    {
        float landscapeAspect = ScreenMetrics.landscapeAspect;
        float portraitAspect = 1.0f/landscapeAspect;
        
        float aspectRatio = 0.0f;
        if( screenAngle >= 0.0 && screenAngle < 90.0 )
        {
            aspectRatio = portraitAspect + (landscapeAspect - portraitAspect) * screenAngle/90.0f;
        }
        else if( screenAngle >= 90.0 && screenAngle < 180.0 )
        {
            aspectRatio = landscapeAspect + (portraitAspect - landscapeAspect) * (screenAngle-90.0f)/90.0f;
        }
        else if( screenAngle >= 180.0 && screenAngle < 270.0 )
        {
            aspectRatio = portraitAspect + (landscapeAspect - portraitAspect) * (screenAngle-180.0f)/90.0f;            
        }
        else if( screenAngle >= 270.0 )
        {
            aspectRatio = landscapeAspect + (portraitAspect - landscapeAspect) * (screenAngle-270.0f)/90.0f;
        }        
        return aspectRatio;
    }  
    
    /**
     * Builds the view transform with GL calls on the current matrix: pitch about X, yaw about Y,
     * then a translation by -eye. dx, dy and dz are the eye offset from the target.
     */
    void lookFrom(Vertex eye, Vertex target)
    {
        float dx = eye.x - target.x;
        float dy = eye.y - target.y;
        float dz = eye.z - target.z;
        
        // Eye and target coincide: nothing to do.
        if (dx == dy && dy == dz && dz == 0)
            return;
        
        // The eye lies on the vertical line through the target, so yaw is undefined and a ±90°
        // pitch is used alone.
        if (dx == 0 && dz == 0)
        {
            // Eye directly above or below the target.
            if (dy < 0)
            {
                GLWrapper.gl.glRotatef(-90, 1, 0, 0);
            }
            else
            {
                GLWrapper.gl.glRotatef(90, 1, 0, 0);
            }
            // Camera2d translates with +eye.z, unlike the other types.
            if (cameraType == CameraType.Camera2d)
            {
                GLWrapper.gl.glTranslatef(-eye.x, -eye.y, eye.z);
            }
            else
            {
                GLWrapper.gl.glTranslatef(-eye.x, -eye.y, -eye.z);
            }
        }
        else
        {
            float distance_x_z;
            // distance_x_z is the horizontal offset length; when dx is 0 it takes the signed dz,
            // which still makes dx/distance_x_z zero.
            if (dx == 0)
            {
                distance_x_z = dz;
            }
            else
            {
                distance_x_z = (float) java.lang.Math.hypot(dx, dz);
            }
            float distance_x_y_z;
            if (dy == 0)
            {
                distance_x_y_z = distance_x_z;
            }
            else
            {
                distance_x_y_z = (float) java.lang.Math.hypot(dy, distance_x_z);
            }
            if (dz == 0)
            {
                distance_x_y_z = (float) java.lang.Math.hypot(dx, dy);
            }
            
            // Pitch and rotation (in degrees) from the eye offset.
            float pitchDegrees = 57.29577951308232f * ((float) java.lang.Math.asin(dy / distance_x_y_z));  // Between -90 to +90 degrees inclusive.
            float rotationDegrees = 57.29577951308232f * ((float) java.lang.Math.asin(dx / distance_x_z)); // Between -90 to +90 degrees inclusive.
            GLWrapper.gl.glRotatef(pitchDegrees, 1, 0, 0);
            // Maps the ±90° asin result to a full turn by the sign of dz. An offset of (1, 0, 1)
            // gives 45°, which becomes 315°.
            if (dz < 0)
            {
                rotationDegrees += 180;
            }
            else
            {
                rotationDegrees = 360 - rotationDegrees;
            }
            
            GLWrapper.gl.glRotatef(rotationDegrees, 0, 1, 0);
            GLWrapper.gl.glTranslatef(-eye.x, -eye.y, -eye.z);
        }
    }
    
    /**
     * Rebuilds both GL matrices from the animated state and caches them, the camera axes and the
     * flip matrix. Without a GL context nothing is updated, and the cached values stay as they
     * were.
     */
    void setupOpenGL()
    {
        if (GLWrapper.gl == null)   // No GL context available
            return;
        
        GLWrapper.gl.glMatrixMode(GL10.GL_PROJECTION);
        GLWrapper.gl.glLoadIdentity();
        
	GLWrapper.gl.glRotatef(screenAngle,0,0,1);	// Account for the orientation of our view (ex: upside-down portrait with home button at top).
        
	// Half-extents of the near rectangle: fH = tan(fov/2) × near, and fW widens fH by the blended
	// aspect ratio.
	float fH = (float)java.lang.Math.tan(frustum.fovR() / 2) * nearPlane();
	float fW = fH * this.aspectRatio();
        
	GLWrapper.gl.glFrustumf(-fW, fW, -fH, fH, nearPlane(), farPlane());
        projection.loadFrom(GL11.GL_PROJECTION_MATRIX);
	
        GLWrapper.gl.glMatrixMode(GL10.GL_MODELVIEW);
        GLWrapper.gl.glLoadIdentity();        
        lookFrom(position, target);
        
        if( cameraType == CameraType.Camera2d )
        {
            // Flip upside-down so north is up and south is down when looking at the map from top-down.
            GLWrapper.gl.glRotatef(180, 1, 0, 0);
        }
        
        modelView.loadFrom(GL11.GL_MODELVIEW_MATRIX);
        
        // Cache this camera direction for later use.
        float data[] = modelView.data;
        // In GL's column-major layout, indices 0/4/8, 1/5/9 and 2/6/10 are the rows of the view
        // rotation, which are the camera's right, up and forward axes in world space.
        rightVector.x = data[0];
        rightVector.y = data[4];
        rightVector.z = data[8];
        rightVector.normalize();
        
        upVector.x = data[1];
        upVector.y = data[5];
        upVector.z = data[9];
        upVector.normalize();
        
        forwardVector.x = data[2];
        forwardVector.y = data[6];
        forwardVector.z = data[10];
        forwardVector.normalize();        
        
        // Half-turn about the camera up axis, built from the freshly cached upVector.
        quatern.create(upVector.x, upVector.y, upVector.z, 180);
        flipAroundUpVecMat.set(quatern);
    }
    
    /**
     * Entry point per frame; animate must precede setupOpenGL so the matrices use the updated
     * state.
     */
    public void setupNextFrame(double timeElapsed)
    {
        animate(timeElapsed);
        setupOpenGL();
    }
    
    void setFovD(float fovD)
    {
        frustum.fovD = fovD;
    }
    
    float fovD()
    {
        return frustum.fovD;
    }
    
    /**
     * Builds a world-space picking ray from a top-left-origin screen point, using the modelview
     * cached by the last setupOpenGL.
     */
    public Line getRay(Point point)
    {
        float win_x = point.x, win_y = point.y;
        
        float width = ScreenMetrics.orientedWidth();
        float height = ScreenMetrics.orientedHeight();
        float fAspectRatio = height / width;
        
        // Converts to the -1 to 1 range with y flipped. On 480 × 320, the point (240, 159) maps to
        // xf = 0, yf = 0, the view centre.
        float x = win_x - width / 2.0f;
        float y = height - 1.0f - win_y - height / 2.0f;
        
        float xf = x / (width / 2.0f);
        float yf = y / (height / 2.0f);
        
        // Near is at least 1 here, so the ray direction keeps a usable length when the near plane
        // is tiny.
        float near = Math.max(1.0f, nearPlane());
        
        float hh = near * (float) Math.tan(frustum.fovR() / 2.0);
        float ww = hh;
        
        // ww / fAspectRatio equals hh × width / height, widening x by the screen aspect; the z of
        // -near points into the view.
        float[] rayp = { xf * ww / fAspectRatio, yf * hh, -near, 1.0f };
        rayp[3] = 0.0f;
        
        float[] ray_start_point = { 0.0f, 0.0f, 0.0f, 1.0f };
        
        Line r = new Line();
        r.start.x = ray_start_point[0];
        r.start.y = ray_start_point[1];
        r.start.z = ray_start_point[2];
        
        r.end.x = rayp[0];
        r.end.y = rayp[1];
        r.end.z = rayp[2];
        
        // rot_m and m_T hold the transposed view rotation plus the negated, rotated view
        // translation, which invert a rigid view matrix and map eye space to world space.
        Matrix3x3 rot_m = new Matrix3x3();
        rot_m.data[0] = modelView.data[0];
        rot_m.data[1] = modelView.data[4];
        rot_m.data[2] = modelView.data[8];
        
        rot_m.data[3] = modelView.data[1];
        rot_m.data[4] = modelView.data[5];
        rot_m.data[5] = modelView.data[9];
        
        rot_m.data[6] = modelView.data[2];
        rot_m.data[7] = modelView.data[6];
        rot_m.data[8] = modelView.data[10];
        
        Vertex t = Vertex.make();
        t.x = modelView.data[12];
        t.y = modelView.data[13];
        t.z = modelView.data[14];
        
        t = rot_m.transformVertex3x3(t);
        
        Matrix4x4 m_T = new Matrix4x4();
        m_T.zero();
        
        m_T.data[0] = rot_m.data[0];
        m_T.data[1] = rot_m.data[1];
        m_T.data[2] = rot_m.data[2];
        
        m_T.data[4] = rot_m.data[3];
        m_T.data[5] = rot_m.data[4];
        m_T.data[6] = rot_m.data[5];
        
        m_T.data[8] = rot_m.data[6];
        m_T.data[9] = rot_m.data[7];
        m_T.data[10] = rot_m.data[8];
        
        m_T.data[12] = -t.x;
        m_T.data[13] = -t.y;
        m_T.data[14] = -t.z;
        m_T.data[15] = 1;
        
        // The origin becomes the eye position in world space; the end is only rotated because it
        // is a direction.
        m_T.transformVertex4x4(r.start, r.start);
        m_T.rotateVertex4x4(r.end, r.end);
        
        // Extends the ray to twice the far distance from the eye, so it spans the whole view
        // depth.
        r.end.multiply(farPlane(), cachedResult);
        cachedResult.multiply(2.0f, cachedResult);
        r.start.add(cachedResult, r.end);
        
        return r;
    }
    
    /**
     * Builds the culling planes from the matrices cached by setupOpenGL, so it should run after
     * setupOpenGL in a frame for sphereInFrustum to match that frame.
     */
    public void calculateFrustum()
    {
        float[] P = projection.data;
        float[] M = modelView.data;
        
        frustum.calculate(P, M);
    }
    
    public boolean sphereInFrustum(Vertex origin, float radius)
    {
        return frustum.intersectsSphere(origin, radius);
    }
    
    /**
     * Applies modelview then projection to (x, y, z, 1) and returns clip-space x, y and z. No
     * divide by w is applied, and w is dropped.
     */
    Vertex projectCoordinate(Vertex v)
    {
        float[] P = projection.data;
        float[] M = modelView.data;
        
        float x = v.x, y = v.y, z = v.z;
        
        float t_x = M[0] * x + M[4] * y + M[8] * z + M[12];
        float t_y = M[1] * x + M[5] * y + M[9] * z + M[13];
        float t_z = M[2] * x + M[6] * y + M[10] * z + M[14];
        float t_w = M[3] * x + M[7] * y + M[11] * z + M[15];
        
        float xx = P[0] * t_x + P[4] * t_y + P[8] * t_z + P[12] * t_w;
        float yy = P[1] * t_x + P[5] * t_y + P[9] * t_z + P[13] * t_w;
        float zz = P[2] * t_x + P[6] * t_y + P[10] * t_z + P[14] *t_w;
        
        Vertex r = Vertex.make();
        r.set(xx, yy, zz);
        
        return r;
    }
    
    public void cameraFacingQuad(CGPoint size, Vertex center, float rotationRad, Quad result)
    {
        float x = center.x, y = center.y, z = center.z;
        float w = size.x, h = size.y;
        float[] m = modelView.data;
        
        getCameraFacingQuad(x, y, z, w, h, m, rotationRad, result);
    }
    
    /**
     * Allocates a new quaternion and matrix each call; the rotation axis is the cached forward
     * vector.
     */
    public Matrix4x4 rotationMatrix(float angle)
    {
        Quaternion q = new Quaternion();
        q.create(forwardVector.x, forwardVector.y, forwardVector.z, angle);
        Matrix4x4 m = q.createMatrix();
        
        return m;
    }
    
    /**
     * Returns a new quad facing the camera, with vertices ordered bottom-left, bottom-right,
     * top-right, top-left relative to the camera axes. It writes the shared right, up and temp
     * fields.
     */
    Quad cameraFacingQuad(Size size, Vertex center, float rotationRad)
    {
        rightVector.multiply(size.width / 2.0f, right);
        upVector.multiply(size.height / 2.0f, up);
        
        if( rotationRad != 0.0f ) {
            Matrix4x4 m = rotationMatrix(rotationRad);
            m.rotateVertex4x4(right, right);
            m.rotateVertex4x4(up, up);
        }
        
        Quad q = new Quad();
        center.subtract(right, temp);
        temp.subtract(up, q.vertex[0]);
        
        center.add(right, temp);
        temp.subtract(up, q.vertex[1]);
        
        center.add(right, temp);
        temp.add(up, q.vertex[2]);
        
        center.subtract(right, temp);
        temp.add(up, q.vertex[3]);
        
        return q;
    }
    
    /**
     * Fills result in place, using static scratch vectors instead of allocating. The vertex order
     * is top-left, top-right, bottom-right, bottom-left, the reverse vertical order of the Size
     * overload. m is not read.
     */
    void getCameraFacingQuad(
        float x, float y, float z,
        float w, float h,
        float[] m,
        float rotationRad,
        Quad result
        )
    {
        directionVectorRight.x = rightVector.x * (w / 2.0f);
        directionVectorRight.y = rightVector.y * (w / 2.0f);
        directionVectorRight.z = rightVector.z * (w / 2.0f);
        
        directionVectorUp.x = upVector.x * (h / 2.0f);
        directionVectorUp.y = upVector.y * (h / 2.0f);
        directionVectorUp.z = upVector.z * (h / 2.0f);
        
        quadCenter.set(x, y, z);
        
        // The in-plane rotation is about the forward axis, so the quad stays facing the camera.
        if( rotationRad != 0.0f ) {
            q1.create(forwardVector.x, forwardVector.y, forwardVector.z, rotationRad);
            q1.createMatrix(quaternMat);
            quaternMat.rotateVertex4x4(directionVectorRight, directionVectorRight);
            quaternMat.rotateVertex4x4(directionVectorUp, directionVectorUp);
        }
        
        result.vertex[0].x = quadCenter.x - directionVectorRight.x + directionVectorUp.x;
        result.vertex[0].y = quadCenter.y - directionVectorRight.y + directionVectorUp.y;
        result.vertex[0].z = quadCenter.z - directionVectorRight.z + directionVectorUp.z;
        
        result.vertex[1].x = quadCenter.x + directionVectorRight.x + directionVectorUp.x;
        result.vertex[1].y = quadCenter.y + directionVectorRight.y + directionVectorUp.y;
        result.vertex[1].z = quadCenter.z + directionVectorRight.z + directionVectorUp.z;
        
        result.vertex[2].x = quadCenter.x + directionVectorRight.x - directionVectorUp.x;
        result.vertex[2].y = quadCenter.y + directionVectorRight.y - directionVectorUp.y;
        result.vertex[2].z = quadCenter.z + directionVectorRight.z - directionVectorUp.z;
        
        result.vertex[3].x = quadCenter.x - directionVectorRight.x - directionVectorUp.x;
        result.vertex[3].y = quadCenter.y - directionVectorRight.y - directionVectorUp.y;
        result.vertex[3].z = quadCenter.z - directionVectorRight.z - directionVectorUp.z;
        
        // UV v is 1 on the top edge and 0 on the bottom, so the texture maps with the top vertices
        // at v = 1.
        result.u[0] = 0.0f;
        result.v[0] = 1.0f;
        
        result.u[1] = 1.0f;
        result.v[1] = 1.0f;
        
        result.u[2] = 1.0f;
        result.v[2] = 0.0f;
        
        result.u[3] = 0.0f;
        result.v[3] = 0.0f;
    }
    
    
    /**
     * Projects a world vertex to top-left-origin screen pixels using the cached matrices.
     */
    CGPoint screenCoordinatesForVertex(Vertex v)
    {
        int width = ScreenMetrics.orientedWidth();
        int height = ScreenMetrics.orientedHeight();
        
        float[] P = projection.data;
        float[] m = modelView.data;
        
        float[] outf = new float[ 3 ];
        // The viewport x and y stay 0 from array initialisation, so only width and height matter.
        int[] viewport = new int[ 4 ];
        viewport[ 2 ] = width;
        viewport[ 3 ] = height;
        
        int result = Projection.glhProjectf(v.x, v.y, v.z, m, P, viewport, outf);
        // On failure the point is still built from whatever outf holds.
        if (result == 0)
        {
            Log.d("Storm8", "Camera::GetScreenCoordinates failed!");
        }
        
        //  glhProjectf returns a non-flipped Y coordinate with (0,0) at the LOWER-LEFT of the screen, but we always
        //  want to work in "top left is (0,0)" coordinates.
        
        CGPoint r = new CGPoint(outf[0], (height - 1) - outf[1]);
        
        return r;
    }
    
    /**
     * Projects with caller-supplied matrices and viewport, then swaps the axes. With width 320,
     * height 480 and outf (100, 50), the result is (269, 379). The projection's status is not
     * checked.
     */
    CGPoint getScreenCoordinates(Vertex v, float[] m, float[] P, int[] viewport)
    {
        float[] outf = new float[ 3 ];
        
        Projection.glhProjectf(v.x, v.y, v.z, m, P, viewport, outf);
        
        float width = ScreenMetrics.orientedWidth();
        float height = ScreenMetrics.orientedHeight();
        
        CGPoint r = new CGPoint(width - 1.0f - outf[1], height - 1.0f - outf[0]);
        
        return r;
    }
    
    /**
     * Unknown orientation codes fall back to 0°, the same as portrait.
     */
    float targetAngleForCurrentOrientation()
    {
        float targetAngle = 0.0f;
        
        switch( orientation )
        {
            case 1:     // portrait
                targetAngle = 0.0f;
                break;
            case 2:     // portrait upside down
                targetAngle = 180.0f;
                break;
            case 3:     // landscape left
                targetAngle = 270.0f;
                break;
            case 4:     // landscape right
                targetAngle = 90.0f;
                break;
            default:
                break;
        }
        
        return targetAngle;
    }
    
    /**
     * Only the orientation is stored; updateCameraAngle applies the new angle.
     */
    void setOrientation( int newOrientation, double duration)
    {
        orientation = newOrientation;
    }
    
    void setOrientation( int newOrientation)
    {
        setOrientation(newOrientation, 0);
    }
            
    /**
     * Sets animateToPosition from focus. In isometric mode without edgeRestrictionDisabled, it
     * first pulls x and z toward limits that tighten as zoom nears zoomMax; other camera types
     * pass through unchanged.
     */
    public void setFocus( Vertex focus, boolean touched )
    {
        float x = focus.x;
        float z = focus.z;
        
        if (!edgeRestrictionDisabled)
        {
            switch( cameraType )
            {
                case CameraIsometric:
                    // zdiff is zoom as a fraction of zoomMax; at 1 the allowed area shrinks most.
                    float zdiff = zoom/zoomMax;
                    float linearZoomModifier = zoomFactor();
                    
                    // The scroll border shrinks as zoom grows, but a touch in progress uses the
                    // full border.
                    float border = scrollBorder * (1.0f - zdiff + maxBoundsModifier * linearZoomModifier * 0.10f);
                    if( touched )
                        border = scrollBorder;
                    
                    float move_x = x;
                    float move_z = z;
                    
                    // Example: bounds (0, 0, 10, 10), zero modifiers, zdiff 0.5 and border 2 × 0.5
                    // = 1 give a min limit of 0.5 × 10 / 2 - 1 = 1.5 and a max limit of 10 - 2.5 +
                    // 1 = 8.5.
                    float modMaxX = bounds.x + bounds.width + maxBoundsModifier * linearZoomModifier;
                    float modMaxZ = bounds.y + bounds.height + maxBoundsModifier * linearZoomModifier;
                    
                    float rectWidth = modMaxX - bounds.x;
                    float rectHeight = modMaxZ - bounds.y;
                    
                    float minBoundsB = (minBoundsModifier * 0.5f + minBoundsModifier * linearZoomModifier * 0.5f);
                    float modMinX = (zdiff * rectWidth) / 2.0f - minBoundsB - border + bounds.x;
                    float modMinZ = (zdiff * rectHeight) / 2.0f - minBoundsB - border + bounds.y;
                    
                    if (x < modMinX)
                    {
                        move_x = modMinX;
                    }
                    if (z < modMinZ)
                    {
                        move_z = modMinZ;
                    }
                    if (x > modMaxX - zdiff * modMaxX / 2.0f + border)
                    {
                        move_x = modMaxX - zdiff * modMaxX / 2.0f + border;
                    }
                    if (z > modMaxZ - zdiff * modMaxZ / 2.0f + border)
                    {
                        move_z = modMaxZ - zdiff * modMaxZ / 2.0f + border;
                    }
                    
                    // Without a touch, it moves 30% toward the limit per call (x = 0 toward 1.5
                    // becomes 0.45); with a touch it clamps at once.
                    if( !touched ) {
                        float zz = 0.3f;
                        x += (move_x - x) * zz;
                        z += (move_z - z) * zz;
                    } else {
                        x = move_x;
                        z = move_z;
                    }
                    
            }
        }
        
        animateToPosition.set(x, 0, z);
    }
    
    // Return zoom between 0 and 1, where 0 is zoomMin, 1 is zoomMax
    public float zoomFactor()
    {
        float factor;
        // A zero range returns 1 to avoid dividing by zero. Otherwise the result leaves 0 to 1
        // when zoom is outside the range; zoom 450 between 300 and 600 gives 0.5.
        if (zoomMax - zoomMin == 0)
            factor = 1.0f;
        else
            factor = (zoom - zoomMin) / (zoomMax - zoomMin);
        return factor;
    }
    
    /**
     * Clamps contentZoom to [zoomMin, zoomMax × zoomMaxModifier], and does nothing while zoomMax
     * is 0.
     */
    void constrainZoom()
    {
        if (zoomMax == 0)
            return;

        if( contentZoom > zoomMax * zoomMaxModifier )
        {
            contentZoom = zoomMax * zoomMaxModifier;
        }
        
        // zoomMin is always enforced.
        if( contentZoom < zoomMin )
        {
            contentZoom = zoomMin;
        }
        
    }
    
    /**
     * Requests zoom z and eases toward the clamped value. When zooming in, it also nudges the
     * focus toward the world point under the screen point.
     */
    public void setZoomToTarget(CGPoint point, float z)
    {
        // Constrain the zoom before computing the x,z offset so it respects min/max zoom.
        float last_cZoom = contentZoom;
        contentZoom = z;
        
        constrainZoom();
        animateToZoom = contentZoom;
        // The shift is (old - new clamped zoom) × 0.0095 units. Going from 400 to 300 moves the
        // focus 0.95 units toward the touched point, and setFocus applies the bounds limits.
        if (z < last_cZoom) {
            // old_focus aliases animateToPosition; it is read before setFocus overwrites it.
            Vertex old_focus = animateToPosition;
            Vertex zoom_focus = DriveEngine.currentScene().worldPointFromScreenPoint(point);
            
            zoom_focus.subtract(old_focus, move_vector);
            
            move_vector.setLength((last_cZoom - contentZoom) * 0.0095f);
            
            setFocus(Vertex.make(old_focus.x + move_vector.x, 0, old_focus.z + move_vector.z), DriveEngine.currentScene().touchInProgress);
        }
        
    }
    
    void setZoomMinByRatio(float newZoomRatioMin)
    {
        // Only apply a positive ratio when the screen dimension is known.
        if (newZoomRatioMin > 0)
        {
            float largestDimension = ScreenMetrics.largestDimension;
            if (largestDimension > 0)
            {
                // Example: a largest dimension of 1024, ratio 0.375 and screen size ratio 1 give
                // zoomMin 384. animateToZoom is raised to match so the eased zoom does not settle
                // below the new minimum.
                zoomMin = largestDimension * newZoomRatioMin / ScreenMetrics.screenSizeRatio();
                
                if (animateToZoom < zoomMin)
                {
                    animateToZoom = zoomMin;
                }
            }
        }
    }
    
    public void setZoom(float newZoom)
    {
        zoom = newZoom;
    }
    
    public void setAnimateToZoom(float newAnimateToZoom)
    {
        animateToZoom = newAnimateToZoom;
    }
    
    public void setFarPlaneModifier(float farPlaneModifier)
    {
        this.farPlaneModifier = farPlaneModifier;
    }
    
    /**
     * Zoom relative to the current request: f = 0.9 asks for 90% of contentZoom, which counts as
     * zooming in.
     */
    void setZoomDiff(CGPoint pt, float f)
    {
        setZoomToTarget(pt, contentZoom * f);
    }
    
    /**
     * Interpolates the eye-distance factor from kPortraitAdjust at 0° and 180° to 1.0 at 90° and
     * 270°. At 45° it is 1.744186 - 0.744186 × 0.5 = 1.372093. A RootAppBase flag forces 1, and a
     * negative angle also yields 1.
     */
    float zoomMultiplier()
    {
        float zoomMultiplier = 1.0f;
        
        final float screen_scale_factor_portrait = kPortraitAdjust;
        final float screen_scale_factor_landscape = 1.0f;
        
        if( screenAngle >= 0.0 && screenAngle < 90.0 )
        {
            zoomMultiplier = screen_scale_factor_portrait + (screen_scale_factor_landscape - screen_scale_factor_portrait) * screenAngle/90.0f;
        }
        else if( screenAngle >= 90.0 && screenAngle < 180.0 )
        {
            zoomMultiplier = screen_scale_factor_landscape + (screen_scale_factor_portrait - screen_scale_factor_landscape) * (screenAngle-90)/90.0f;
        }
        else if( screenAngle >= 180.0 && screenAngle < 270.0 )
        {            
            zoomMultiplier = screen_scale_factor_portrait + (screen_scale_factor_landscape - screen_scale_factor_portrait) * (screenAngle-180)/90.0f;            
        }
        else if( screenAngle >= 270.0 )
        {
            zoomMultiplier = screen_scale_factor_landscape + (screen_scale_factor_portrait - screen_scale_factor_landscape) * (screenAngle-270)/90.0f;
        }
        
        
        if( RootAppBase.DRAGON_STORY() )
        {
            zoomMultiplier = 1.0f;
        }
        
        return zoomMultiplier;
    }
    
    /**
     * Stored for setFocus, where it extends the upper limits and scales the border.
     */
    void setMaxBoundsModifier(float v)
    {
        this.maxBoundsModifier = v;
    }
    
    void setMinBoundsModifier(float v)
    {
        this.minBoundsModifier = v;
    }
}
