/*
 * Draws a textured rectangle that always faces the camera, anchored to an owner's position,
 * through OpenGL ES 1.x client arrays. The constructor registers each instance with the current
 * scene and dealloc unregisters it. draw picks a texture, falling back to the previous key,
 * optionally pulses alpha, then calls drawQuad. drawQuad has updateQuad rebuild the quad and its
 * native buffers only when something changed, skips the draw when a throttled frustum test fails,
 * and emits a four-vertex triangle strip. billboardQuad builds a separate quad with baseline
 * shifts and UV panning, which intersectsWithRay uses for picking.
 */
package com.belratix.dolphin.drive;

import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Quad;
import com.belratix.dolphin.drive.geometry.Size;
import com.belratix.dolphin.drive.geometry.Triangle;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BillboardPrimitive extends Primitive {
    
    /* Render Layers */
    public static final int ZERO_LAYER = 0;
    public static final int GROUND_LAYER = 2;
    public static final int EXPANSION_LAYER = 99;
    public static final int ITEM_LAYER = 100;
    public static final int STATUS_LAYER = 150;
    public static final int CURSOR_LAYER = 699;
    public static final int CURSOR_ITEM_LAYER = 700;
    public static final int CONFIRM_LAYER = 900;
    public static final int PROGRESS_BACKGROUND_LAYER = 1000;
    public static final int PROGRESS_FOREGROUND_LAYER = 1001;
    public static final int REWARD_LAYER = 1100;
    public static final int STATE_LAYER = 1150;
    public static final int TUTORIAL_ARROW_LAYER = 1200;
    
    protected static final int NUM_VERTS_PER_QUQAD = 4;
    
    /**
     * Static scratch values shared by every instance; updateQuad fills them first and compares
     * them with the per-instance cache, so no new objects are allocated each frame.
     */
    private static final Vertex sharedBillboardCenter = Vertex.make(); // SHARED Center for ALL billboards
    private static final CGPoint sharedBillboardPoint = new CGPoint();
    
    // baseLines-related constants
    public static final int BaseLineCenter = 0;
    public static final int BaseLineLeft = 1<<0;
    public static final int BaseLineRight = 1<<1;
    public static final int BaseLineTop = 1<<2;
    public static final int BaseLineBottom = 1<<3;
    
    /**
     * Native-ordered direct buffers that glVertexPointer and glTexCoordPointer can read. The
     * vertex buffer holds 4*3*4 = 48 bytes, four xyz float vertices, and the texture buffer 4*2*4
     * = 32 bytes.
     */
    public static class CachedQuad {
        ByteBuffer bbv = ByteBuffer.allocateDirect(4*3*4); // 4 vertices, 3 components
        public FloatBuffer vertexBuffer;
        ByteBuffer bbt;
        public FloatBuffer texBuffer;
        public CachedQuad() {
            bbv.order(ByteOrder.nativeOrder());
            vertexBuffer = bbv.asFloatBuffer();
            
            bbt = ByteBuffer.allocateDirect(4*2*4); // 4 texcoords, 2 components
            bbt.order(ByteOrder.nativeOrder());
            texBuffer = bbt.asFloatBuffer();
        }
    }
    
    /**
     * draw copies texKey here after each successful bind, so a later failed bind can still draw
     * with the last texture that worked.
     */
    public int prevTexKey = 0; // Used while a new texture is being loaded
    public int texKey = 0;
    
    protected float width;
    protected float height;
    
    /**
     * Sub-rectangle of the texture to show. billBoardSize scales by its extent, and billboardQuad
     * shifts the quad by its centre's offset from 0.5.
     */
    public float u0, u1, v0, v1; // Texture min/max uv
    
    public int baseLines; // bitmask for where the baseline is
    
    /**
     * Added to the owner position when the centre is built; only offset.y, not position.y or the
     * owner's y, sets the centre's height.
     */
    protected final Vertex offset = Vertex.make();
    /**
     * Owner position seen at the last rebuild; updateQuad compares it each frame so that owner
     * movement forces a rebuild.
     */
    private final Vertex lastOwnerPosition = Vertex.make();
        
    public double rotation;
    public float alphaMultiplier;
        
    protected boolean hidden = false;
    protected boolean modelIsAvatar;
        
    protected final Vertex position;
    protected final Vertex scale = Vertex.make();
    
    public boolean constantSize = false;
    
    public boolean horizontalFlip = false;
    public boolean pulsing = false;
    
    /**
     * Set by every setter that changes geometry or texture; updateQuad clears it after rewriting
     * the buffers.
     */
    protected boolean dirty = true;
    protected boolean inFrustum = true;
    
    public final Color color = new Color(255, 255, 255, 255);
    
    public int layer = ZERO_LAYER; // Renderer-only; layer that this UI element occupies
    public int priority = 0; // Default z-buffer priority - used to sort within a render layer
    /**
     * Zero means no override, so getLayer falls back to layer.
     */
    public int overrideLayer = ZERO_LAYER; // gets returned instead of layer by getLayer to temporarily move layers
    
    /**
     * Returned as a shared zero result whenever a centre can't be computed, so callers must not
     * modify it.
     */
    private final Vertex kZeroVertex = Vertex.make();
    private final Vertex kCachedBillboardCenter = Vertex.make();
    
    private Vertex shift = Vertex.make();
    private Vertex cachedResult = Vertex.make();
    private Vertex right = Vertex.make();
    private Vertex up = Vertex.make();
    private Vertex uOffset = Vertex.make();
    private Vertex vOffset = Vertex.make();
    private Vertex uvOffset = Vertex.make();
    
    /**
     * Per-instance copies of the last centre and size used for quad, compared with the shared
     * static scratch to decide whether cameraFacingQuad must run again.
     */
    private final Vertex billboardCenter = Vertex.make();
    private final CGPoint billboardPoint = new CGPoint();
    private boolean lastHorizontalFlip = horizontalFlip;
    private float lastWidth;
    private float lastHeight;
    private Quad quad = new Quad();
    protected CachedQuad cachedQuad = new CachedQuad();
    /**
     * Flat copies of quad in triangle-strip order (vertices 0, 1, 3, 2), copied into cachedQuad on
     * each rebuild.
     */
    protected float[] vertices = new float[12];
    protected float[] texcoords = new float[8];
    public String currentTexture;
    public final Color cachedColor = new Color(255, 255, 255, 255);
    /**
     * Reused by getPosition(), so every call overwrites the vertex it returned last time.
     */
    Vertex cachedGetPosition = Vertex.make();
    
    /**
     * Time of the last sphereInFrustum test; drawQuad retests a visible billboard only when more
     * than FUSTUM_CULL_FREQUENCY milliseconds have passed.
     */
    protected long lastFrustumCheckTime;
    public static final int FUSTUM_CULL_FREQUENCY = 250;
    
    /**
     * Base size used by getFarDistance; it stays zero until setCachedBaseSize is called or the
     * model is marked as an avatar.
     */
    protected float cachedW = 0;
    protected float cachedH = 0;
    
    protected boolean hasCachedWH = false;
    
    public BillboardPrimitive(DriveStar owner) {
        super(owner);
        scale.set(1, 1, 1);
        this.width = 1.0f;
        this.height = 1.0f;
        this.u0 = 0.0f;
        this.u1 = 1.0f;
        this.v0 = 0.0f;
        this.v1 = 1.0f;
        this.position = Vertex.make(0, 0, 0);
        this.color.set(255, 255, 255, 255);
        this.baseLines = 0;
        this.alphaMultiplier = 1.0f;
        this.modelIsAvatar = false;
        // Registration happens as soon as the object is built, so each instance, including
        // deepCopy results, must be balanced by dealloc.
        DriveEngine.currentScene.registerBillboard(this);
        cachedGetPosition = Vertex.make();
    }
    
    public void setWidth(float width) {
        this.width = width;
    }
    
    public float width() {
        return width;
    }
    
    public void setHeight(float height) {
        this.height = height;
    }
    
    public float height() {
        return height;
    }
    
    public void setModelIsAvatar() {
        this.modelIsAvatar = true;
    }
    
    @Override
    public void dealloc() {
        DriveEngine.currentScene.unregisterBillboard(this);
        super.dealloc();
    }

    /**
     * Only a real change has any effect. Unhiding registers again with the scene; hiding just sets
     * the flag and leaves registration alone.
     */
    public void setHidden(boolean shouldBeHidden) {
        if(this.hidden != shouldBeHidden) {
            this.hidden = shouldBeHidden;
            if(this.hidden) {
                this.hidden = true;
            } else {
                DriveEngine.currentScene.registerBillboard(this);
            }
        }
    }

    /**
     * Resolves the owner's current position and hands it to the overload. A missing owner or
     * position yields the shared kZeroVertex.
     */
    public Vertex billboardCenter() {
        if (owner == null) {
            return kZeroVertex;
        }
        
        Vertex ownerPos = owner.getPosition();
        if (ownerPos == null) {
            return kZeroVertex; // Ditto, shared object
        }
        
        return this.billboardCenter(ownerPos);
    }
    
    
    /**
     * x and z add position, owner and offset, while y is offset.y alone. The result is a reused
     * instance field that the next call overwrites.
     */
    public Vertex billboardCenter(Vertex ownerPos) {
        if (owner == null || position == null || offset == null || ownerPos == null) {
            return kZeroVertex;
        }
        kCachedBillboardCenter.set(position.x + ownerPos.x + offset.x, offset.y, position.z + ownerPos.z + offset.z);
        return kCachedBillboardCenter;
    }    
    
    /**
     * Without constantSize, width 2 at scale 1 with the full UV range gives w = 1.4142135 * 2 ≈
     * 2.83. With constantSize the size grows with camera distance over the largest screen
     * dimension, so the on-screen size holds steady, and it is cut by 0.75 when the view's
     * orientation is 1 or 2. Both results are then scaled by the UV extent: u0 = 0.25 and u1 =
     * 0.75 halve w.
     */
    public Size billBoardSize(Vertex center) {
        float w, h;
        if(constantSize) {
            Vertex cameraPosition = DriveEngine.currentScene.cameraPosition();
            float mult = center.distance(cameraPosition) / (1.05f * ScreenMetrics.largestDimension); // TODO: what to multiple by?
            // Take into account orientation change
            if(CallCenter.getGameActivity().glview.orientation == 1 || CallCenter.getGameActivity().glview.orientation == 2) {
                mult *= 0.75f;
            }
            w = 2.828427f*mult*width*scale.x;
            h = 2.828427f*mult*height*scale.y;
        } else {
            w = 1.4142135f*scale.x*width;
            h = 1.4142135f*scale.y*height;
        }
        w *= (1 - u0 - (1 - u1)); // By 1 - u0 - (1 - u1) using u0, u1, v0 and v1 we can pan any module texture anywhere on the 3D item.
        h *= (1 - v0 - (1 - v1));
        
        return new Size(w, h);
    }
        
    public Quad billboardQuad() {
        Vertex center = billboardCenter();
        Quad q;

        // A new quad built from the current owner position, used for hit testing; it doesn't
        // change the cached quad that drawQuad renders.
        q = DriveEngine.currentScene.camera.cameraFacingQuad(billBoardSize(center), center, (float)rotation);
        
        // Start from no shift so earlier calls don't accumulate
        shift.reset();
        // LEFT/RIGHT TEST
        if((baseLines & BaseLineLeft) != 0) {
            // A left baseline moves the quad by half the edge from vertex 0 to vertex 1, so its
            // left edge lands on the centre instead of straddling it. Right moves it the opposite
            // way.
            q.vertex[1].subtract(q.vertex[0], cachedResult);
            cachedResult.multiply(0.5f, shift);
        } else if((baseLines & BaseLineRight) != 0) {
            q.vertex[0].subtract(q.vertex[1], cachedResult);
            cachedResult.multiply(0.5f, shift);
        }
        // UP/DOWN TEST
        if((baseLines & BaseLineBottom) !=0) {
            // Same as above for the vertical edge from vertex 0 to vertex 3. The vertical
            // half-edge is added to shift, so baseLines = Left|Bottom = 9 moves the quad by both
            // halves.
            q.vertex[3].subtract(q.vertex[0], cachedResult);
            cachedResult.multiply(0.5f, cachedResult);
            shift.add(cachedResult, shift);
        } else if((baseLines & BaseLineTop) !=0) {
            q.vertex[0].subtract(q.vertex[3], cachedResult);
            cachedResult.multiply(0.5f, cachedResult);
            shift.add(cachedResult, shift);
        }
        for(int i = 0; i < 4; ++i) {
            q.vertex[i].add(shift, q.vertex[i]);
        }
        
        // Unit edge directions of the shifted quad, used to slide it so that a partial UV window
        // stays where it would sit on the full texture.
        q.vertex[1].subtract(q.vertex[0], right); // reusing memory
        q.vertex[2].subtract(q.vertex[1], up);
        
        right.normalize();
        up.normalize();
        // Offset of the UV window's centre from the texture centre. u0 = 0.5 and u1 = 1 give 0.25
        // + 0.5 - 0.5 = 0.25, so uOffset is right * width * 0.25 * 1.4142135. A centred window
        // such as 0.25..0.75 gives zero.
        float centerXoffset = (u1 - u0)/2 + u0 - 0.5f;
        float centerYoffset = (v1 - v0)/2 + v0 - 0.5f;
        
        right.multiply(width*centerXoffset*1.4142135f, uOffset);
        up.multiply(height*centerYoffset*1.4142135f, vOffset);
                
        // Flipping swaps u0 and u1 on each corner, and the horizontal part of the slide changes
        // sign, so the window stays put on the mirrored image.
        if(horizontalFlip) {
            q.u[0] = u1; q.v[0] = v0;
            q.u[1] = u0; q.v[1] = v0;
            q.u[2] = u0; q.v[2] = v1;
            q.u[3] = u1; q.v[3] = v1;
            vOffset.subtract(uOffset, uvOffset);
            q.vertex[0].add(uvOffset, q.vertex[0]);
            q.vertex[1].add(uvOffset, q.vertex[1]);
            q.vertex[2].add(uvOffset, q.vertex[2]);
            q.vertex[3].add(uvOffset, q.vertex[3]);
        } else {
            q.u[0] = u0; q.v[0] = v0;
            q.u[1] = u1; q.v[1] = v0;
            q.u[2] = u1; q.v[2] = v1;
            q.u[3] = u0; q.v[3] = v1;
            vOffset.add(uOffset, uvOffset);
            q.vertex[0].add(uvOffset, q.vertex[0]);
            q.vertex[1].add(uvOffset, q.vertex[1]);
            q.vertex[2].add(uvOffset, q.vertex[2]);
            q.vertex[3].add(uvOffset, q.vertex[3]);
        }
        
        return q;
    }
    
    public boolean isHidden() {
        return hidden;
    }
    
    public void setScale(Vertex scale) {
        this.scale.set(scale);
        this.dirty = true;
    }
    
    public void setScale(float x, float y, float z) {
        scale.set(x, y, z);
        this.dirty = true;
    }
    
    public void setScale(float scale) {
        this.setScale(scale, scale, scale);
    }
    
    public Vertex getScale() {
        return Vertex.make(scale);
    }
    
    public void setOffset(Vertex offset) {
        this.offset.set(offset);
        this.dirty = true;
    }
    
    public void setOffset(float x, float y, float z) {
        offset.set(x, y, z);
        this.dirty = true;
    }
    
    public Vertex getOffset() {
        return Vertex.make(offset);
    }
    
    public float getOffsetX() {
        return offset.x;
    }
        
    public float getOffsetY() {
        return offset.y;
    }
    
    public float getOffsetZ() {
        return offset.z;
    }
    
    /**
     * Sort key made from the sum of the x and z coordinates plus half the cached width and height.
     * Avatars force the cached size to 1.5 by 1.5 on each call. Without an owner, the position's x
     * and z are counted twice.
     */
    public float getFarDistance() {
        if (position == null) {
            return 0;
        }
        if (modelIsAvatar) {
            this.cachedW = 1.5f;
            this.cachedH = 1.5f;
            hasCachedWH = true;
        }
        float farDistance;
        DriveStar curOwner = owner; 
        if (curOwner == null) {
            farDistance = (float)(position.x*2 + cachedW*0.5f + position.z*2 + cachedH*0.5);
        } else {
            Vertex ownerPos = curOwner.getPosition();
            farDistance = (float)(position.x + ownerPos.x + cachedW*0.5f + (position.z + ownerPos.z) + cachedH*0.5);
        }
        return farDistance;
    }
    
    /**
     * Requires a non-null owner. A change in width, height or owner position marks the quad dirty,
     * and only a dirty quad is reprocessed.
     */
    protected void updateQuad(float angle) {
        Vertex ownerPosition = owner.position();
        if(this.lastWidth != this.width || this.lastHeight != this.height || ownerPosition.x != lastOwnerPosition.x || ownerPosition.y != lastOwnerPosition.y || ownerPosition.z != lastOwnerPosition.z) {
            this.dirty = true;
        }
        if(this.dirty) {
            // Built in the static scratch first, so an unchanged centre and size cost no
            // allocation and skip cameraFacingQuad.
            BillboardPrimitive.sharedBillboardCenter.set(position.x + ownerPosition.x + offset.x, offset.y, position.z + ownerPosition.z + offset.z);
            
            float w, h;
            if(constantSize) {
                Vertex cameraPosition = DriveEngine.currentScene.cameraPosition();
                float mult = BillboardPrimitive.sharedBillboardCenter.distance(cameraPosition) / ScreenMetrics.largestDimension * 1.05f * 0.75f; // TODO: what to multiple by?
                w = 2.828427f*mult*width*scale.x;
                h = 2.828427f*mult*height*scale.y;
            } else {
                w = 1.4142135f*scale.x*width;
                h = 1.4142135f*scale.y*height;
            }
            BillboardPrimitive.sharedBillboardPoint.x = w;
            BillboardPrimitive.sharedBillboardPoint.y = h;
            
            // Full rebuild: new camera-facing geometry, with u mirrored as 1 - u when flipped, and
            // the arrays refilled.
            if(!BillboardPrimitive.sharedBillboardCenter.equals(billboardCenter) || !BillboardPrimitive.sharedBillboardPoint.equals(billboardPoint)) {
                billboardCenter.set(BillboardPrimitive.sharedBillboardCenter);
                billboardPoint.set(BillboardPrimitive.sharedBillboardPoint);

                DriveEngine.currentScene.camera.cameraFacingQuad(billboardPoint, billboardCenter, angle, this.quad);
                if(horizontalFlip) {
                    for(int i = 0; i < 4; ++i) {
                        quad.u[i] = 1 - quad.u[i];
                    }
                }
                
                lastHorizontalFlip = horizontalFlip;

                // Update our vertexArrays:
                int idx = 0;
                vertices[idx++] = quad.vertex[0].x;
                vertices[idx++] = quad.vertex[0].y;
                vertices[idx++] = quad.vertex[0].z;
                vertices[idx++] = quad.vertex[1].x;
                vertices[idx++] = quad.vertex[1].y;
                vertices[idx++] = quad.vertex[1].z;
                // Swapping vertices 2 and 3 turns the quad's corner order into the zigzag order
                // that GL_TRIANGLE_STRIP needs for two triangles.
                vertices[idx++] = quad.vertex[3].x; // Note: using vertex 3 now for OpenGL ES
                vertices[idx++] = quad.vertex[3].y; // Note: using vertex 3 now for OpenGL ES
                vertices[idx++] = quad.vertex[3].z; // Note: using vertex 3 now for OpenGL ES
                vertices[idx++] = quad.vertex[2].x;
                vertices[idx++] = quad.vertex[2].y;
                vertices[idx++] = quad.vertex[2].z;
            
                idx = 0;
                texcoords[idx++] = quad.u[0];
                texcoords[idx++] = quad.v[0];
                texcoords[idx++] = quad.u[1];
                texcoords[idx++] = quad.v[1];
                texcoords[idx++] = quad.u[3]; // Note: using coord 3 now for OpenGL ES
                texcoords[idx++] = quad.v[3]; // Note: using coord 3 now for OpenGL ES
                texcoords[idx++] = quad.u[2];
                texcoords[idx++] = quad.v[2];
            } else {
                // Geometry is unchanged; only a flip toggle needs handling, so the u values are
                // mirrored and rewritten into their even slots, which follow the same 0, 1, 3, 2
                // order.
                if(this.lastHorizontalFlip != this.horizontalFlip) {
                    for(int i = 0; i < 4; ++i) {
                        quad.u[i] = 1 - quad.u[i];
                    }
                    this.lastHorizontalFlip = this.horizontalFlip;
                    texcoords[0] = quad.u[0];
                    texcoords[2] = quad.u[1];
                    texcoords[4] = quad.u[3];
                    texcoords[6] = quad.u[2];

                }
            }
            // Runs on every dirty pass, even when nothing was rebuilt. Rewinding to 0 after put
            // leaves the buffers ready for glVertexPointer and glTexCoordPointer to read from the
            // start.
            cachedQuad.vertexBuffer.position(0);
            cachedQuad.vertexBuffer.put(vertices).position(0);
            cachedQuad.texBuffer.position(0);
            cachedQuad.texBuffer.put(texcoords).position(0);
           
            this.lastWidth = this.width;
            this.lastHeight = this.height;
            this.lastOwnerPosition.set(ownerPosition);
            
            this.dirty = false;
        }
    }
    
    /**
     * Brings the cached quad up to date with no rotation before returning it; the returned object
     * is the instance's own quad, which later updates change.
     */
    public Quad getQuad() {
        updateQuad(0.0f);
        return quad;
    }
    
    /**
     * Updates geometry first, so the frustum test uses the current billboardCenter. The sphere
     * radius is 0.75 * sqrt(area); a 2 by 2 billboard at scale 1 gives 1.5. Off-screen billboards
     * are retested every frame, and visible ones at most every 250 ms.
     */
    protected void drawQuad(Color c, float angle) {        
        updateQuad(angle);
        
        if(!constantSize) { // Expensive frustum check skipped for constant-size billboards
            long currentTime = System.currentTimeMillis();
            if(!inFrustum || currentTime - lastFrustumCheckTime > FUSTUM_CULL_FREQUENCY) {
                inFrustum = DriveEngine.currentScene.camera.sphereInFrustum(billboardCenter, (float)(0.75 * Math.sqrt(width*scale.x*height*scale.y)));
                lastFrustumCheckTime = currentTime;
            }
            if(!inFrustum) {
                return;
            }            
        }
        
        GLWrapper.gl.glColor4f(c.r/255.0f, c.g/255.0f, c.b/255.0f, c.a/255.0f);
        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GLWrapper.gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        GLWrapper.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, cachedQuad.vertexBuffer);
        GLWrapper.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cachedQuad.texBuffer);
        GLWrapper.gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Resets the current colour to opaque white after drawing.
        GLWrapper.gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }
    
    public void setCachedBaseSize(float w, float h)
    {
        this.cachedW = w;
        this.cachedH = h;
        hasCachedWH = true; 
    }
    
    /**
     * Skips hidden and owner-less billboards. A texKey of 0 triggers a lookup from currentTexture.
     * If the bind fails, it retries with prevTexKey and gives up only when that fails too.
     */
    public void draw() {
        if(this.hidden || this.owner == null) {
            return;
        }
        if(this.texKey == 0) {
            this.setTextureFile(currentTexture);
        }
        if(!TextureManager.instance.use(this.texKey)) {
            if(this.prevTexKey != 0 && TextureManager.instance.use(prevTexKey)) {
                // fall through to next quad draw
            } else {
                return;
            }
        } else {
            this.prevTexKey = this.texKey;
        }
        float pct;
        int x;
        if (pulsing) {
            // Triangle wave over one second: 250 ms gives pct 0.25, then 0.5 and alpha 127; 500 ms
            // gives 1.0 and alpha 255; 750 ms folds to 0.25, giving alpha 127 again.
            pct = System.currentTimeMillis() % 1000 / 1000.0f;
            if (pct>0.5f) {
                pct = 1.0f-pct;
            }
            pct *= 2.0f;
            x = (int)(255*pct);
            this.cachedColor.a = (short)x;
            this.drawQuad(this.cachedColor, 0.f);
        } else {
            this.drawQuad(this.color, 0.f);
        }
    }
    
    /**
     * Only non-null names with length above zero change currentTexture and texKey; others still
     * set dirty. "empty" clears the key and hides the billboard, while any other name looks up a
     * key and unhides it. The scene is dirtied only when the name actually differs from the
     * current one, including a switch to null.
     */
    public void setTextureFile(String textureFileName) {
        boolean dirtyScene = textureFileName == null && currentTexture != null
                || (textureFileName != null && !textureFileName.equals(currentTexture));
        if(textureFileName != null && textureFileName.length() > 0) {
            currentTexture = textureFileName;
            if(textureFileName.equals("empty")) {
                this.texKey = 0;
                this.setHidden(true);
            } else {
                this.texKey = TextureManager.instance.texKeyForTexFile(textureFileName);
                this.setHidden(false);
            }
        }
        if(dirtyScene) {
            DriveEngine.currentScene.dirtyScene();
        }
        this.dirty = true;
    }
    
    /**
     * A hit needs the ray to cross the camera-facing quad and the texture's pixel mask to be set
     * at the UV of the crossing point, so rays through masked-out pixels don't count.
     */
    public boolean intersectsWithRay(Line ray, Vertex intersectionPoint) {
        boolean result = false;
        
        Quad billboardQuad = this.billboardQuad();
        
        Triangle t = new Triangle();
        if(ray.intersectsQuad(billboardQuad, intersectionPoint, t)) {
            Vertex uv = t.getUVFromVertex(intersectionPoint);
            result = TextureManager.instance.getTextureUVPixelMask(this.texKey, uv.x, uv.y);
            
        }
            
        return result;
    }
    
    /**
     * A nonzero overrideLayer temporarily replaces layer without losing it.
     */
    public int getLayer() {
        return this.overrideLayer != BillboardPrimitive.ZERO_LAYER ? this.overrideLayer : this.layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
    
    @Override
    public void setPosition(Vertex position) {
        this.position.set(position);
        this.dirty = true;
    }
    
    @Override
    public void setPosition(float x, float y, float z) {
        position.set(x, y, z);
        this.dirty = true;
    }
    
    /**
     * Returns the world position: own position plus the owner's. The result is a shared instance
     * field, so callers that keep it must copy it, and any exception gives zero.
     */
    @Override
    public Vertex getPosition() {
        try {
            if (position == null) {
                cachedGetPosition.x = 0.0f;
                cachedGetPosition.y = 0.0f;
                cachedGetPosition.z = 0.0f;
            } else {
                cachedGetPosition.x = position.x;
                cachedGetPosition.y = position.y;
                cachedGetPosition.z = position.z;
            }
            if (owner != null) {
                Vertex ownerPos = owner.position();
                if (ownerPos != null) {
                    cachedGetPosition.x += ownerPos.x;
                    cachedGetPosition.y += ownerPos.y;
                    cachedGetPosition.z += ownerPos.z;
                }
            }
        } catch (Exception e) { 
            cachedGetPosition.x = 0.0f;
            cachedGetPosition.y = 0.0f;
            cachedGetPosition.z = 0.0f;
        }
        return cachedGetPosition;
    }
    
    /**
     * Writes into the caller's vertex instead of shared state. It stays zeroed unless both
     * position and the owner's position are present.
     */
    public void getPosition(Vertex vertex) {
        vertex.reset();
        try {
            if (position == null) return;
            if (owner != null) {
                Vertex ownerPos = owner.position();
                if (ownerPos != null) {
                    vertex.set(position.x + ownerPos.x, position.y + ownerPos.y, position.z + ownerPos.z);
                }
            }
        } catch (Exception e) { 
        }
    }
        

    /**
     * Sets the flag directly without going through the scene, so a later setHidden(false) sees a
     * change and registers again.
     */
    public void billboardClearedByGLRefresh() {
        this.hidden = true;
    }
    
    public void setColor(Color color) {
        this.color.set(color);
    }
    
    public void setColor(int r, int g, int b) {
        this.color.set(r, g, b, color.a);
    }
    
    public void setAlpha(short a) {
        this.color.a = a;
    }
    
    /**
     * The copy registers itself with the scene in its constructor. Layer takes getLayer(), so an
     * active override becomes the copy's base layer and is also copied as overrideLayer. texKey
     * and currentTexture are copied directly, without a new texture lookup.
     */
    @Override
    public Primitive deepCopy() {
        BillboardPrimitive copy = new BillboardPrimitive(this.owner);
        copy.setPosition(this.position);
        copy.texKey = this.texKey;
        copy.setOffset(this.getOffset());
        copy.width = this.width;
        copy.height = this.height;
        copy.setHidden(this.isHidden());
        copy.setScale(this.getScale());
        copy.setLayer(this.getLayer());
        copy.priority = this.priority;
        copy.color.set(this.color);
        copy.constantSize = this.constantSize;
        copy.u0 = this.u0;
        copy.u1 = this.u1;
        copy.v0 = this.v0;
        copy.v1 = this.v1;
        copy.horizontalFlip = this.horizontalFlip;
        copy.currentTexture = this.currentTexture;
        copy.overrideLayer = this.overrideLayer;
        copy.pulsing = this.pulsing;
        copy.rotation = this.rotation;
        
        return copy;
    }
    
    public void setupWithView(StormHashMap view) {
        setupWithView(view, false);
    }
    
    /**
     * Width and height are replaced only by positive values, so a missing or zero entry keeps the
     * current size. The offset's y is forced to 0. skip leaves the texture untouched.
     */
    public void setupWithView(StormHashMap view, boolean skip) {
        if(view != null) {
            float viewFloat = view.getFloat("width");
            if(viewFloat > 0.0f) {
                this.width = viewFloat;
            }
            viewFloat = view.getFloat("height");
            if(viewFloat > 0.0f) {
                this.height = viewFloat;
            }
            this.setOffset(Vertex.make(view.getFloat("offsetX"), 0.0f, view.getFloat("offsetZ")));
            if(!skip) {
                this.setTextureFile(view.getString("texture"));
            }
            this.dirty = true;
        }
    }
}
