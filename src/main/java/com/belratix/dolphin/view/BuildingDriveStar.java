/*
 * Draws one building cell on the board. It draws the main billboard, whose texture follows the
 * cell's frame id. It also lazily creates status and water overlay billboards and tints the
 * building while it is queued. refresh runs the update steps in a fixed order, throttled by a
 * minimum interval. selfRefresh separately bobs the visible overlays up and down. The fields
 * isDead, canHarvest and inQueue remember the last seen cell state, so textures and colors are
 * reconfigured only on a change. billboardList hands the visible overlays to the renderer after
 * the main ones.
 */
package com.belratix.dolphin.view;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

public class BuildingDriveStar extends FarmDriveStar {
    private long lastRefreshTime;
    /**
     * Shared by refresh and selfRefresh; the constructor raises it to 500 for the story and device
     * combinations checked there.
     */
    private int BUILDING_REFRESH_INTERVAL = 32; // minimum milliseconds between refreshes
    private long lastSelfRefreshTime;
    private FarmBillboardPrimitive statusBillboard;
    protected FarmBillboardPrimitive waterBillboard;

    protected boolean isDead = false;
    protected boolean canHarvest = false;
    protected boolean inQueue = false;


    private float statusBounceAnimation;
    private float waterBounceAnimation;
    
    public BuildingDriveStar(DriveModel driveModel) {
        super(driveModel);

        setRefreshFrequency(15);
        
        if ((AppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0) || AppBase.DRAGON_STORY()) {
        	BUILDING_REFRESH_INTERVAL = 500;
        }
    }

    /**
     * Each overlay is released and nulled before the parent cleans up.
     */
    public void dealloc() {
    	if (statusBillboard != null) {
    		this.statusBillboard.ownerRelease();
    		this.statusBillboard.dealloc();
    		this.statusBillboard = null;
    	}

    	if (this.waterBillboard != null) {
    		this.waterBillboard.ownerRelease();
    		this.waterBillboard.dealloc();
    		waterBillboard = null;
    	}

    	super.dealloc();
    }

    /**
     * Created on first use. Its offset comes from the item's own "status" view when there is one.
     * It starts hidden on layer 100 with priority 10, one above the water billboard. The random
     * starting phase, between 0 and 6, keeps different buildings from bouncing in step.
     */
    public FarmBillboardPrimitive statusBillboard() {
    	if (this.statusBillboard == null) {
    		StormHashMap itemView = this.cell().getItem().itemView.getDictionary("status");
    		this.statusBillboard = new FarmBillboardPrimitive(this);
    		if (itemView != null) {
    			float offsetX = itemView.getFloat("offsetX");
    			float offsetZ = itemView.getFloat("offsetZ");
    			this.statusBillboard.setOffset(Vertex.make(offsetX, 0, offsetZ));
    		}
    		this.statusBillboard.setHidden(true);
            this.statusBillboard.setLayer(100);
    		this.statusBillboard.priority = 10;
    		statusBounceAnimation = (float)(Math.random() * 6.0);
    	}
    	return this.statusBillboard;
    }

    /**
     * Size, offset and texture come from the shared "watered" data rather than the item. The
     * bounce phase starts at cell.x + cell.z; a cell at (3, 4) starts at 7.
     */
    public FarmBillboardPrimitive waterBillboard() {
    	if (waterBillboard == null) {
    		StormHashMap watered = GameContext.instance().driveStarData.getDictionary("watered");
    		waterBillboard = new FarmBillboardPrimitive(this);
    		waterBillboard.setOffset(Vertex.make(watered.getFloat("offsetX"), 0, watered.getFloat("offsetZ")));
    		waterBillboard.setWidth(watered.getFloat("width"));
    		waterBillboard.setHeight(watered.getFloat("height"));
    		waterBillboard.setTextureFile(watered.getString("texture"));
    		waterBillboard.setHidden(true);
            waterBillboard.setLayer(100);
    		waterBillboard.priority = 9;
    		Cell cell = cell();
    		waterBounceAnimation = cell.x + cell.z;
    	}

    	return this.waterBillboard;
    }

