/*
 * Builds the scenery layer of a board scene: a ground model split into expanded and unexpanded
 * land, weighted-random foliage overlay billboards on expansions not yet completed, particle
 * emitters, and expansion signs. The constructor creates the foliage overlays at once, and
 * addScenicPrimitives later builds the ground, particles and signs. selfRefresh then hides or
 * shows the signs and foliage on each refresh, and dealloc releases the primitives held in this
 * class's fields before handing off to the base class. Every position and size read from game data
 * is divided by 120 to turn it into scene units.
 */
package com.belratix.app.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.InterleavedVertex;
import com.belratix.dolphin.drive.Model3D;
import com.belratix.dolphin.drive.ModelPrimitive;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.UserExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;
import com.belratix.dolphin.view.ProceduralLandDriveStarBase;

import java.util.ArrayList;
import java.util.Collection;

public class ProceduralLandDriveStar extends ProceduralLandDriveStarBase {
    /**
     * Holds one quad for each enabled expansion that has no user expansion or one that is not
     * complete; built in addScenicPrimitives.
     */
    public ModelPrimitive bpUnexpanded;
    /**
     * Holds the whole-board quad plus one quad for each completed expansion, drawn at the same
     * height over it.
     */
    public ModelPrimitive bpExpanded;
    
    /**
     * Clouds are only torn down here (with null checks in dealloc); cloudProgressB starts at 0.5
     * from the constructor while cloudProgressA keeps the float default of 0.
     */
    public BillboardPrimitive cloudA;
    public float cloudProgressA;
    public BillboardPrimitive cloudB;
    public float cloudProgressB;
    
    public ArrayList<BillboardPrimitive> foliageOverlayPrimitives;
    /**
     * Subset of foliageOverlayPrimitives: addFoliageOverlayBillboardX adds every billboard to the
     * main list first and only then, when its expansion has a sign, to this one.
     */
    public ArrayList<BillboardPrimitive> foliageOverlayWithExpansionSigns;
    
    /**
     * Foliage overlays are built during construction, so GameContext expansions, driveStarData and
     * the current Board must already be loaded when the star is created.
     */
    public ProceduralLandDriveStar(DriveModel model){
        super(model);
        addFoliageOverlayPrimitives();
        setRefreshFrequency(30);
        cloudProgressB = 0.5f;
    }

    @Override
    public void dealloc(){
        // Each primitive gets ownerRelease before dealloc, the same order used for every field
        // below.
        for(BillboardPrimitive bp : foliageOverlayPrimitives){
            bp.ownerRelease();
            bp.dealloc();
        }
        for(BillboardPrimitive bp : foliageOverlayWithExpansionSigns){
            // Already released above when it is also in foliageOverlayPrimitives.
            if(foliageOverlayPrimitives.contains(bp)){
                continue;
            }
            bp.ownerRelease();
            bp.dealloc();
        }
        // bpExpanded and bpUnexpanded are dereferenced without null checks, so addScenicPrimitives
        // must have run before dealloc.
        bpExpanded.ownerRelease();
        bpExpanded.dealloc();
        bpExpanded = null;

        bpUnexpanded.ownerRelease();
        bpUnexpanded.dealloc();
        bpUnexpanded = null;

        foliageOverlayPrimitives.clear();
        foliageOverlayPrimitives = null;
        
        foliageOverlayWithExpansionSigns.clear();
        foliageOverlayWithExpansionSigns = null;

        if(cloudA != null) {
            cloudA.ownerRelease();
            cloudA.dealloc();
            cloudA = null;
        }
        if(cloudB != null) {
            cloudB.ownerRelease();
            cloudB.dealloc();
            cloudB = null;
        }

        super.dealloc();
    }

