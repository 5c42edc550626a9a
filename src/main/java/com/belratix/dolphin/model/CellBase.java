/*
 * Abstract base for a board cell that places a primary item and an optional secondary item at
 * integer x,z coordinates, together with a state, a start time and a set of bit flags. Item data
 * is resolved lazily through getItem and getSecondaryItem, which cache the loaded Item, reload it
 * when the id changes and substitute an empty Item when lookup fails. Most timing predicates
 * compare GameContext.now() against startTime plus an item's maturity or lifespan, and a startTime
 * in the future means the cell is still being built. On the view side,
 * driveStarInstanceForThisModel chooses the view class, associatedView hides the view for removed
 * or off-board cells, and setItemId rebuilds the view when the item changes.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.CropDriveStar;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.dolphin.view.GroundTileDriveStar;

import java.util.ArrayList;
import java.util.List;

abstract public class CellBase extends DriveModel {

	abstract public boolean canTransitionToItemId(int newItemId);
	abstract public boolean canMove();
	abstract public boolean canClean();
	abstract public int cleanedItemId();
	abstract public int frameId();
	abstract public boolean canShowMarket();    

	/**
	 * Bit values combined in the flags field; test them with a bitwise AND, as flagIsSet and the
	 * is-methods do.
	 */
	public static final int CELL_FLAG_NONE = 0x0;
	public static final int CELL_FLAG_WATERED = 0x1;
	public static final int CELL_FLAG_FERTILIZED = 0x2;
	public static final int CELL_FLAG_READY = 0x4;
	public static final int CELL_FLAG_RECENTLY_CREATED = 0x8;
	public static final int CELL_FLAG_ON_FIRE = 0x10;
	public static final int CELL_FLAG_HURT = 0x40;
	public static final int CELL_FLAG_BROKEN = 0x80;
	public static final int CELL_FLAG_CONSTRUCTABLE = 0x100;
	public static final int CELL_FLAG_IN_PREPARATION = 0x200;
	public static final int CELL_FLAG_SHOW_EXTRA = 0x400;
	public static final int CELL_FLAG_ROBBABLE = 0x800;	
	public static final int CELL_FLAG_ROBBED = 0x1000;	
	public static final int CELL_FLAG_DIRTY = 0x2000;	
	public static final int CELL_FLAG_REMOVED = 0x4000;	


	/**
	 * Integer coordinates; Vertex-based constructors and setPoint produce them by multiplying by
	 * 120 and truncating.
	 */
	public int x = 0;
	public int z = 0;

	public int itemId = 0;
	public int secondaryItemId = 0;
	public int state = 0;
	/**
	 * Compared against GameContext.now(), so it uses the same time unit; a value later than now
	 * means the cell is still being built.
	 */
	public int startTime = 0;
	public int flags = 0;

	public boolean queued = false;
	public boolean phantom = false;
	public boolean removed = false;

	/**
	 * Reused until itemId or secondaryItemId no longer matches the cached item's id.
	 */
	protected Item cachedItem = null;
	protected Item cachedSecondaryItem = null;

	public boolean refreshImmediately = false;

	public CurrentBoardType cellBoardType;

	protected int roadNeighbors;
	protected int riverNeighbors;
	/**
	 * Starts at -1 in the constructor, and setItemId resets it to -1 whenever the item changes.
	 */
	protected int lastFrameId;

	/**
	 * Every other constructor chains here. The optional hash is applied to this object only after
	 * the plain fields are assigned, and associatedViewDirty is set last so that a view is
	 * produced for the new cell.
	 */
	public CellBase(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags, CurrentBoardType theCellBoardType, StormHashMap optionalDataHash) {
		cellBoardType = theCellBoardType;
		x = cellx;
		z = cellz;
		state = theState; 	
		startTime = theStartTime;
		flags = theFlags;
		roadNeighbors = -1;
		riverNeighbors = -1;
		lastFrameId = -1;
		itemId = theItemId;
		secondaryItemId = theSecondaryItemId;		

		if (optionalDataHash != null) {
			ModelObjectManager model = new ModelObjectManager();
			model.setTypedJSONObject(optionalDataHash, this);
		}
		associatedViewDirty = true;
	}

	public CellBase(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags, CurrentBoardType theCellBoardType) {
		this(cellx, cellz, theItemId, theSecondaryItemId, theState, theStartTime, theFlags, theCellBoardType, null);
	}

	public CellBase(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags, StormHashMap optionalDataHash) {
		this(cellx, cellz, theItemId, theSecondaryItemId, theState, theStartTime, theFlags, CurrentBoardType.Home, optionalDataHash);
	}

	public CellBase(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags) {
		this(cellx, cellz, theItemId, theSecondaryItemId, theState, theStartTime, theFlags, CurrentBoardType.Home);
	}

	public CellBase(int cellx, int cellz, int theItemId, int theStartTime, int theFlags) {
		this(cellx, cellz, theItemId, 0, 0, theStartTime, theFlags, CurrentBoardType.Home);
	}	

	public CellBase(int cellx, int cellz, int theItemId, int theStartTime) {
		this(cellx, cellz, theItemId, theStartTime, 0);
	}	

	/**
	 * Scales the vertex by 120 and truncates toward zero, so x 1.5 becomes 180; the start time is
	 * the current game time.
	 */
	public CellBase(Vertex thePoint, int theItemId) {
		this((int)(thePoint.x * 120.0f), (int)(thePoint.z * 120.0f), theItemId, GameContext.instance().now());
	}

	/**
	 * Synchronized so that concurrent callers see one consistent cache. The cache is reloaded when
	 * it is empty or its id differs from itemId, for example after itemId changes from 5 to 7. An
	 * empty Item replaces a failed lookup, so this never returns null.
	 */
	public Item getItem() {
		int currentItemId = 0;
		synchronized(this) {
			if(cachedItem != null) {
				try {
					currentItemId = cachedItem.id;
				} catch (Exception e) {}
			}

			if ((cachedItem == null) || (itemId != currentItemId)) {
				cachedItem = Item.loadById(itemId);
				if (cachedItem == null) {
					cachedItem = new Item();
				}
			}

			return cachedItem;
		}
	}

	/**
	 * Same caching as getItem but without the lock; secondaryItemId 0 still yields an Item, either
	 * loaded or empty.
	 */
	public Item getSecondaryItem() {
		if (cachedSecondaryItem == null || secondaryItemId != cachedSecondaryItem.id) {        	
			cachedSecondaryItem = Item.loadById(secondaryItemId);
			if (cachedSecondaryItem == null) {
				cachedSecondaryItem = new Item();
			}
		}

		return cachedSecondaryItem;
	}

	public int secondsSinceStart() {
		return GameContext.instance().now() - startTime;
	}

	/**
	 * Remaining time until maturity of the cell, taking into account the base item, the secondary item
	 * and the item's maturity multiplier.
	 */
	public double secondsToMaturity() {
		// With a secondary item, its maturity is scaled by the primary item's multiplier; without
		// one, the primary maturity is used unscaled. Negative results clamp to 0.
		double secondsToMaturity;

		if (secondaryItemId > 0) {
			secondsToMaturity = (double)getSecondaryItem().maturity * getItem().getMaturityMultiplier() - secondsSinceStart();
		} else {
			secondsToMaturity = getItem().maturity - secondsSinceStart();
		}

		return Math.max(secondsToMaturity, 0);
	}

	/**
	 * Requires an idle factory (not flagged constructable, not being built, no secondary item)
	 * before checking that the candidate item is a contract.
	 */
	public boolean canStartContractWithSecondaryItemId(int theSecondaryItemId) {
		if (!isUnderConstruction() && !isBeingBuilt() && secondaryItemId <= 0 && getItem().isFactory()) {
			Item possibleSecondaryItem = Item.loadById(theSecondaryItemId);
			return possibleSecondaryItem.isContract();
		}

		return false;
	}

	public boolean canCancelContract() {
		// These three contract checks use the raw secondary maturity or lifespan without any
		// multiplier; with startTime 1000 and maturity 300, now 1299 allows cancel and now 1300
		// allows harvest.
		return secondaryItemId > 0 && GameContext.instance().now() < startTime + getSecondaryItem().maturity;
	}

	public boolean canHarvestContract() {
		return secondaryItemId > 0 && GameContext.instance().now() >= startTime + getSecondaryItem().maturity;
	}

	public boolean canClearContract() {
		return secondaryItemId > 0 && GameContext.instance().now() >= startTime + getSecondaryItem().lifespan;
	}

	/**
	 * The fertilized flag makes any maturing item harvestable regardless of time or death; items
	 * with maturity 0 are never harvestable.
	 */
	public boolean canHarvest() {
		boolean canHarvest = false;
		int itemMaturity = getItem().maturity;

		if (itemMaturity > 0) {
			if ((flags & CELL_FLAG_FERTILIZED) != 0) {
				canHarvest = true;
			} else if (!isDead() && GameContext.instance().now() >= startTime + itemMaturity) {
				canHarvest = true;
			}
		}

		return canHarvest;
	}

	public boolean canFertilize() {
		return (secondaryItemId > 0 ? getSecondaryItem().maturity > 0 : getItem().maturity > 0) && (flags & CELL_FLAG_FERTILIZED) == 0;
	}

	/**
	 * Prefers the secondary item when it has a nonzero id; a dead cell is charged the restore
	 * price instead of the completion price.
	 */
	public int getFertilizeCost() {
		Item item;

		if (getSecondaryItem().id != 0) {
			item = getSecondaryItem();
		} else {
			item = getItem();
		}

		return isDead() ? item.restoreFp :  item.completeFp;
	}

	public boolean canFertilizeBuilding(int now) {
		// This check reloads the item with Item.loadById rather than using the cache.
		return isBeingBuilt(now) && (getItem().buildFertilizeCost > 0 || Item.loadById(itemId).buildMaturity == 0);
	}

	/**
	 * Prorates the cost by startTime - now over buildMaturity, rounds up and caps at the full
	 * cost; for example, cost 10, buildMaturity 100 and 35 remaining give ceil(3.5) = 4. A
	 * buildMaturity of 0 returns 0 and skips the division.
	 */
	public int fertilizeBuildingCost(int now) {
		int result = 0;

		Item item = getItem();
		if (item != null && canFertilizeBuilding(now) && item.buildMaturity != 0) {
			result = Math.min(item.buildFertilizeCost, (int)Math.ceil((float)item.buildFertilizeCost * (startTime - now) / item.buildMaturity));
		}

		return result;
	}

	public boolean canGather() {
		Item item = getItem();

		return item != null && (item.isAnimal() || item.isTree()) && canHarvest();
	}

	public boolean canGatherWateredBuildings() {
		return canHarvest();
	}

	public boolean isFertilized() {
		return (flags & CELL_FLAG_FERTILIZED) != 0;
	}

	/**
	 * Fertilized counts as done, and an unstarted cell or a startTime of 0 counts as 0. Maturity
	 * comes from the secondary item, then the primary item, then 30 for construction-showing items
	 * that lack the recently-created flag. A harvestable item only reports 1 early when it does
	 * not allow rolling income. The result clamps to 0..1, so 600 elapsed against maturity 300
	 * with multiplier 1 gives 1.
	 */
	public float percentCompleted(int now) {
		float percentCompleted;

		if ((flags & CELL_FLAG_FERTILIZED) != 0) {
			percentCompleted = 1.0f;
		} else {
			if (now >= startTime && startTime > 0) {
				Item itemSingleton = getItem();
				Item secondaryItem = getSecondaryItem();

				if (itemSingleton.maturity == 0 && secondaryItem.maturity == 0) {
					percentCompleted = 0;
				} else if (canHarvestContract() || (canHarvest() && !getItem().allowRollingIncome())) {
					percentCompleted = 1.0f;
				} else {
					int itemMaturity;
					if (secondaryItem.maturity > 0) {
						itemMaturity = secondaryItem.maturity;
					} else if (itemSingleton.maturity > 0) {
						itemMaturity = itemSingleton.maturity;
					} else if (itemSingleton.showsConstruction() && (flags & CELL_FLAG_RECENTLY_CREATED) == 0) {
						itemMaturity = 30;
					} else {
						return 0;
					}

					percentCompleted = (now - startTime) / (itemMaturity * itemSingleton.getMaturityMultiplier());
					if (percentCompleted > 1.0f) {
						percentCompleted = 1.0f;
					} else if (percentCompleted < 0) {
						percentCompleted = 0;
					}
				}
			} else {
				percentCompleted = 0;
			}
		}

		return percentCompleted;
	}

	/**
	 * Same as percentCompleted(now) but it reads the current game time, and any harvestable cell
	 * reports 1 whether or not the item allows rolling income.
	 */
	public float percentCompleted() {
		float percentCompleted;

		if ((flags & CELL_FLAG_FERTILIZED) != 0) {
			percentCompleted = 1.0f;
		} else {
			if (GameContext.instance().now() >= startTime && startTime > 0) {
				Item itemSingleton = getItem();
				Item secondaryItem = getSecondaryItem();
				if (itemSingleton.maturity == 0 && secondaryItem.maturity == 0) {
					percentCompleted = 0;
				} else if (canHarvestContract() || canHarvest()) {
					percentCompleted = 1.0f;
				} else {
					int itemMaturity;
					if (secondaryItem.maturity > 0) {
						itemMaturity = secondaryItem.maturity;
					} else if (itemSingleton.maturity > 0) {
						itemMaturity = itemSingleton.maturity;
					} else if (itemSingleton.showsConstruction() && (flags & CELL_FLAG_RECENTLY_CREATED) == 0) {
						itemMaturity = 30;
					} else {
						return 0;
					}

					percentCompleted = secondsSinceStart() / (itemMaturity * itemSingleton.getMaturityMultiplier());

					percentCompleted = Math.max(Math.min(percentCompleted, 1.0f), 0);
				}
			} else {
				percentCompleted = 0;
			}
		}

		return percentCompleted;
	}

	public Vertex getPoint() {
		return Vertex.serverPointToVertex(x, z);
	}    

	public void updateToCellPoint(Vertex destPt) {        
		destPt.setWithServerPoint(x, 0.0f, z);
	}

	/**
	 * Offsets the corner by half the item's footprint, scaled down by 120; an item with id 0 (for
	 * example the empty fallback item) leaves the corner unchanged.
	 */
	public Vertex getCenter() {
		Vertex center = getPoint();
		Item itemSingleton = getItem();
		if (itemSingleton.id > 0) {
			center.x += (itemSingleton.width/(120.0f)) / 2.0f;
			center.z += (itemSingleton.height/(120.0f)) / 2.0f;
		}
		return center;
	}

	public void setQueued(boolean theQueued) {
		this.queued = theQueued;
		refreshView();
	}    

	public int frameRefreshMultiplier() {
		return 1;
	}

	/**
	 * Only item ids 2 and 3 have a fixed image name; every other id returns null.
	 */
	public String getImageUrl() {
		String urlString = null;
		if (itemId == 2) {
			urlString = "plowed.png";
		} else if (itemId == 3) {
			urlString = "harvested.png";
		}

		return urlString;
	}

	/**
	 * READY is not read from the stored bits but computed by canHarvest, so it tracks time without
	 * any flag update.
	 */
	public boolean flagIsSet(int theFlag) {
		return (theFlag == CELL_FLAG_READY) ? canHarvest() : ((flags & theFlag) != 0);
	}

	public String description() {
		return "Cell[phantom=" + phantom + ",itemId=" + itemId + ",(x,z)=(" + x + "," + z + ")" + ",secondaryItemId=" + secondaryItemId + ",startTime=" + startTime + "]";
	}

	@Override
	public String toString() {
		return description();
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		@SuppressWarnings("unchecked")
		ArrayList<String> itemTextures = (ArrayList<String>)getItem().itemView.get("textures");
		if (itemTextures.size() > 1) {
			return new CropDriveStar(this);
		} else if (itemId == 2 || itemId == 3) {
			return new GroundTileDriveStar(this);
		}
		return new DecorationDriveStar(this);
	}

	/**
	 * Does nothing when the id is unchanged. The old view is cleared before the id changes, and
	 * the dirty mark comes before refreshView so the refresh can build a view for the new item.
	 */
	public void setItemId(int theItemId) {
		if (itemId != theItemId) {
			clearAssociatedView();

			lastFrameId = -1;

			itemId = theItemId;

			associatedViewDirty = true;
			refreshView();
		}
	}

	public void setPoint(Vertex pt) {
		x = (int)(pt.x * 120.0f);
		z = (int)(pt.z * 120.0f);
	}

	public Vertex point() {
		return getPoint();
	}

	public boolean canShowActions() {
		return (isUnderConstruction() || isBeingBuilt()) && !isWatered();
	}

	public void showStatusParticle(String particleName) {
		DriveStar view = associatedView();
		if (view instanceof FarmDriveStar) {
			((FarmDriveStar)(view)).showStatusParticle(particleName);
		}
	}

	public boolean isBeingBuilt() {
		return isBeingBuilt(GameContext.instance().now());
	}

	/**
	 * True while startTime lies in the future relative to now.
	 */
	public boolean isBeingBuilt(int now) {
		return startTime > now;
	}

	/**
	 * Adding and upgrading are told apart only by whether the item has a base item.
	 */
	public boolean isBeingAdded() {
		return isBeingBuilt() && getItem().baseItem() == null;
	}

	public boolean isBeingUpgraded() {
		return isBeingBuilt() && getItem().baseItem() != null;
	}

	/**
	 * snappedPoint is the caller's vertex itself, so snapToGrid moves pt in place. Denominators
	 * above 2 are capped at 2 before snapping, and the result is scaled by 120 into a Cell that
	 * starts now.
	 */
	public static Cell cellSnappedToGrid(Vertex pt, int itemId) {
		Vertex snappedPoint = pt;        
		Item upgradeScissorsItem = Item.loadById(itemId);        
		int itemXDenominator = upgradeScissorsItem.getXWorldPointDenominator();        
		int itemZDenominator = upgradeScissorsItem.getZWorldPointDenominator();        
		if (itemXDenominator > 2) {
			itemXDenominator = 2;
		}
		if (itemZDenominator > 2) {
			itemZDenominator = 2;
		}
		snappedPoint.snapToGrid(itemXDenominator, itemZDenominator);

		int xPos = (int)(snappedPoint.x * 120.0f); //TODO: is this the magic number referenced in other areas?
		int zPos = (int)(snappedPoint.z * 120.0f); //TODO: is this the magic number referenced in other areas?
		return cell(xPos, zPos, itemId, GameContext.instance().now(), 0);
	}    

	public static Cell cell(int cellx, int cellz, int itemId, int startTime, int flags) {      
		return new Cell(cellx, cellz, itemId, startTime, flags);
	}

	public static Cell cell(int cellx, int cellz, int itemId, int secondaryItemId, int itemState, int startTime, int flags) {
		return new Cell(cellx, cellz, itemId, secondaryItemId, itemState, startTime, flags);
	}

	@Override
	public DriveStar associatedView() {
		// Returns null when the cell is removed, or when a non-Foreign cell is asked for its view
		// while the current board is foreign; for example, a Home cell viewed during a foreign
		// board visit gets null.
		DriveStar returnValue = (cellBoardType == CurrentBoardType.Foreign || !GameContext.instance().isCurrentBoardForeign()) && !removed ? super.associatedView() : null;
		return returnValue;
	}

	/**
	 * Only a true value clears the view; resetting it to false does not rebuild the view.
	 */
	public void setRemoved(boolean theRemoved) {
		removed = theRemoved;
		if (removed) {
			clearAssociatedView();
		}
	}

	public boolean isUnderConstruction() {
		return ((flags & CELL_FLAG_CONSTRUCTABLE) != 0);
	}

	public void setState(int value) {
		state = value;
	}

	public int getState() {
		return state;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public boolean secondaryItemIsCurrentOrderSlotItem() {
		return false;
	}

	public int income() {
		int income = getItem().income;
		// The compound assignment narrows the product with the mastery multiplier back to an int.
		income *= UserItemMastery.incomeMultiplier(itemId);

		return income;
	}

	public int income(int now) {
		// Scales the mastery-adjusted income by the completed fraction at that time and floors it,
		// so half-complete income of 15 yields 7.
		int income = (int)Math.floor(UserItemMastery.incomeForItem(getItem()) * percentCompleted(now));
		return income;
	}

	public int harvestExperience() {
		int experience = getItem().harvestExperience;

		return experience;
	}

	public boolean hasMaxAnimals() {
		return false;
	}

	public boolean isInPreparation() {
		return (flags & CELL_FLAG_IN_PREPARATION) != 0;
	}

	/**
	 * Returns the state as a stage index only while the preparation flag is set and the state is
	 * below the stage count; a null stage list counts as zero stages and so gives -1.
	 */
	public int currentPreparationStage() {
		if (isInPreparation()) {
			List<StormHashMap> preparationStages = getItem().preparationStages;
			int numberOfStages = preparationStages != null ? preparationStages.size() : 0;

			if (getState() < numberOfStages) {
				return getState();
			}
		}
		return -1;
	}

	public boolean isRotatable() {
		Item item = getItem();
		return item != null && item.isRotatable() && !isInPreparation() && !isUnderConstruction() && !isBeingAdded();
	}

	/**
	 * Cells are never dead for users at level 1 or below, or when fertilized. A secondary item
	 * with a positive lifespan decides first; otherwise the primary lifespan applies only when it
	 * is positive and startTime > 0, so startTime 1000 with lifespan 500 is dead from now 1500.
	 */
	public boolean isDead() {
		boolean result = false;

		GameContext gameContextInstance = GameContext.instance();
		if (gameContextInstance.userInfo.getLevel() > 1 && (flags & CELL_FLAG_FERTILIZED) == 0) {    

			if (secondaryItemId > 0 && getSecondaryItem().lifespan > 0) {
				Item item = getSecondaryItem();
				result = gameContextInstance.now() >= (startTime + item.lifespan);
			} else {            
				Item item = getItem();
				if (item.lifespan > 0 && startTime > 0) {
					result = gameContextInstance.now() >= (startTime + item.lifespan);
				}
			}
		}

		return result;
	}

	public int amountRobbed() {
		return 0;
	}

	public boolean canRob() {
		return false;
	}

	public boolean wasRobbed() {
		return false;
	}

	/**
	 * Steps one unit from the corner by rotation: 1 is +x, 2 is -z, 3 is -x, and 0 or any other
	 * value is +z.
	 */
	public Vertex facingPoint() {
		Vertex result = this.getPoint();

		switch (getItem().getRotation()) {
		case 1:
			result.x += 1;
			break;
		case 2:
			result.z -= 1;
			break;
		case 3:
			result.x -= 1;
			break;
		case 0:
		default:
			result.z += 1;
			break;
		}
		return result; 
	}

	public boolean isWaterable() {
		return getItem().canWater() && !isDead();
	}

	/**
	 * Already-watered cells are excluded, so watering is offered at most once per flag reset.
	 */
	public boolean canWater() {			
		return isWaterable() && (flags & CELL_FLAG_WATERED) == 0;
	}

	public boolean isWatered() {
		return (flags & CELL_FLAG_WATERED) != 0;
	}

	public boolean isRoad() {		
		return getItem().isRoad();
	}

	public boolean isRiver() {
		return getItem().isRiver();
	}

	public boolean isFactoryWithContract() {
		return getItem().isFactory() && getSecondaryItem().isContract();
	}

	public boolean isPreprocessingCompleted() {
		return true;
	}

	public boolean readyToServe() {
		return true;
	}

	public boolean isTappable() {
		return true;
	}

	/**
	 * These particle helpers do nothing unless the current view is a FarmDriveStar, which also
	 * covers the null view that associatedView returns.
	 */
	public void showEventParticle(String particleName) {
		DriveStar view = associatedView();
		if (view instanceof FarmDriveStar) {
			((FarmDriveStar)(view)).showEventParticle(particleName);
		}
	}

	public void showEventParticle(String particleName, Vertex pt) {
		DriveStar view = associatedView();
		if (view instanceof FarmDriveStar) {
			((FarmDriveStar)(view)).particleDecorator().showEventParticle(particleName, pt);
		}		
	}

	public void showEventParticle(String particleName, Vertex pt, int delay) {
		DriveStar view = associatedView();
		if (view instanceof FarmDriveStar) {
			((FarmDriveStar)(view)).particleDecorator().showEventParticle(particleName, pt, delay);
		}		
	}

	/**
	 * The base cell contributes no extra views.
	 */
	public List<DriveStar> additionalAssociatedViewList() {
		return null;
	}
}