    /**
     * The main texture is replaced only when the frame id changes. The frame id indexes the item's
     * texture list and is clamped to the last entry: with 3 textures and frame 5, textures[2] is
     * used. An item with no texture list gets a null texture.
     */
    public void updateBillboard() {
    	Cell cell = cell();
    	if (shouldUpdateBillboard()) {
    		this.shouldAnimate();
    		int currentFrameId = cell.frameId();
    		if (currentFrameId != this.showingFrameId) {
    			this.showingFrameId = currentFrameId;
    			StormHashMap view = this.itemView();
    			List<?> textures = (List<?>)cell.getItem().itemView.getArray("textures");
    			BillboardPrimitive thisBillboard = this.billboard();
    			if (thisBillboard != null) {
    				thisBillboard.setupWithView(view, true);
    				if (textures != null) {
    					int textureCount = textures.size();
    					if (this.showingFrameId < textureCount) {
    						thisBillboard.setTextureFile(textures.get(this.showingFrameId).toString());
    					} else {
    						thisBillboard.setTextureFile(textures.get(textureCount - 1).toString());
    					}
    				} else {
    					thisBillboard.setTextureFile(null);
    				}
    			}
    		}
    	}
    }

    /**
     * Off the home board this always returns false. On it, the status is hidden in the listed game
     * modes, while the cell is under construction or being added, and while a screenshot activity
     * is in front.
     */
    public boolean showStatus() {
    	boolean shown = false;
    	GameContext gc = GameContext.instance();
    	if (gc.isCurrentBoardHome()) {
    		GameActivity gameActivity = CallCenter.getGameActivity();
    		shown = gameActivity.mode != 10 &&
   				 gameActivity.mode != 9 && 
   				 gameActivity.mode != 8 &&
   				 gameActivity.mode != 6 &&
   				 gameActivity.mode != 23 &&
   				 !cell().isUnderConstruction() &&
   				 !cell().isBeingAdded() &&
   				 !(AppBase.instance().currentActivity() instanceof ScreenShotActivity);
    		
    	}
    	return shown;
    }

	/**
	 * The "contractExpired" look is applied only when the cell first turns dead, so later
	 * refreshes leave it alone. The flag resets once the cell is alive again. Off the home board,
	 * the result is false and the flag is not touched.
	 */
	public boolean checkIsDead() {
			boolean result = false;
			if (GameContext.instance().isCurrentBoardHome()) {
				if (cell().isDead()) {
	    			BillboardPrimitive primitive = statusBillboard();
	    			if (!isDead) {
	    				isDead = true;
	    				StormHashMap statusView = GameContext.instance().driveStarData.getDictionary("contractExpired");
	    				if (statusView != null) {
	    					String texture = statusView.getString("texture");
	    					primitive.setWidth(statusView.getFloat("width"));
	    					primitive.setHeight(statusView.getFloat("height"));

	    					float offsetX = statusView.getFloat("offsetX");
	    					float offsetZ = statusView.getFloat("offsetZ");
	    					primitive.setOffset(Vertex.make(offsetX, 0, offsetZ));
	    					primitive.setTextureFile(texture);
	    				}
	                }
				}
				else {
					isDead = false;
				}
				
				result = isDead;
			}
    		        	
    		return result;    	
    	}
	
	/**
	 * Follows the same pattern as checkIsDead, using "statusHarvest": setup happens only when
	 * harvesting first becomes possible, and the flag clears when it no longer is.
	 */
	public boolean checkCanHarvest() {
		   boolean result = false;
		   GameContext gc = GameContext.instance();
		   if (gc.isCurrentBoardHome()) {
		       Cell cell = cell();
		       if (cell.canHarvest()) {
		    	   BillboardPrimitive primitive = statusBillboard();
		    	   if (!canHarvest) {
					   canHarvest = true;
					   StormHashMap statusView = gc.driveStarData.getDictionary("statusHarvest");
					   
					   if (statusView != null) {
						   String texture = statusView.getString("texture");
						   primitive.setWidth(statusView.getFloat("width"));
						   primitive.setHeight(statusView.getFloat("height"));

						   // these stories take the offset from the item's own status view
						   if(AppBase.ZOO_STORY() || AppBase.ANIMAL_STORY()) {
							   // Size and texture are already read from the shared data; only the
							   // offset switches to the item's view, with an empty map when it has
							   // none.
							   StormHashMap itemView = this.cell().getItem().itemView.getDictionary("status", StormHashMap.EMPTY_MAP);
							   statusView = itemView;
						   }
						   float offsetX = statusView.getFloat("offsetX");
						   float offsetZ = statusView.getFloat("offsetZ");
						   primitive.setOffset(Vertex.make(offsetX, 0, offsetZ));
						   primitive.setTextureFile(texture);
					   }
				   }
			   }
			   else {
				   canHarvest = false;
			   }
			   result = canHarvest;
			}     	 
			return result;
	}
	
	/**
	 * Because of short-circuit evaluation, a dead cell skips the harvest check entirely, so the
	 * dead texture wins. Either branch creates the status billboard if it does not exist yet.
	 */
	public void updateStatus() { 
		if (checkIsDead() || checkCanHarvest()) {
			statusBillboard().setHidden(!showStatus());
		}
		else {
			statusBillboard().setTextureFile("empty");
			statusBillboard().setHidden(true);
		}
	}

