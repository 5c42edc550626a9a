/*
 * Turns a model's vertices into a colored, transformed vertex list and keeps that list registered
 * in the TextureModelGroup for its texture. setTexKey drops any earlier registration, grows vptr
 * to the model's vertex count and takes a fresh vertex key from the group, and setVertexKey then
 * pushes the first list. After that, setPosition, setRotation, setColor, setHidden and
 * setTextureScale rebuild the list in place and hand it back to the group, and each push marks the
 * scene dirty. setScale, the per-axis scale setters, setOffset and the per-axis texture scale
 * setters only store values, so they take effect on the next rebuild.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;

import java.util.ArrayList;

public class ModelPrimitive extends Primitive
{
    /**
     * Together these name this primitive's slot: texKey picks the group and vertexKey the entry
     * inside it. Zero in either means not registered, and removeFromModelGroup only touches a
     * group when both are set.
     */
    private int texKey;
    private int vertexKey;

    protected boolean hidden;
    
    protected final Vertex offset = Vertex.make();
    private final Vertex position = Vertex.make();
    protected final Vertex rotation = Vertex.make();
    private final Color color = new Color(255,255,255,255);
    
    protected Model3D model3D = null;
    
    protected String textureFileName = null;
    
    public float scaleX;
    protected float scaleY;
    protected float scaleZ;
    protected float textureScaleX;
    protected float textureScaleY;
    
    private boolean ownsModel;
        
    /**
     * Output list owned by this primitive and handed to the group by reference.
     * updateUnderlyingPosition rewrites its entries in place, reusing each InterleavedVertex and
     * creating one only where a slot holds null.
     */
    private ArrayList<InterleavedVertex> vptr = new ArrayList<InterleavedVertex>();

    public String filePath;

    public ModelPrimitive(DriveStar owner)
    {
        super(owner);
    }

    /**
     * Builds its own Model3D from the given model and records that it owns it. No texture is set
     * yet, so the setTextureScale call here finds texKey at zero and pushes nothing.
     */
    public ModelPrimitive(Model3D model)
    {
        color.set(255, 255, 255, 255);
        position.set(0, 0, 0);
        rotation.set(0, 0, 0);
        offset.set(0, 0, 0);
        scaleX = scaleY = scaleZ = 1.0f;
        setTextureScale(1f);

        model3D = new Model3D(model);
        ownsModel = true;
    }

    /**
     * Takes the model from Model3DManager by file name and keeps the path so deepCopy can load the
     * same file again. The model is not owned by this primitive.
     */
    public ModelPrimitive(String objFile)
    {
        color.set(255, 255, 255, 255);
        offset.set(0, 0, 0);
        position.set(0, 0, 0);
        rotation.set(0, 0, 0);
        scaleX = scaleY = scaleZ = 1.0f;
        textureScaleX = textureScaleY = 1.0f;
        filePath = objFile;

        model3D = Model3DManager.instance().loadWithFileName(objFile);
        ownsModel = false;
    }

    /**
     * Places the first vertexCount entries of the array into a new Model3D and registers that
     * model with Model3DManager under name. The slots are assigned, so the array and the model
     * share the same InterleavedVertex objects.
     */
    public ModelPrimitive(InterleavedVertex[] vertices, int vertexCount, String name) {
        color.set(255, 255, 255, 255);
        position.set(0, 0, 0);
        rotation.set(0, 0, 0);
        scaleX = scaleY = scaleZ = 1.0f;

        model3D = new Model3D(vertexCount);
        model3D.vertexCount = vertexCount;
        for (int i = 0; i < vertexCount; i++) {
            model3D.vertices[i] = vertices[i];
        }
        Model3DManager.instance().registerModel3D(model3D, name);
        setTextureScale(1f);
        ownsModel = false;
    }

    /**
     * Leaves the group before dropping the model, so the group stops counting this primitive's
     * points.
     */
    public void dealloc()
    {
        removeFromModelGroup();
        model3D = null;
        super.dealloc();
    }

    public void removeFromModelGroup()
    {
        if( this.texKey != 0 && this.vertexKey != 0 )
        {
            TextureModelGroup modelGroup = TextureModelGroupManager.instance().modelGroupForTexKey( texKey );
            modelGroup.deleteVertexKey( this.vertexKey );
        }
        texKey = vertexKey = 0;
    }

    public void updateUnderlyingPosition()
    {
        // The group is looked up before the guards below. The guards return early unless the
        // primitive has a tex key and vptr holds exactly one entry per model vertex. Until
        // setTexKey has sized storage, every call ends there.
        TextureModelGroup modelGroup = TextureModelGroupManager.instance().modelGroupForTexKey( texKey );
        
        //if there is no related model or group, skip all the stuff
        if(vptr == null || model3D == null || texKey == 0 || vptr.size() != model3D.vertexCount)
            return;

        // A hidden primitive keeps its slot but writes all nine fields as zero. Every triangle
        // then collapses to the origin and draws nothing, while the group's point count stays the
        // same.
        if( hidden ) 
        {
            for(int i = 0; i < model3D.vertexCount; ++i)
            {
                InterleavedVertex vertex = vptr.get(i);
                if(vertex == null)
                {
                    vertex = new InterleavedVertex();
                    vptr.set(i, vertex);
                }
                vertex.x = 0;
                vertex.y = 0;
                vertex.z = 0;
                vertex.u = 0;
                vertex.v = 0;
                vertex.r = 0;
                vertex.g = 0;
                vertex.b = 0;
                vertex.a = 0;
            }
        }
        else
        {
            // Position and offset are summed once and added to every vertex after rotation and
            // scaling.
            float x = (position.x + offset.x);
            float y = (position.y + offset.y);
            float z = (position.z + offset.z);
            for(int i = 0; i < model3D.vertexCount; ++i)
            {
                InterleavedVertex v = model3D.vertices[i];
                Vertex rot =  Vertex.make( v.x, v.y, v.z );
                rot.rotateQ(rotation.x, rotation.y, rotation.z);

                InterleavedVertex vertex = vptr.get(i);
                if(vertex == null)
                {
                    vertex = new InterleavedVertex();
                    vptr.set(i, vertex);
                }
                // X and Z get an extra 0.5 that Y does not. Example: a rotated x of 1 with scaleX
                // 2, position.x 3 and offset.x 0 gives 1*2 + 0.5 + 3 = 5.5.
                vertex.x = rot.x * scaleX + 0.5f + x;
                vertex.y = rot.y * scaleY + y;
                vertex.z = rot.z * scaleZ + 0.5f + z;
                // Texture coordinates are scaled from the model's own u and v on every rebuild, so
                // repeated rebuilds don't compound the scale.
                vertex.u = v.u * textureScaleX;
                vertex.v = v.v * textureScaleY;
                vertex.r = color.r;
                vertex.g = color.g;
                vertex.b = color.b;
                vertex.a = color.a;
            }
        }   
        // Registering the same list again lets the group recount points and mark its buffer dirty.
        // The in-place edits above reach the buffer only through this call.
        modelGroup.setVertexArrayForKey( vertexKey, vptr );
        DriveEngine.currentScene.dirtyScene();
    }
   
    /**
     * Only a real change triggers a rebuild, so calls that repeat the current flag push nothing.
     */
    public void setHidden( boolean newHidden )
    {
        if( hidden != newHidden )
        {
            hidden = newHidden;
            updateUnderlyingPosition();
        }
    }

    public boolean isHidden() { return hidden; }

    public void setColor(Color newColor){ 
        color.set(newColor); 
        updateUnderlyingPosition(); 
    }
    
    public Color getColor(){ return color; }
    
    public void setPosition( Vertex newPosition )
    {
        position.set( newPosition );
        updateUnderlyingPosition();
    }
    
    public void setPosition(float x, float y, float z)
    {
        position.set(x, y, z);
        updateUnderlyingPosition();
    }
    
    public void setRotation( Vertex newRotation )
    {
        rotation.set(newRotation);
        updateUnderlyingPosition();
    }

    protected void setVertexKey( int newVertexKey )
    {
        vertexKey = newVertexKey;
        updateUnderlyingPosition();
    }

    /**
     * Does nothing when the key is unchanged. Otherwise the old registration is removed first. A
     * zero key or a missing model stops there and leaves vertexKey at zero.
     */
    public void setTexKey( int newTexKey )
    {
        if( texKey != newTexKey )
        {
            removeFromModelGroup();
            texKey = newTexKey;
            if(newTexKey != 0 && model3D != null)
            {
                TextureModelGroup modelGroup = TextureModelGroupManager.instance().modelGroupForTexKey(newTexKey);
                // Storage must hold one entry per model vertex before setVertexKey runs, because
                // the rebuild it triggers returns early unless the sizes match.
                requestStorage(model3D.vertexCount);
                setVertexKey( modelGroup.getVertexKey() );
            }
        }
    }
    
    /**
     * Only grows the list, appending fresh vertices up to requestedSize. A list that is already
     * that long or longer is left as is. Example: size 0 with 36 requested adds 36 entries.
     */
    private void requestStorage( int requestedSize ) {
        if (vptr == null) {
            vptr = new ArrayList<InterleavedVertex>();
        }
        if (requestedSize > vptr.size()) {
            int extra = requestedSize - vptr.size();
            for ( int i = 0; i < extra; i++ ) {
                vptr.add(new InterleavedVertex());
            }
        }
    }

    public int getTexKey(){ return texKey; }
    
    public void setTextureFile( String textureFileName )
    {
        this.textureFileName = textureFileName;
        if(textureFileName != null)
        {
            // The name "empty" detaches the primitive from any group. For a real texture the
            // hidden flag is cleared before setTexKey pushes vertices.
            if(textureFileName.equals("empty"))
            {
                setTexKey(0);
                hidden = true;
            }
            else
            {                     
                hidden = false;
                setTexKey(TextureManager.instance.texKeyForTexFile(textureFileName));
            }
        }                   
    }
    
    /**
     * The scale setters store values only. The new scale shows once a rebuilding setter or
     * updateUnderlyingPosition runs.
     */
    public void setScale(float scale)
    {
        this.scaleX = this.scaleY = this.scaleZ = scale;
    }
    
    public void setScaleX(float scale)
    {
        this.scaleX = scale;
    }
    
    public void setScaleY(float scale)
    {
        this.scaleY = scale;
    }
    
    public void setScaleZ(float scale)
    {
        this.scaleZ = scale;
    }

    /**
     * Rebuilds only when either axis differs from scale, so setting the same uniform scale twice
     * pushes once.
     */
    public void setTextureScale(float scale) 
    {
        if (this.textureScaleX != scale || this.textureScaleY != scale) {
            this.textureScaleX = this.textureScaleY = scale;
            updateUnderlyingPosition();
        }
    }
    
    public void setTextureScaleX(float scale) 
    {
        this.textureScaleX = scale;
    }
    
    public void setTextureScaleY(float scale) 
    {
        this.textureScaleY = scale;
    }
    
    public void setOffset(float x, float y, float z){ 
        this.offset.set(x, y, z);
    }
    
    public void setOffset(Vertex offset){ this.offset.set(offset); }
     
    public Model3D model3D(){ return model3D; }
    
    public Vertex getPosition()
    {
        return Vertex.make(position);
    }
    
    public Vertex getOffset()
    {        
        return Vertex.make(offset);
    }
    
    @Override
    public Primitive deepCopy()
    {                
        // The copy is rebuilt from filePath, or from the model when no file path is set. Rotation,
        // texture scale and the Y and Z scales are not carried over. scaleX is applied to all three axes.
        ModelPrimitive newprim = (this.filePath != null) ? new ModelPrimitive(this.filePath) : new ModelPrimitive(this.model3D);
        newprim.owner = this.owner;
        newprim.setPosition(this.getPosition());
        newprim.setTexKey(this.getTexKey());
        newprim.setOffset(this.getOffset());
        newprim.setHidden(this.isHidden());
        newprim.setScale(this.scaleX);
        newprim.setColor(this.getColor());
        // This explicit rebuild pushes the offset and the uniform scale, because their setters
        // only store values and the earlier pushes ran before they were set.
        newprim.updateUnderlyingPosition();
        return newprim;
    }
    
}
