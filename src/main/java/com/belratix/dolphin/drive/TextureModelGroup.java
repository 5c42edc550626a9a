/*
 * Batches the vertex lists of many primitives that share one texture into a single GPU buffer.
 * Each primitive gets an integer key from getVertexKey and stores its list under it with
 * setVertexArrayForKey. pointCount tracks the total across all lists, and any change sets
 * vboIsDirty. draw rebuilds the buffer from every list when it is dirty, then binds the texture
 * through TextureManager and draws all points as triangles with this group's depth settings.
 */
package com.belratix.dolphin.drive;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureModelGroup
{
   
    /**
     * The first key handed out is 101, and later keys count up from there, well away from the 0
     * that ModelPrimitive treats as no key.
     */
    protected int nextVertexKey = 100;
    protected int layer;
    protected boolean ztest; 
    protected boolean zwrite;    
    /**
     * Running total of points in all stored lists. draw uses it to size the float array and the
     * buffer and as the draw count, so it must match the lists.
     */
    protected int pointCount = 0;
    private VertexBufferObj vertexVbo;
    protected boolean vboIsDirty = true;
    protected HashMap<Integer, ArrayList<InterleavedVertex>> interleavedVertexArray 
        = new HashMap<Integer, ArrayList<InterleavedVertex>>();
    
    private GLStateManager.BlendMode blendMode = GLStateManager.BlendMode.BlendAlpha;
    
    private int texKey = 0;
    
    private float alphaMultiplier = 1;

    public TextureModelGroup() 
    {

    }
    
    @Override
    public String toString()
    {
        return "TextureModelGroup[pointCount=" + pointCount + ",nextVertexKey=" + this.nextVertexKey + ",nextStartIndex=" + this.pointCount + "]";
    }

    public void setAlphaMultiplier( float newAlphaMultiplier )
    {
        if( alphaMultiplier != newAlphaMultiplier )
        {
            alphaMultiplier = newAlphaMultiplier;
            vboIsDirty = true;
        }
    }
    
    public void setLayer( int newLayer )
    {
        layer = newLayer;
        // A layer change asks the manager to re-sort its groups.
        TextureModelGroupManager.instance().isSortDirty = true;
    }
    
    public void setTexKey( int newTexKey )
    {
        texKey = newTexKey;
    }
    
    public boolean isZtest() {
        return ztest;
    }

    public void setZtest(boolean ztest) {
        this.ztest = ztest;
    }
    
    public boolean isZwrite() {
        return zwrite;
    }

    public void setZwrite(boolean zwrite) {
        this.zwrite = zwrite;
    }
        
    public void setBlendMode( GLStateManager.BlendMode mode )
    {
        blendMode = mode;
    }
    
    public void dealloc()
    {    
        interleavedVertexArray.clear();
        pointCount = 0;
        vboIsDirty = true;
    }

    public int getVertexKey()
    {
        return ++nextVertexKey;
    }

    public void setVertexArrayForKey( int vertexKey, ArrayList<InterleavedVertex> vertexVector ) 
    {
        // Replacing a key first subtracts the old list's size. Example: a key holding 36 points
        // replaced by a 24-point list moves pointCount by -36 and then +24. The list is kept by
        // reference, so the caller's later in-place edits reach the buffer only after another call
        // here marks it dirty.
        List<InterleavedVertex> vptr = interleavedVertexArray.get(vertexKey);
        if( vptr != null )
        {
            pointCount -= vptr.size();
        }
        interleavedVertexArray.put(vertexKey, vertexVector);
        pointCount += vertexVector.size();
        vboIsDirty = true;
    }

    public void deleteVertexKey( int vertexKey )
    {
    	List<InterleavedVertex> vptr = interleavedVertexArray.get(vertexKey);
        if( vptr != null )
        {
            pointCount -= vptr.size();
            interleavedVertexArray.remove(Integer.valueOf(vertexKey));
        }
        // The buffer is marked dirty even when the key was unknown.
        vboIsDirty = true;
    }

    public void draw() {
        try {
            if (vboIsDirty) {
                // Each point takes nine floats: position, uv, rgb scaled to 0..1 and alpha taken
                // from alphaMultiplier. The array is sized from pointCount.
                float[] vertices = new float[pointCount * 9];
                // Lists are laid out in the HashMap's iteration order, not key order. Colors are
                // divided by 255: an r of 255 becomes 1.0 and 128 about 0.502.
                int vpos = 0;
                for (ArrayList<InterleavedVertex> vlist : interleavedVertexArray.values()) 
               	{
                    for (InterleavedVertex v : vlist) {
                        vertices[vpos++] = v.x;
                        vertices[vpos++] = v.y;
                        vertices[vpos++] = v.z;
                        vertices[vpos++] = v.u;
                        vertices[vpos++] = v.v;
                        vertices[vpos++] = v.r / 255.0f;
                        vertices[vpos++] = v.g / 255.0f;
                        vertices[vpos++] = v.b / 255.0f;
                        vertices[vpos++] = alphaMultiplier;
                   
                    }
                }
                // Four bytes per float: 36 points need 36 * 9 * 4 = 1296 bytes.
                FloatBuffer vertBuff = ByteBuffer
                        .allocateDirect(4 * pointCount * 9).order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
                ((Buffer) vertBuff).position(0);
                ((Buffer) vertBuff.put(vertices)).position(0);

                // The old buffer is released before its replacement is built.
                if (vertexVbo != null) {
                    vertexVbo.dealloc();
                    vertexVbo = null;
                }
                int dataSizeInByte = pointCount * 9 * 4;
                vertexVbo = new VertexBufferObj(GLES20.GL_ARRAY_BUFFER, dataSizeInByte, vertBuff,
                        GLES20.GL_STATIC_DRAW, 4);
                ((Buffer) vertBuff).clear();
                vertices = null;
                vboIsDirty = false;
            }
            // Drawing happens only when the texture can be used; a rebuilt buffer is kept either
            // way.
            if (TextureManager.instance.use(texKey)) {
                GLStateManager.instance.setZTest(ztest);
                GLStateManager.instance.setZWrite(zwrite);
                GLWrapper.glDrawArraysWithVbo(vertexVbo, GLES20.GL_TRIANGLES, 0, pointCount, true);
            }
        } catch (OutOfMemoryError ex) {

        }
    }
}
