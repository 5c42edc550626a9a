/*
 * Renders one game board cell as a group of billboard primitives: the main item image, a selection
 * halo, construction overlays or scaffolding, a build progress bar and particle emitters. Most
 * billboards are created lazily by accessor methods, are released when the cell's state changes,
 * and are all torn down in dealloc. refresh runs the update steps in a fixed order before the
 * superclass refresh, while selfRefresh advances frame animation on the GL thread. The halo choice
 * and the animation share the cell, showingFrameId, showingAnimFrameId and the animation start
 * time. View data comes from the item's itemView map and from driveStarData dictionaries keyed by
 * the item's size in tiles, at 120 units per tile.
 */
package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FarmDriveStar extends SelfRefreshDriveStar {
    
    protected FarmBillboardPrimitive    billboard;
    /**
     * Index of the static texture frame on show; -1 until a frame is shown, which haloTexture
     * treats as frame 0 and canStartAnimiation compares against the last texture index.
     */
    protected int          showingFrameId = -1;
    /**
     * Current animation frame, or -1 when not animating; any value of 0 or more makes
     * isInAnimation true.
     */
    protected int          showingAnimFrameId = -1;
    /**
     * Extra milliseconds added to animationStartTime when computing elapsed animation time, so a
     * larger value holds each frame longer from the start.
     */
    private long           animationDelay;
    /**
     * Zero means the animation clock has not started; animationFrameId stamps it on first use and
     * resets it on each loop.
     */
    private long           animationStartTime = 0;
    protected FarmBillboardPrimitive        halo;
    /**
     * Halo visibility last applied by updateHaloState, compared with the wanted state so the halo
     * is rebuilt only on a change.
     */
    protected boolean      showingHalo = false;
    /**
     * Last seen value of the cell's isBeingAdded, so updateBuildState reacts only to transitions.
     */
    private boolean        beingAdded = false;
    /**
     * Last seen value of the cell's isUnderConstruction, so updateConstructableState reacts only
     * to transitions.
     */
    protected boolean      underConstruction;
    /**
     * Filled by buildScaffolding only when neither a construction overlay view nor a construction
     * stage view exists for the item's size.
     */
    protected List<BillboardPrimitive> constructableScaffolding;
    protected FarmBillboardPrimitive        constructableStageBillboard;
    protected ProgressBarBillboardPrimitive progressBillboard;
    protected ParticleDecorator particleDecorator;
    private boolean showingParticle;
    protected ParticleEmittersBillboardPrimitive particleBillboard =  null;
    protected ParticleEmittersBillboardPrimitive eventParticleBillboard =  null;
    /**
     * Created on the first showStatusParticle call; emptied by removeStatusParticles.
     */
    protected ArrayList<ParticleEmittersBillboardPrimitive> statusParticleBillBoards = null;
    protected   Cell           cell;
    
    /**
     * When the model is a Cell whose item has at least one animation timing, the refresh frequency
     * is set to 15 so selfRefresh can drive the animation; items without timings keep the
     * inherited frequency.
     */
    public FarmDriveStar(DriveModel model_) {
        super(model_);
        
        this.showingParticle = false;
        if (model_ instanceof Cell) {
            this.cell = (Cell)model_;
            
            ArrayList<Number> animationTimings = (ArrayList<Number>)this.cell.getItem().animationTimings;
            if (animationTimings != null && animationTimings.size() > 0) {
                this.setRefreshFrequency(15);
            }            
        }
        // Sets up the item's default particle scheme, if its item view names one.
        this.showParticle(null);
    }
    
    /**
     * Keeps the typed cell field in step with the model; a model that is not a Cell clears it.
     */
    public void setModel(DriveModel value) {
        this.model = value;
        if (this.model instanceof Cell) {
            this.cell = (Cell)value;
        } else {
            this.cell = null;
        }
    }
    
    /**
     * Each owned billboard is released and its field nulled, so a later accessor call would build
     * a fresh one; the superclass dealloc runs last, after all the billboards this class owns are
     * gone.
     */
    public void dealloc() {
        if (this.billboard != null) {
            this.billboard.ownerRelease();
            this.billboard.dealloc();
            this.billboard = null;
        }
        if (this.halo != null) {
            this.halo.ownerRelease();
            this.halo.dealloc();
            this.halo = null;
        }
        if (this.constructableScaffolding != null) {
            for(BillboardPrimitive scaffold: this.constructableScaffolding) {
                scaffold.dealloc();
            }
            this.constructableScaffolding = null;
        }
        if (this.constructableStageBillboard != null) {
            this.constructableStageBillboard.ownerRelease();
            this.constructableStageBillboard.dealloc();
            this.constructableStageBillboard = null;
        }
        if (this.progressBillboard != null) {
            this.progressBillboard.ownerRelease();
            this.progressBillboard.dealloc();
            this.progressBillboard = null;
        }
        if (this.particleBillboard != null) {
            this.particleBillboard.ownerRelease();
            this.particleBillboard.dealloc();
            this.particleBillboard = null;
        }
        if(this.eventParticleBillboard != null)
        {
            this.eventParticleBillboard.ownerRelease();
            this.eventParticleBillboard.dealloc();
            this.eventParticleBillboard = null;
        }
        if(this.statusParticleBillBoards != null)
        {
            this.removeStatusParticles();
            this.statusParticleBillBoards = null;
        }        
        if(this.particleDecorator != null)
        {
            this.particleDecorator.ownerRelease();
            this.particleDecorator.dealloc();
            this.particleDecorator = null;
        }

        super.dealloc();
    }
    
    public final Cell cell() {
        return this.cell;
    }
    
    /**
     * Calls animationFrameId, which can start the animation clock as a side effect. A negative
     * frame gives "empty"; a missing array or a frame past its end gives null, for example frame 3
     * with two halo textures.
     */
    public String animationHaloTexture() {
        int frameId = this.animationFrameId();
        String haloTexture;
        if (frameId >= 0) {
            List animationHaloTextures = this.itemView().getArray("animationHaloTextures");
            
            if (animationHaloTextures == null || frameId >= animationHaloTextures.size()) {
                haloTexture = null;
            } else {
                haloTexture = animationHaloTextures.get(frameId).toString();
            }
        } else {
            haloTexture = "empty";
        }
        
        return (haloTexture);
    }
    
    /**
     * Picks the halo texture in priority order: the build stage while the cell is being added, the
     * construction stage while under construction, then the halo list for the static frame, and
     * otherwise the animation halo. For the two stage cases the halo name is derived from the
     * stage texture name by the substring replacement shown.
     */
    public String haloTexture() {
        String haloTexture = null;
        
        if (this.cell().isBeingAdded()) {
            StormHashMap buildStageView = this.buildStageView();
            if (buildStageView != null && !buildStageView.isEmpty()) {
             
                haloTexture = buildStageView.getString("texture").replaceAll("s8i", "s8h");
                
                return (haloTexture);
            }
        }

        if(this.cell().isUnderConstruction()) {
            StormHashMap constructableStageView = this.constructableStageView();

            if (constructableStageView != null && !constructableStageView.isEmpty()) {  
                haloTexture = constructableStageView.getString("texture").replaceAll("s8i", "s8h");

                return (haloTexture);
            }
        }
        
        if (this.isInAnimation() == false) {
            StormHashMap itemView = this.itemView();

            // Negative frame ids are clamped to 0 so the halo list can still be indexed.
            int frameId = this.showingFrameId;
            if (frameId < 0) {
                // this can happen when the item is first displayed.
                frameId = 0;
            }


            List haloTextures = null;

            // A cell in a preparation stage, meaning a stage of 0 or more, prefers
            // preparationHaloTextures and falls back to haloTextures when that list is missing.
            int currentPreparationStage = this.cell().currentPreparationStage();
            if(currentPreparationStage >= 0) {
                    haloTextures = itemView.getArray("preparationHaloTextures");
            }
        
            if (haloTextures == null) {
                haloTextures = itemView.getArray("haloTextures");
            }
            
            if(haloTextures != null && haloTextures.size() != 0) {
                // The check uses the unclamped showingFrameId; a value of -1 passes and indexes
                // with the clamped 0. A frame past the list end uses the last entry:
                // showingFrameId 5 with 3 halos reads index 2.
                if (this.showingFrameId < haloTextures.size()) {
                    haloTexture = haloTextures.get(frameId).toString();
                 } else  {
                    // the frame is past the last halo texture, so the last one is used
                    frameId = haloTextures.size() - 1;
                    haloTexture = haloTextures.get(frameId).toString();
                }
                
            } else  {
                // Items without halo textures get the "empty" texture, which is also how
                // updateHaloState hides the halo.
                haloTexture = "empty";
            }
        } else {
            haloTexture = this.animationHaloTexture();
        }

        return (haloTexture);
    }
    
    /**
     * True only when driveStarData holds a non-empty construction stage entry for this item's
     * size.
     */
    public boolean useConstructableStage() {
        StormHashMap constructableStagesItemView = this.constructableStageView();
        return constructableStagesItemView != null && !constructableStagesItemView.isEmpty();
    }
    
    /**
     * The stage view falls back to EMPTY_MAP, so only a missing "texture" value is guarded here.
     */
    public String constructableStageHaloTexture() {
        String ret = constructableStageView().getString("texture");
           if(ret != null) {
               ret = ret.replaceAll("s8i", "s8h");     
           }
        return ret;
    }
    /**
     * Built on first use. Roads and rivers go on layer 2 and every other item on layer 100, with
     * priority 1.
     */
    public FarmBillboardPrimitive billboard() {
        if (this.billboard == null) {
            this.billboard = new FarmBillboardPrimitive(this);
            
            if(cell.getItem().isRoad() || cell.getItem().isRiver()) {
                this.billboard.setLayer(2);
            } else {
                this.billboard.setLayer(100);
            }
            
            billboard.priority = 1;
        }
        
        return (this.billboard);
    }
    
    /**
     * Built on first use on layer 100; setOverrideLayer also reaches it through this accessor.
     */
    public ParticleDecorator particleDecorator() {
        if (this.particleDecorator == null) {
            this.particleDecorator = new ParticleDecorator(this);
            this.particleDecorator.layer = 100;
         }
         
        return (this.particleDecorator);
    }
    
    /**
     * Makes a new emitter billboard that the caller owns. The base size is in tiles, so an item
     * 240 wide gives 2.0. The offset uses the item view's particleOffsetX and particleOffsetZ at
     * height 0.
     */
    public ParticleEmittersBillboardPrimitive newParticle()
    {
        ParticleEmittersBillboardPrimitive bb = new ParticleEmittersBillboardPrimitive(this);
        if(cell != null && cell.getItem() != null)
        {
            Item item = cell.getItem();
            float cachedW = item.width / 120.0F;
            float cachedH = item.height / 120.0F;
            bb.setCachedBaseSize(cachedW, cachedH);
        }
        StormHashMap itemView = this.itemView();
        float offsetX = itemView.getFloat("particleOffsetX");
        float offsetZ = itemView.getFloat("particleOffsetZ");
        bb.setOffset(Vertex.make( offsetX, 0.0F, offsetZ));
        
        return bb;
    }
    /**
     * Created hidden on layer 100 with priority 8; it becomes visible only after showParticle
     * gives it a scheme.
     */
    public ParticleEmittersBillboardPrimitive particleBillboard() {
        if (this.particleBillboard == null) {
             this.particleBillboard = this.newParticle();
             this.particleBillboard.setHidden(true);
             this.particleBillboard.setLayer(100);
             this.particleBillboard.priority = 8;
         }
         
        return (this.particleBillboard);
    }
    /**
     * Like the main particle billboard but with priority 9; showEventParticle unhides it.
     */
    public ParticleEmittersBillboardPrimitive eventParticleBillboard() {
        if (this.eventParticleBillboard == null) {
             this.eventParticleBillboard = this.newParticle();
             this.eventParticleBillboard.setHidden(true);
             this.eventParticleBillboard.setLayer(100);
             this.eventParticleBillboard.priority = 9;
         }
         
        return (this.eventParticleBillboard);
    }
    
    /**
     * The width comes from the item view width, raised to at least 2.3 and then scaled by 0.6. The
     * height is a quarter of the width. Width 1 gives a 1.38 by 0.345 bar and width 4 gives 2.4 by
     * 0.6, raised 1.25 above the cell.
     */
    public ProgressBarBillboardPrimitive progressBillboard() {
        if (this.progressBillboard == null) {
            float itemWidth = this.itemView().getFloat("width");
            if (itemWidth <= 2.3f) {
                itemWidth = 2.3f;
            }
            itemWidth *= 0.6;
            float width = itemWidth;
            float height = width * 0.25f;
            this.progressBillboard = new ProgressBarBillboardPrimitive(this, width, height);
             this.progressBillboard.setLayer(100);
            this.progressBillboard.priority = 100;
            float yOffset = 1.25f;
            this.progressBillboard.setOffset(Vertex.make(0f, yOffset, 0f));
            
            ProgressDriveStar.setupProgressBar(this.progressBillboard);

            this.progressBillboard.selfUpdating = true;
         }
         
        return (this.progressBillboard);
    }
    /**
     * Uses a count of -1 and no delay.
     */
    public void showParticle(String particleScheme) {
        this.showParticle(particleScheme, -1, 0.0f);
    }
    /**
     * No particle is set while the cell is under construction or being added, or in ANIMAL_STORY
     * when isHighEndDevice returns 0. In those cases showingParticle is left unchanged. A null
     * scheme means the item view's particleScheme, and an empty name there releases the particle
     * billboard.
     */
    public void showParticle(String particleScheme, int count, float delay) {
        
        if (this.cell.isUnderConstruction() || this.cell.isBeingAdded()) {
            /// no particles on building items
        } else if (AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0) {
            /// no particles on low end devices in this game

        } else {
            if (particleScheme == null) {
                StormHashMap itemView = this.itemView();
                String emitterInfo = itemView.getString("particleScheme");
                if(emitterInfo.length() > 0) {
                    this.particleBillboard().setSchemeFile(emitterInfo + ".sch", count, delay);
                    this.particleBillboard.setHidden(false);
                } else {
                    if (this.particleBillboard != null) {
                        this.particleBillboard.ownerRelease();
                        this.particleBillboard.dealloc();
                        this.particleBillboard = null;
                    }
                    
                }

            } else {
                this.particleBillboard().setSchemeFile(particleScheme  + ".sch", count, delay);

                this.particleBillboard.setHidden(false);

            }
            // This goes through the accessor, so after a release it creates a fresh hidden
            // billboard and showingParticle ends up false.
            this.showingParticle = (this.particleBillboard().isHidden() == false);
        }
        
    }
    /**
     * A non-null scheme plays with a count of 1 and no delay; null releases the event billboard at
     * once. updateParticles also releases it after it ends.
     */
    public void showEventParticle(String scheme)
    {
        if(scheme != null)
        {
            this.eventParticleBillboard().setSchemeFile(scheme + ".sch", 1, 0.0f);
            this.eventParticleBillboard.setHidden(false);
        }
        else
        {
            if(this.eventParticleBillboard != null)
            {
                this.eventParticleBillboard.ownerRelease();
                this.eventParticleBillboard.dealloc();
                this.eventParticleBillboard = null;
            }
        }
    }
    // show a status particle. 
    // When wait is set and an event particle is still running, the status particle waits on it
    public ParticleEmittersBillboardPrimitive showStatusParticle(String schemeName, boolean wait)
    {
        // Each call adds a new billboard that stays until removeStatusParticles or dealloc;
        // repeated calls stack up emitters.
        ParticleEmittersBillboardPrimitive statusParticleBB = this.newParticle();
        statusParticleBB.setLayer(100);
        statusParticleBB.priority = 9;

        if(wait)
        {
            // The wait link is made only while an event particle exists and has not ended;
            // otherwise the status particle starts at once.
            if(this.eventParticleBillboard != null && this.eventParticleBillboard.isEnded() == false)
                statusParticleBB.waitOnParticleBillboard = this.eventParticleBillboard;
        }

        // Uses the overload that takes only the file name, with no count or delay.
        statusParticleBB.setSchemeFile(schemeName + ".sch");

        if(this.statusParticleBillBoards == null)
            this.statusParticleBillBoards = new ArrayList<ParticleEmittersBillboardPrimitive>();
        this.statusParticleBillBoards.add(statusParticleBB);

        statusParticleBB.setHidden(false);
        return statusParticleBB;

    }
    public ParticleEmittersBillboardPrimitive showStatusParticle(String schemeName)
    {
        return showStatusParticle(schemeName, true);
    }
    /**
     * Releases every status billboard but keeps the emptied list, so later calls add to the same
     * list.
     */
    public void removeStatusParticles()
    {
        if(this.statusParticleBillBoards != null)
        {
            for(BillboardPrimitive bb : this.statusParticleBillBoards)
            {
                bb.ownerRelease();
                bb.dealloc();
            }
            this.statusParticleBillBoards.clear();
        }
    }
    /**
     * Runs on every refresh. It releases a finished event particle first, then starts or stops
     * particle generation to match the game activity mode.
     */
    public void updateParticles()
    {
        // release the event particle once it has ended
        if (this.eventParticleBillboard != null && this.eventParticleBillboard.isEnded()) {
           this.eventParticleBillboard.ownerRelease();
            this.eventParticleBillboard.dealloc();
            this.eventParticleBillboard = null;
          }

        GameActivity gvc = CallCenter.getGameActivity();
        // in these modes no particles are shown
        int mode = gvc.mode;
        // In these modes particle generation is stopped. showingParticle makes both killParticles
        // and reviveParticles run only on a transition, not on every frame.
        if (mode == 10 || mode == 8 || mode == 6 || mode == 9) {
                if (this.showingParticle) {
                    this.showingParticle = false;
                    this.killParticles();
                }
        } else {

            if (this.showingParticle == false) {
                this.showingParticle = true;
                this.reviveParticles();
            }
        } 
    }
    
    // intentionally does nothing
    public void setParticleFile(String particleFile_) {
    }
    
    /**
     * Built on first use and sized and offset from the item view when the cell has one. The gold
     * color 255, 215, 0 with full alpha and the 1.08 scale in x and y make it extend slightly past
     * the item.
     */
    public FarmBillboardPrimitive halo() {
        if (this.halo == null) {
            this.halo = new FarmBillboardPrimitive(this);
            Cell c = this.cell();
            if(c != null) {
                StormHashMap itemView = c.getItem().itemView;
                if(itemView != null) {
                    float offsetX = itemView.getFloat("offsetX");
                    float offsetZ = itemView.getFloat("offsetZ");
                    this.halo.setWidth(itemView.getFloat("width"));
                    this.halo.setHeight(itemView.getFloat("height"));
                    this.halo.setOffset(offsetX, 0f, offsetZ);
                }
            }
            this.halo.color.set(255, 215, 0, 255);
            this.halo.setScale(Vertex.make(1.08f, 1.08f, 0));
            
            this.halo.setLayer(100);
            this.halo.priority = 2;
        }

        return (this.halo);
    }
    
    /**
     * The halo is wanted when the cell is the selected cell, is attached to the cursor, or is
     * highlighted by the tutorial.
     */
    public void updateHaloState() {
        Cell cell = this.cell();

        boolean shouldShowHalo = GameController.instance().selectedCell == cell ||
                                 Cursor.instance().getAttachedCell() == cell ||
                                 TutorialParser.instance().shouldBeHighlighted(cell);
        
        final int cellFrameId = cell.frameId();
        // animationFrameId may start the animation clock here as a side effect.
        final int animFrameId = this.animationFrameId();
        
        // The halo is rebuilt only when its visibility changes or the frame on show differs from
        // the current one. The static frame is compared outside animation and the animation frame
        // during it.
        if ((this.showingHalo != shouldShowHalo) ||
            (this.isInAnimation() == false && this.showingFrameId != cellFrameId) ||
            (this.isInAnimation() == true && this.showingAnimFrameId != animFrameId )) {
            if (shouldShowHalo) {
                StormHashMap itemView = null;
                
                if (cell.isUnderConstruction()) {
                    itemView = this.constructableStageView();
                    // EMPTY_MAP is compared by identity, because a missing dictionary comes back
                    // as that shared instance.
                    if(itemView != null && itemView != StormHashMap.EMPTY_MAP) {
                        this.halo().setupWithView(itemView, true);
                    } else {
                        itemView = this.itemView();
                        this.halo().setupWithView(itemView, true);
                    }
                } else if (this.cell().isBeingAdded()) {
                    itemView = this.buildStageView();
                    this.halo().setupWithView(itemView, true);
                } else {
                    itemView = this.itemView();
                    this.halo().setupWithView(itemView, true);
                }
                this.halo().setTextureFile(this.haloTexture());
            } else {
                // Hiding swaps in the "empty" texture and keeps the halo billboard alive, so
                // showing it again reuses the same object.
                this.halo().setTextureFile("empty");
            }
            
            this.showingHalo = shouldShowHalo;
        }
    }
    
    /**
     * Cell coordinates are divided by 120 to get tile coordinates, so x 360 becomes 3.0. The
     * position is reset only when x or z changed.
     */
    public void updatePosition() {
        Cell c = this.cell();
        float xf = c.x / 120.0F;
        float zf = c.z / 120.0F;
        
        if (xf != this.position.x || zf != this.position.z) {
            // The position is copied so the change goes through setPosition rather than by editing
            // the current vertex in place.
            Vertex tempVec = Vertex.make(this.position);
            
            tempVec.x = xf;  // these guys are in tile coordinates.
            tempVec.z = zf;
            
            this.setPosition(tempVec);

            BillboardPrimitive[] billboards = this.billboardList();
            if(billboards != null && billboards.length > 0) {
                // A single visible billboard is enough to mark the scene's billboard sort dirty,
                // so the loop stops at the first one.
                for (BillboardPrimitive billboardItem : billboards) {
                    if (billboardItem != null && billboardItem.isHidden() == false) {
                    

                        DriveEngine.currentScene.dirtyBillboardSort();

                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Falls back to EMPTY_MAP when the cell, its item or the item view is missing, so callers can
     * read keys without null checks.
     */
    public StormHashMap itemView() {
        Cell cell = this.cell();
        StormHashMap itemView;
        
        if (cell != null && cell.getItem() != null && cell.getItem().itemView != null) {
            itemView = cell.getItem().itemView;
        } else {
            itemView = StormHashMap.EMPTY_MAP;
        }
        
        return (itemView);
    }
    
    /**
     * The key combines a prefix with sizeString, for example "constructableOverlay2x2"; a missing
     * entry yields EMPTY_MAP.
     */
    public StormHashMap constructableOverlayView() {
        String itemViewKey = "constructableOverlay" + this.sizeString();
        return (GameContext.instance().driveStarData.getDictionary(itemViewKey, StormHashMap.EMPTY_MAP));
    }
    
    /**
     * On entering construction, the first available option is used: an overlay view on its own
     * billboard, then the construction stage view applied to the main billboard, then scaffolding.
     * On leaving, the overlay or the scaffolding is released and the item particle is restored.
     */
    protected void updateConstructableState() {
        boolean shouldShowConstruction = this.cell().isUnderConstruction();
        if (shouldShowConstruction != this.underConstruction) {
            this.underConstruction = shouldShowConstruction;
            
            if (this.underConstruction) {
                StormHashMap overlayView = this.constructableOverlayView();
                StormHashMap constructionView = this.constructableStageView();
                if(overlayView != null && overlayView != StormHashMap.EMPTY_MAP) {
                    this.constructableStageBillboard().setupWithView(overlayView);
                    this.constructableStageBillboard().setHidden(false);
                } else {
                    if(constructionView != null && constructionView != StormHashMap.EMPTY_MAP) {
                        this.billboard().setupWithView(constructionView);
                        this.billboard().setHidden(false);
                    } else {
                        // The list must exist before buildScaffolding runs, because that method
                        // adds to it without checking.
                        this.constructableScaffolding = new ArrayList<BillboardPrimitive>();
                        this.buildScaffolding();
                    }
                }

            } else {
                if (this.constructableStageBillboard != null) {
                    this.constructableStageBillboard.ownerRelease();
                    this.constructableStageBillboard.dealloc();
                    this.constructableStageBillboard = null;
                } else { 
                    if (this.constructableScaffolding != null) {
                        for (BillboardPrimitive billboard :  this.constructableScaffolding) {
                            billboard.ownerRelease();
                            billboard.dealloc();
                        }
                        this.constructableScaffolding.clear();
                        this.constructableScaffolding = null;
                    }
                }
                 // Particles were skipped by showParticle during construction, so they are set up
                 // again here.
                 this.showParticle(null);

            }
        }
    }
    
    /**
     * On the home board outside Design display, the bar is shown while the cell is being built and
     * is destroyed otherwise. Elsewhere it is only hidden, so it can be shown again without being
     * rebuilt.
     */
    protected void updateProgressBar() {
        if (GameContext.instance().isCurrentBoardHome() && CallCenter.getGameActivity().displayState() != GameActivityBase.GameDisplayState.Design) {
            if (this.cell().isBeingBuilt()) {
                this.progressBillboard().setHidden(false);
            } else {
                if (this.progressBillboard != null) {
                    this.progressBillboard.dealloc();
                    this.progressBillboard = null;
                }
            }
        } else {
            if (this.progressBillboard != null) {
                this.progressBillboard.setHidden(true);
            }
        }
    }
    
    /**
     * On entering the being-added state, the main billboard takes the build stage view for the
     * item's size. On leaving it, the item particle that showParticle skipped during the state is
     * set up.
     */
    public void updateBuildState() {
        boolean shouldAdd = this.cell.isBeingAdded();
        if(shouldAdd != this.beingAdded) {
            this.beingAdded = shouldAdd;
            if(this.beingAdded) {
                this.billboard().setupWithView(this.buildStageView());
                this.billboard().setHidden(false);
            } else {
                this.showParticle(null);
            }
        }
    }
    
    /**
     * Returns 1 unless the cell is being built with a positive buildMaturity. In that case the
     * value is computed from buildMaturity, the cell start time and the current time, divided by
     * buildMaturity; a non-positive maturity avoids a division by zero.
     */
    public float progress () {
        float result = 1;
        if (this.cell.isBeingBuilt()) {
            int buildMaturity = this.cell.getItem().buildMaturity;
            if (buildMaturity > 0) {
                result = (float)(buildMaturity - this.cell.getStartTime() + GameContext.instance().nowAsDouble()) / buildMaturity;
            }
        }
        return (result);
    }
    
    /**
     * In the listed story variants, items larger than one tile get a size suffix: a 3 by 2 tile
     * item reads "constructableScaffolds3x2", while a 1 by 1 item keeps the plain key.
     */
    public StormHashMap constructableScaffoldingItemView() {
        String itemViewKey = "constructableScaffolds";
        if (AppBase.CITY_STORY() || AppBase.ZOO_STORY() || AppBase.RPG_STORY() || AppBase.ANIMAL_STORY())
        {
            
            Item item = this.cell().getItem();
            int width = item.width / 120;
            int height = item.height / 120;
            if (width > 1 || height > 1) {
                itemViewKey += width + "x" + height;
            }
        }
   
        return (GameContext.instance().driveStarData.getDictionary(itemViewKey, StormHashMap.EMPTY_MAP));
    }
    
    /**
     * Places a corner scaffold and, in FARM_STORY, rows of x and z scaffolds along two edges. For
     * a 3 by 3 item in FARM_STORY, the corner sits at (2,0,2), x scaffolds at x 1 and 0 with z 2,
     * and z scaffolds at x 2 with z 1 and 0, making five in all.
     */
    private void buildScaffolding() {  
        Item item = this.cell().getItem();
        int xRemaining = item.width / 120;
        int zRemaining = item.height / 120;
        int width = xRemaining;
        int height = zRemaining;
        // In these story variants a 2 tile wide item is reduced by one tile on both axes, so after
        // the next decrement its corner scaffold sits at offset (0,0,0).
        if ((AppBase.CITY_STORY() ||  AppBase.ZOO_STORY() || AppBase.RPG_STORY() || AppBase.ANIMAL_STORY()) && xRemaining == 2) {
            xRemaining -= 1;
            zRemaining -= 1;
        }
        
        StormHashMap itemView = this.constructableScaffoldingItemView();
        if (itemView != null) {
            FarmBillboardPrimitive scaffold = new FarmBillboardPrimitive(this);
            xRemaining -= 1;
            zRemaining -= 1;
            scaffold.setOffset(xRemaining, 0, zRemaining);
            scaffold.setLayer(100);
            scaffold.priority = 2;
        
            scaffold.setTextureFile(itemView.getString("cornerScaffold"));
            // Only the corner scaffold gets an explicit width and height from the view; the edge
            // scaffolds keep their defaults.
            scaffold.setWidth(itemView.getInt("width"));
            scaffold.setHeight(itemView.getInt("height"));
            this.constructableScaffolding.add(scaffold);
            
            if (AppBase.FARM_STORY()) {
                while (xRemaining > 0) {
                    FarmBillboardPrimitive tiltScaffold = new FarmBillboardPrimitive(this);
                    xRemaining -= 1;
                    tiltScaffold.setOffset(xRemaining, 0, height - 1);
                    tiltScaffold.setTextureFile(itemView.getString("xScaffold"));
                    tiltScaffold.setLayer(100);
                    tiltScaffold.priority = 3;
                    
                    this.constructableScaffolding.add(tiltScaffold);
                }

                while (zRemaining > 0) {
                    FarmBillboardPrimitive tiltScaffold = new FarmBillboardPrimitive(this);
                    zRemaining -= 1;
                    tiltScaffold.setOffset(width - 1, 0, zRemaining);
                    tiltScaffold.setLayer(100);
                    tiltScaffold.priority = 3;
                    tiltScaffold.setTextureFile(itemView.getString("zScaffold"));

                    this.constructableScaffolding.add(tiltScaffold);
                }
            }
        }
    }
    
    /**
     * The key is "constructableStages" followed by the size string, for example
     * "constructableStages2x2".
     */
    public StormHashMap constructableStageView() {
        String itemViewKey = "constructableStages" + this.sizeString();
        return (GameContext.instance().driveStarData.getDictionary(itemViewKey, StormHashMap.EMPTY_MAP));
    }
    
    /**
     * The key is "buildStage" followed by the size string; a missing entry yields EMPTY_MAP.
     */
    public StormHashMap buildStageView() {
        String itemViewKey = "buildStage" + this.sizeString();
        return (GameContext.instance().driveStarData.getDictionary(itemViewKey, StormHashMap.EMPTY_MAP));
    }
    
    /**
     * True when the cell is under construction with no stage view for its size, or when it is
     * neither under construction nor being added and is not animating.
     */
    public boolean shouldUpdateBillboard() {
        boolean     shouldUpdate = false;

        if (this.cell.isUnderConstruction()) {
            StormHashMap constructableStageView = this.constructableStageView();
            if (constructableStageView == null || StormHashMap.EMPTY_MAP == constructableStageView) {
                shouldUpdate = true;

            }
        } else if (this.cell.isBeingAdded() == false && this.isInAnimation() == false) {
            shouldUpdate = true;
        } 
        
        return (shouldUpdate);
    }
    
    /**
     * Created hidden with priority 10; updateConstructableState unhides it once an overlay view is
     * applied.
     */
    public FarmBillboardPrimitive constructableStageBillboard() {
        if (this.constructableStageBillboard == null) {
            this.constructableStageBillboard = new FarmBillboardPrimitive(this);
             
            this.constructableStageBillboard.setLayer(100);
            this.constructableStageBillboard.priority = 10;
            this.constructableStageBillboard.setHidden(true);
         }
         
        return (this.constructableStageBillboard);
    }
    
    /**
     * Requires at least one animation timing, a non-phantom cell that is not in preparation, and
     * the last static texture on show. With 4 textures showingFrameId must be 3; with no textures
     * the target is -1, which matches the initial value.
     */
    private boolean canStartAnimiation() {
        Cell cell = this.cell();
        List textures = this.itemView().getArray("textures", Collections.EMPTY_LIST);
        ArrayList<Number> animationTimings = (ArrayList<Number>)this.cell().getItem().animationTimings;
        return  (animationTimings != null && animationTimings.size() > 0) &&
            cell.phantom == false &&
            cell.isInPreparation() == false &&
            this.showingFrameId == (textures.size() - 1); // only animates on the last texture frame
    }
    
    public boolean isInAnimation() {
        return  (this.showingAnimFrameId >= 0);
    }

    /**
     * The construction and build updates can call showParticle before updateParticles matches
     * particle generation to the current mode, and all of this finishes before the superclass
     * refresh.
     */
    public void refresh() {
        this.updatePosition();
        this.updateHaloState();
        this.updateConstructableState();
        this.updateBuildState();
        this.updateProgressBar();
        this.updateParticles();

        super.refresh();
    }
    
    private boolean shouldHaveRandomDelay() {
        return (false);
    }
    
    /**
     * Timings are cumulative seconds from the start of the loop, scaled by the cell's multiplier.
     * With timings 0.5, 1.0 and 1.5, a multiplier of 1 and 1200 ms elapsed, the search stops at
     * frame 2. At 1600 ms it reaches 3, wraps to 0 and restarts the clock.
     */
    private int animationFrameId() {
        int animFrameId = -1;
        if (this.canStartAnimiation()) {
            if (this.animationStartTime == 0) {
                this.animationStartTime = System.currentTimeMillis();
                
                this.showingAnimFrameId = 0;
            }
            
            long currentTime = System.currentTimeMillis();
            long offsetTime = currentTime - (this.animationStartTime + this.animationDelay);
            
            // The search resumes from the current frame, so within one loop the frame only moves
            // forward.
            animFrameId = this.showingAnimFrameId;
            List<Number> animationTimings = (List<Number>)this.cell().getItem().animationTimings;
            
            int numTimingMarkers = (animationTimings != null) ? animationTimings.size() : 0;
            
            // timing markers are scaled by the cell's frame refresh multiplier
            for (; animFrameId < numTimingMarkers; animFrameId++) {
                double timeSeconds = animationTimings.get(animFrameId).doubleValue();
                if((offsetTime) > ((timeSeconds * 1000) * this.cell().frameRefreshMultiplier()))
                    continue;
                else
                    break;
            }
            if (animFrameId == numTimingMarkers) {
                animFrameId = 0;
                this.animationStartTime = currentTime;
                
                if (this.shouldHaveRandomDelay()) {
                    this.animationStartTime += ((long)(Math.random() * 4)) + 1;
                }
            }
        }
        
        return (animFrameId);
    }
    
    /**
     * The frame is computed and applied on the GL thread. The texture changes only when a
     * billboard exists and the frame changed. showingAnimFrameId is stored in every case, so -1
     * ends isInAnimation once animation can no longer start.
     */
    private void updateAnimation() {
        if (this.shouldAnimate()) {
            AppBase.runOnGLThread(new Runnable() {
                public void run() {
                    int animationFrameId = FarmDriveStar.this.animationFrameId();
                    if (FarmDriveStar.this.billboard != null && animationFrameId >= 0 && animationFrameId != FarmDriveStar.this.showingAnimFrameId) {
                        
                        List animationTextures = FarmDriveStar.this.itemView().getArray("animationTextures");

                        String textureFileName = null;
                        if (animationTextures != null) {
                            textureFileName = animationTextures.get(animationFrameId).toString();
                        }

                       FarmDriveStar.this.billboard.setTextureFile(textureFileName);
                    }

                    FarmDriveStar.this.showingAnimFrameId = animationFrameId;

                }
            });
        }
    }

    
    // subclasses may override this to turn animation off
    public boolean shouldAnimate() {
        return (true);
    }
    
    
    /**
     * Animation is advanced only when the cell is neither under construction nor being added and
     * the display is not in Design state.
     */
    public void selfRefresh() {
        if (this.cell.isUnderConstruction() == false && this.cell.isBeingAdded() == false) {
            if(CallCenter.getGameActivity().displayState() != GameActivityBase.GameDisplayState.Design) {
                this.updateAnimation();
            }
        }
    }
    
    /**
     * Goes through the accessor, so a hidden particle billboard is created if none exists. Status
     * particles stop too, but the event particle is left running.
     */
    public void killParticles() {
        this.particleBillboard().setAllowParticleGeneration(false);
        if(this.statusParticleBillBoards != null) {
            for(ParticleEmittersBillboardPrimitive bb : this.statusParticleBillBoards) {
                bb.setAllowParticleGeneration(false);
            }
        }
                
    }
    
    /**
     * Mirrors killParticles: it can create the particle billboard as well, and it resumes every
     * status particle.
     */
    public void reviveParticles() {
        this.particleBillboard().setAllowParticleGeneration(true);
        if(this.statusParticleBillBoards != null) {
            for(ParticleEmittersBillboardPrimitive bb : this.statusParticleBillBoards)
               bb.setAllowParticleGeneration(true);

        }
    }
    
    /**
     * Sides use integer tile counts, so 180 becomes 1. Sides under one tile use "_5": 60 by 240
     * gives "_5x2", and 240 by 360 gives "2x3".
     */
    private String sizeString() {
        int width;
        int height;
        
        Item itemRef = this.cell().getItem();
        width = itemRef.width / 120;
        height = itemRef.height / 120;
        
        // sides smaller than a tile are written as "_5"
        String widthStr;
        String heightStr;
        if (width < 1) {
            widthStr = "_5";
        } else {
            widthStr = width + "";
        }
        if (height < 1) {
            heightStr = "_5";
        } else {
            heightStr = height + "";
        }
        
        return (widthStr + "x" + heightStr);
    }

    /**
     * Appends after the superclass entries and returns the new total. The caller's array must have
     * room for every entry. The construction overlay is added even when hidden; the main
     * billboard, the progress bar and the scaffolds are added only when visible. The halo and
     * particle billboards are not added here.
     */
    public int billboardList(BillboardPrimitive[] list) {
        int count = super.billboardList(list);
        
        if (this.billboard != null && this.billboard.isHidden() == false) {
            list[count++] = this.billboard;
        }
        if (this.progressBillboard != null && this.progressBillboard.isHidden() == false) {
            list[count++] = this.progressBillboard;
        }
        if (this.constructableStageBillboard != null) {
            list[count++] = this.constructableStageBillboard;
        }
        if (this.constructableScaffolding != null) {
            for (BillboardPrimitive scaffold :this.constructableScaffolding) {
                if (scaffold.isHidden() == false) {
                    list[count++] = scaffold;
                }
            }
        }

        return (count);
    }
    
    /**
     * The halo and the particle decorator are created if needed so that both carry the override
     * layer.
     */
    public void setOverrideLayer(int overrideLayer) {
        super.setOverrideLayer(overrideLayer);
        
        this.halo().overrideLayer = overrideLayer;
        this.particleDecorator().setOverrideLayer(overrideLayer);
        
    }
    
}