    /**
     * Writes a flat, axis-aligned rectangle in the XZ plane into the first four vertices, going
     * around the corners (start), (+width), (+width,+length), (+length); arrays shorter than four
     * are left untouched. Example: startX -0.5 and width 10 give x from -0.5 to 9.5.
     */
    public void setVertices(InterleavedVertex[] vertices, float startX, float startZ, float width, float length){
        if (vertices == null || vertices.length < 4){
            return;
        }

        //adjusted a bit to prevent z-fighting
        float height = -0.02f;

        vertices[0].x = startX;
        vertices[0].y = height;
        vertices[0].z = startZ;

        vertices[1].x = width + startX;
        vertices[1].y = height;
        vertices[1].z = startZ;

        vertices[2].x = width + startX;
        vertices[2].y = height;
        vertices[2].z = length + startZ;

        vertices[3].x = startX;
        vertices[3].y = height;
        vertices[3].z = length + startZ;
    }

    /**
     * Texture coordinates come straight from world position scaled by 0.1, so the texture repeats
     * every 10 scene units and neighbouring quads line up seamlessly; e.g. x 9.5 gives u 0.95.
     * count must not exceed the array length.
     */
    public void setUV(InterleavedVertex[] vertices, int count){
        final float scalingFactor = 0.2f / 2f;

        for(int i=0; i<count; i++){
            vertices[i].u = vertices[i].x * scalingFactor;
            vertices[i].v = vertices[i].z * scalingFactor;
        }
    }

    /**
     * Swaps the ground texture when the game activity is in mode 10, 6 or 25, or when selecting an
     * expansion; otherwise the texture is left as it was.
     */
    public void changeGroundColorForEditingMode(ModelPrimitive bp){
        int mode = CallCenter.getGameActivity().mode;
        if (mode == 10 || mode == 6 || mode == 25 || CallCenter.getGameActivity().selectExpansionMode) {
            bp.setTextureFile("Edit_mode_color.s8i");
        }
    }


    /**
     * The pool emitter is always added; the three dragon-head emitters are skipped only when
     * DRAGON_STORY() is true and isHighEndDevice() returns 0.
     */
    public void addFountainParticles(){
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("falls_pool.sch");
        bp.setLayer(2);
        bp.setPosition(-3.9f, 0, 5.1f);
        bp.setScale(3.3f);
        propPrimitives.add(bp);
        if(!AppBase.DRAGON_STORY() || GameContext.instance().isHighEndDevice() != 0) {
            bp = new ParticleEmittersBillboardPrimitive(this);
            bp.setSchemeFile("falls_dragonHead.sch");
            bp.setLayer(2);
            bp.setPosition(-24.3f, 1, 7.7f);
            bp.setScale(3.0f);
            propPrimitives.add(bp);
            bp = new ParticleEmittersBillboardPrimitive(this);
            bp.setSchemeFile("falls_dragonHead.sch");
            bp.setLayer(2);
            bp.setPosition(-0.4f, 0.8f, 29.2f);
            bp.setScale(3.0f);
            propPrimitives.add(bp);
            bp = new ParticleEmittersBillboardPrimitive(this);
            bp.setSchemeFile("falls_dragonHeadReverse.sch");
            bp.setLayer(2);
            bp.setPosition(32.3f, 0.5f, -8.3f);
            bp.setScale(3.0f);
            propPrimitives.add(bp);
        }
    }
    
    /**
     * A single wisp emitter on layer 2; addScenicPrimitives calls this only on high-end devices in
     * DRAGON_STORY builds.
     */
    public void addWispParticles(){
        ParticleEmittersBillboardPrimitive bp = new ParticleEmittersBillboardPrimitive(this);
        bp.setSchemeFile("wisps.sch");
        bp.setLayer(2);
        bp.setPosition(10f, 0, 2);
        bp.setScale(4.0f);
        propPrimitives.add(bp);
    }
    
    /**
     * Returns 1 whatever the arguments, so every overlay billboard gets the same seed and
     * therefore the same random pick.
     */
    public int randomSeedWithVersion(int version, int expansionId, int userId) {
        return 1;
    }
    