	/**
	 * The water billboard is created only when it must be shown; otherwise an existing one is just
	 * hidden.
	 */
	public void updateWaterState() {
		if (cell().isWatered() && showWater()) {
			waterBillboard().setHidden(false);
		}
		else {
			if (waterBillboard != null) waterBillboard.setHidden(true);
		}
	}
	
	/**
	 * The color is set only when the queued state changes. A queued building is tinted with (150,
	 * 255, 150, 200), and the tint returns to (255, 255, 255, 255) when it leaves the queue.
	 */
	public void updateColor() {
		boolean queued = cell().queued;
		if (queued != inQueue) {
			inQueue = queued;
			if (inQueue) {
				billboard().color.set(150, 255, 150, 200);
			}
			else {
				billboard().color.set(255, 255, 255, 255);
			}
		}
	}
	
	public boolean showWater() {
		GameActivity gameActivity = CallCenter.getGameActivity();
		return (gameActivity.mode != 10 &&
	    		gameActivity.mode != 8 && 
	    		 gameActivity.mode != 6 &&
	    		 gameActivity.mode != 23 &&
	    		 gameActivity.mode != 9);
	}
	
	@Override
	public void refresh() {
	   refresh(cell().refreshImmediately);
	}
	
	/**
	 * Runs when the interval has passed, in moving or editing mode, or when forced. With an
	 * interval of 32 and the last refresh at 1000 ms, a call at 1020 is skipped unless forced; a
	 * call at 1032 runs. Clearing the cell's refreshImmediately flag afterwards makes a forced
	 * refresh happen only once.
	 */
	public void refresh(boolean runImmediately) {
		if ((System.currentTimeMillis() - this.lastRefreshTime) >= BUILDING_REFRESH_INTERVAL ||
				CallCenter.getGameActivity().inMovingEditingMode()  ||
				runImmediately) {
			updateBillboard();
			updateStatus();
			updateWaterState();
			updateColor();
			super.refresh();
			this.lastRefreshTime = System.currentTimeMillis();
			cell().refreshImmediately = false;
		}
	}

    /**
     * Overlays are appended after the parent's billboards, so the buffer needs room for up to two
     * more entries.
     */
    @Override
    public int billboardList(BillboardPrimitive[] buffer) {
    	int count = super.billboardList(buffer);
    	if (this.statusBillboard != null && !this.statusBillboard.isHidden()) buffer[count++] = this.statusBillboard;
    	if (this.waterBillboard != null && !this.waterBillboard.isHidden()) buffer[count++] = this.waterBillboard;
    	return count;
    }
	
	/**
	 * Uses its own timestamp, so bouncing is throttled independently of refresh. Offsets are
	 * rebuilt from originalOffset each tick so the bob does not drift.
	 */
	public void selfRefresh() {
		if ((System.currentTimeMillis() - this.lastSelfRefreshTime) >= BUILDING_REFRESH_INTERVAL || 
    			CallCenter.getGameActivity().inMovingEditingMode() 
    	) {
			if (this.waterBillboard != null && !this.waterBillboard.isHidden()) {
				Vertex offset = this.waterBillboard.originalOffset();
				// The water phase grows linearly, giving a steady bob of amplitude 0.1.
				waterBounceAnimation += 0.5f;
				offset.y = (float)(0.1 * Math.cos(waterBounceAnimation));
				this.waterBillboard.setOffset(offset);
				DriveEngine.currentScene.dirtyScene();
			}
	    	
			if (this.statusBillboard != null && !this.statusBillboard.isHidden()) {
				Vertex offset = this.statusBillboard.originalOffset();
				// The status phase accelerates, going 0, 0.09, 0.1935 and so on. Past PI each step
				// is cut back by 10 percent, and past 2*PI it wraps to 0.
				statusBounceAnimation += (0.15f * statusBounceAnimation + 0.09f);
				if (statusBounceAnimation > Math.PI) {
					statusBounceAnimation -= (0.1f * statusBounceAnimation);
					if (statusBounceAnimation > Math.PI*2) statusBounceAnimation = 0;
				}

				offset.y = (float)(0.03 * Math.cos(statusBounceAnimation));
				this.statusBillboard.setOffset(offset);
				DriveEngine.currentScene.dirtyScene();
			}
	    	super.selfRefresh();
			this.lastSelfRefreshTime = System.currentTimeMillis();
		}		
	}
	
	public boolean shouldAnimate() {
		return !AppBase.ANIMAL_STORY() || (GameContext.instance().isHighEndDevice() == 1);
	}
 
}