    // Min and max are both inclusive
    public int syncedRandomWithMin(int min, int max, int seed) {
        // Mapping a negative seed to abs(seed+1) keeps the result non-negative even for
        // Integer.MIN_VALUE, where plain Math.abs would stay negative. Example: seed -5 becomes 4,
        // and with min 0, max 9 the result is 4 % 10 + 0 = 4. max must be at least min or the
        // modulus is zero or negative.
        int base = seed < 0 ? Math.abs(seed+1) : seed;
        int result = base % (max-min+1);
        return result + min;
    }
    

    /**
     * Arguments are already in scene units. The width and length set first are later overridden by
     * setCachedBaseSize(4, 4), so the overlay's final base size does not depend on the expansion's
     * size.
     */
    public void addFoliageOverlayBillboardX(int x, int z, int width, int length, int expansionId) {
        BillboardPrimitive bp = new BillboardPrimitive(this);

        bp.setWidth(width);
        bp.setHeight(length);
        bp.setCachedBaseSize(width / 120.0f, length / 120.0f);
        bp.setPosition(x, 0.01f, z);
        
        Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
        // The expansion is looked up by its id as a string key; the half-transparent tint applies
        // only to neighbouring expansions while expansion selection is active.
        boolean isOnNeighborExpansion = Board.currentBoard().isAdjacentExpansion(expansion);
        boolean onNeighborExpansion = isOnNeighborExpansion;
        
        boolean showAlphaForTestFlight = false;
        if(onNeighborExpansion && CallCenter.getGameActivity().selectExpansionMode) {
            showAlphaForTestFlight = true;
        }
        
        if(showAlphaForTestFlight) {    
            // half-transparent overlay on expansions next to the owned land
            bp.setColor(new Color(0xFF, 0xFF, 0xFF, 0x7F));            
        }
        
        String textureName = "empty";
        
        StormHashMap foliageOverlays = (StormHashMap) GameContext.instance().driveStarData.get("foliageOverlays");
        int totalWeight = 0;

        // Weights are stored as floats and truncated to int, so a weight of 2.9 counts as 2.
        for (String key : foliageOverlays.keySet()) {
            StormHashMap textureView = foliageOverlays.getDictionary(key);

            int weight = (int) textureView.getFloat("weight");

            totalWeight += weight;
        }

        GameContext gc = GameContext.instance();

        // Weighted pick: random lies in 0..totalWeight inclusive, and the first entry whose
        // running weight reaches it wins. With weights 3 then 5 (total 8) and seed 1, random is 1
        // % 9 = 1, so the first texture is chosen. If all weights are 0 the texture stays "empty".
        if(totalWeight > 0)
        {
            int randseed = randomSeedWithVersion(0, expansionId, gc.userInfo.id);
            int random = syncedRandomWithMin(0, totalWeight, randseed);
            int weightIndex = 0;

            for (String key : foliageOverlays.keySet()) {
                StormHashMap textureView = foliageOverlays.getDictionary(key);

                int weight = (int) textureView.getFloat("weight");
                weightIndex += weight;

                if (random <= weightIndex) {
                    textureName = textureView.getString("texture");
                    break;
                }
            }
        }

        // Layer 100 with priority 10 keeps foliage below the signs, which use priority 1000 in the
        // same layer.
        bp.layer = 100;
        bp.setHidden(false);
        bp.priority = 10;
        bp.setTextureFile(textureName);
        // now adjust sizes
        bp.setOffset(1f, 0f, 1f);
        bp.setCachedBaseSize(4f, 4f);

        foliageOverlayPrimitives.add(bp);
        
        // Billboards whose expansion id maps to a non-zero sign value are also tracked in the sign
        // list.
        boolean hasExpansionSign = gc.appConstants.expansionSigns.getInt(String.valueOf(expansionId)) != 0;
        if(hasExpansionSign) {
            foliageOverlayWithExpansionSigns.add(bp);
        }
    }
    
    /**
     * Both lists are replaced with new ones, so calling this again drops references to any
     * billboards made before.
     */
    public void addFoliageOverlayPrimitives(){
        foliageOverlayPrimitives = new ArrayList<BillboardPrimitive>();
        foliageOverlayWithExpansionSigns = new ArrayList<BillboardPrimitive>();

        Collection<?> exps = GameContext.instance().expansions.values();
        for (Object o : exps) {
            Expansion exp = (Expansion) o;
            if (!exp.isDisabled()) {
                UserExpansion uexp = Board.currentBoard().userExpansion(exp.id);
    
                // truncation is ok
                int x = exp.x / 120;
                // Integer division truncates: exp.x 250 becomes 2.
                int z = exp.z / 120;
                int width = exp.width / 120;
                int length = exp.height / 120;
    
                // only add if those that are unexpanded
                if (uexp != null && uexp.isComplete()) {
                    // Completed expansions get no foliage; expansions with no user record or an
                    // incomplete one do.
                    continue;
                }
                
                addFoliageOverlayBillboardX(x, z, width, length, exp.id);
            }
        }

        // The scene's billboard order is marked dirty so the new overlays are sorted before
        // drawing.
        DriveEngine.currentScene.dirtyBillboardSort();
    }

    /**
     * Returns without adding anything below the minimum expand level, away from the home board,
     * during expansion selection, or when no next expansions remain.
     */
    public void addExpansionSign(){

        UserInfo ui = GameContext.instance().userInfo;
        if(ui.getLevel() < GameContext.instance().appConstants.minExpandLevel){
            return;
        }

        GameContext gc = GameContext.instance();
        if (!gc.isCurrentBoardHome()) {
            return;
        }

        if (CallCenter.getGameActivity().selectExpansionMode) {
            return;
        }
        
        
        if (Board.currentBoard().nextExpansions().size() == 0) {
            return;
        }
        

        // draw the sign floating in the air
        StormHashMap signParam = gc.driveStarData.getDictionary("expansionSignParam");

        float widthAsF = signParam.getFloat("width") / 120;
        float lengthAsF = signParam.getFloat("height") / 120;
        // Position is the sign rectangle's corner plus half its size, so the billboard sits at its
        // centre; e.g. x 240 and width 360 give 2 + 1.5 = 3.5.
        float xAsF = signParam.getFloat("x") / 120 + widthAsF / 2;
        float zAsF = signParam.getFloat("z") / 120 + lengthAsF / 2;
        
        BillboardPrimitive newSign = new BillboardPrimitive(this);       
        newSign.setWidth(widthAsF);
        newSign.setHeight(lengthAsF);
        newSign.setPosition(xAsF, 0.0f, zAsF);
        newSign.layer = 100;
        newSign.priority = 1000; // must be larger than foliage priorities
        newSign.setCachedBaseSize(widthAsF, lengthAsF);
        
        // Direction 1 selects the SE-facing texture; any other value, including a missing one,
        // falls back to SW.
        if(signParam.getInt("direction") == 1){
            newSign.setTextureFile("expansion_billboard_SE.s8i");
        }else{
            newSign.setTextureFile("expansion_billboard_SW.s8i");
        }
        
        expansionArrowPrimitives.add(newSign);
        
        
        // draw the sign on tree
        Collection<String> signExpansionIds = gc.appConstants.expansionSigns.keySet();
        
        // One on-tree sign per expansion listed in expansionSigns that exists, is enabled and has
        // no user expansion at all; unlike foliage, an incomplete user expansion gets no sign
        // here.
        for(String expIdString : signExpansionIds) 
        {
            Expansion expansion = (Expansion)gc.expansions.get(expIdString);
            gc.appConstants.expansionSigns.getInt(expIdString);
            
            
            if(expansion != null && !expansion.isDisabled()) 
            {
                UserExpansion uexp = Board.currentBoard().userExpansion(expansion.id);
                if(uexp == null) 
                {
                    widthAsF = signParam.getFloat("width") / 120;
                    lengthAsF = signParam.getFloat("height") / 120;
                    // The size still comes from expansionSignParam, but the position is taken from
                    // the expansion's own corner.
                    xAsF = expansion.x / 120f + widthAsF / 2;
                    zAsF = expansion.z / 120f + lengthAsF / 2;
                    
                    newSign = new BillboardPrimitive(this);       
                    newSign.setWidth(widthAsF);
                    newSign.setHeight(lengthAsF);
                    newSign.setPosition(xAsF, 0.0f, zAsF);
                    newSign.layer = 100;
                    newSign.priority = 1000; // must be larger than foliage priorities
                    newSign.setCachedBaseSize(widthAsF, lengthAsF);
                    
                    if(signParam.getInt("direction") == 1){
                        newSign.setTextureFile("expansion_billboard_ontree_SE.s8i");
                    }else{
                        newSign.setTextureFile("expansion_billboard_ontree_SW.s8i");
                    }
                    
                    expansionArrowPrimitives.add(newSign);
                }
            }
        }
    }
    
    @Override
    public void addScenicPrimitives() {
        // wisp particles only on high-end devices
        if(AppBase.DRAGON_STORY() && GameContext.instance().isHighEndDevice() == 1) {
            addWispParticles();
        }
        addFountainParticles();
        
        Model3D expandedGroundModel = new Model3D();
        Model3D unexpandedGroundModel = new Model3D();
        int realWidth = Board.currentBoard().width / 120;
        int realLength = Board.currentBoard().height / 120;
        // These four vertices are reused for every quad, so each addQuad follows directly after
        // the setVertices and setUV calls that fill it.
        InterleavedVertex iVertices[] = new InterleavedVertex[4];
        for(int i=0; i<iVertices.length; i++) {
            iVertices[i] = new InterleavedVertex();
        }
        
        // The -0.5 offset makes the quad run from -0.5 to width-0.5, so each integer coordinate
        // sits in the middle of a unit cell.
        setVertices(iVertices, -0.5f, -0.5f, realWidth, realLength);
        setUV(iVertices, 4);
        expandedGroundModel.addQuad(iVertices);       
        

        Collection<?> exps = GameContext.instance().expansions.values();
        for (Object o : exps) {
            Expansion exp = (Expansion) o;
            if (!exp.isDisabled()) {
                UserExpansion uexp = Board.currentBoard().userExpansion(exp.id);
    
                int x = exp.x / 120;
                int z = exp.z / 120;
                int width = exp.width / 120;
                int height = exp.height / 120;
                
                // Same -0.5 offset as the board quad, so expansion quads line up with the board's
                // cells.
                setVertices(iVertices, x-0.5f, z-0.5f, width, height);
    
                // completed expansions go to the expanded ground, the rest to the unexpanded one
                if (uexp != null && uexp.isComplete()) {
                    setUV(iVertices, 4);
                    expandedGroundModel.addQuad(iVertices);
                } else {
                    setUV(iVertices, 4);
                    unexpandedGroundModel.addQuad(iVertices);
                }
            }
        }

        // The primitives are created only after every quad has been added to their models.
        bpExpanded = new ModelPrimitive(expandedGroundModel);
        bpUnexpanded = new ModelPrimitive(unexpandedGroundModel);

        // Signs are added after the ground, then the billboard order is marked dirty once for
        // everything added here.
        addExpansionSign();
        
        DriveEngine.currentScene.dirtyBillboardSort();
    }
    
    @Override
    public void selfRefresh() {
        AppBase app = AppBase.instance();
        // While the citizen details screen is shown, signs and foliage are animated hidden; on any
        // other activity they are animated back in, checked on every refresh.
        boolean touchNotAvailable = (app.currentActivity() instanceof CitizenDetailsActivity);
        if(touchNotAvailable) {
            // these some parts should be completely invisible
            selfRefreshHideAnimation(expansionArrowPrimitives);
            selfRefreshHideAnimation(foliageOverlayPrimitives);
        } else {
            selfRefreshShowAnimation(expansionArrowPrimitives);
            selfRefreshShowAnimation(foliageOverlayPrimitives);
        }
    }    
}
