package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.creature.model.Creature;
import com.belratix.creature.view.CreatureBuildingDriveStar;
import com.belratix.creature.view.FoliageDriveStar;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.CurrentBoardType;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell of this game's board. Besides the buildings of the base game it holds the creatures'
 * places, each keeping its work in the secondary item and startTime:
 * - roost: the egg (secondaryItemId, the creature item) laid at startTime, hatching after the
 *   creature's breedingMaturity;
 * - breeding cave: the two parents in citizens, then the child's egg from the server's answer,
 *   ready after the child's breedingMaturity;
 * - metamorphosis cave: the citizen in citizens and its item in secondaryItemId, evolved after the
 *   creature's morphingMaturity;
 * - habitat: its citizens, up to the item's population, and the income stored when they came or
 *   went;
 * - foliage: cleared from startTime on, done after the item's maturity.
 * Speeding any of them up (CELL_FLAG_FERTILIZED) finishes it at once.
 */
public class Cell extends CellBase {
	/**
	 * Ids of the citizens in this cell.
	 */
	public List<Integer> citizens;
	/**
	 * A habitat's income not yet collected: "amount" at "time" (seconds).
	 */
	public StormHashMap storedIncome;
	/**
	 * A road a walking citizen has taken.
	 */
	public boolean pathInUse;

	public Cell(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags, CurrentBoardType theCellBoardType, StormHashMap optionalDataHash) {
		super(cellx, cellz, theItemId, theSecondaryItemId, theState, theStartTime, theFlags, theCellBoardType, optionalDataHash);
		// Not initialised at the declarations: the server's data, set by the base constructor,
		// would be overwritten.
		if (citizens == null) {
			citizens = new ArrayList<Integer>();
		}
		if (storedIncome == null) {
			storedIncome = new StormHashMap();
		}
	}

	public Cell(int cellx, int cellz, int theItemId, int theSecondaryItemId, int theState, int theStartTime, int theFlags) {
		this(cellx, cellz, theItemId, theSecondaryItemId, theState, theStartTime, theFlags, CurrentBoardType.Home, null);
	}

	public Cell(int cellx, int cellz, int theItemId, int theStartTime, int theFlags) {
		this(cellx, cellz, theItemId, 0, 0, theStartTime, theFlags);
	}

	public Cell(int cellx, int cellz, int theItemId, int theStartTime) {
		this(cellx, cellz, theItemId, theStartTime, 0);
	}

	public Cell(Vertex thePoint, int theItemId) {
		this((int)(thePoint.x * 120.0f), (int)(thePoint.z * 120.0f), theItemId, GameContext.instance().now());
	}

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return getItem().isFoliage() ? new FoliageDriveStar(this) : new CreatureBuildingDriveStar(this);
	}

	/**
	 * A cell changes only to the upgrade of its item, and not while it is being built.
	 */
	@Override
	public boolean canTransitionToItemId(int newItemId) {
		Item newItem = Item.loadById(newItemId);
		return newItem != null && !isBeingBuilt() && newItem.baseItem() != null
				&& newItem.baseItem().getUnrotatedItemId() == getItem().getUnrotatedItemId();
	}

	/**
	 * Foliage stays where it grew; it can only be cleared.
	 */
	@Override
	public boolean canMove() {
		return !getItem().isFoliage();
	}

	/**
	 * Cleaning takes away a contract that has gone bad: one whose lifespan is over (isDead). Eggs
	 * and crops without a lifespan never go bad.
	 */
	@Override
	public boolean canClean() {
		return canClearContract() && isDead();
	}

	/**
	 * Cleaning leaves the building itself.
	 */
	@Override
	public int cleanedItemId() {
		return itemId;
	}

	/**
	 * Only plowed ground (item 2) takes an item from the market.
	 */
	@Override
	public boolean canShowMarket() {
		return itemId == 2;
	}

	/**
	 * The texture to show: for roads and rivers the one that joins their neighbours (counted again
	 * after Board.updateRoadCells); for items with several textures the stage of their progress,
	 * the last one when ready.
	 */
	@Override
	public int frameId() {
		Item item = getItem();
		if (item.isRoad()) {
			if (roadNeighbors < 0) {
				roadNeighbors = neighbourMask(true);
			}
			return roadNeighbors;
		}
		if (item.isRiver()) {
			if (riverNeighbors < 0) {
				riverNeighbors = neighbourMask(false);
			}
			return riverNeighbors;
		}
		List<?> textures = item.itemView == null ? null : item.itemView.getArray("textures");
		if (textures == null || textures.size() <= 1) {
			return 0;
		}
		return (int)(percentCompleted() * (textures.size() - 1));
	}

	/**
	 * Bits of the sides where a road (or river) touches this one: 1 toward -z, 2 toward +x, 4
	 * toward +z, 8 toward -x. A straight road along x is 2 | 8 = 10.
	 */
	private int neighbourMask(boolean road) {
		Vertex point = getPoint();
		float width = getItem().width / 120.0f;
		float height = getItem().height / 120.0f;
		Board board = Board.currentBoard();
		int mask = 0;
		if (joins(board.getCell(Vertex.make(point.x, 0, point.z - 1)), road)) mask |= 1;
		if (joins(board.getCell(Vertex.make(point.x + width, 0, point.z)), road)) mask |= 2;
		if (joins(board.getCell(Vertex.make(point.x, 0, point.z + height)), road)) mask |= 4;
		if (joins(board.getCell(Vertex.make(point.x - 1, 0, point.z)), road)) mask |= 8;
		return mask;
	}

	private static boolean joins(Cell neighbour, boolean road) {
		return neighbour != null && (road ? neighbour.isRoad() : neighbour.isRiver());
	}

	/**
	 * A sped-up contract is ready at once.
	 */
	@Override
	public boolean canHarvestContract() {
		return super.canHarvestContract() || (secondaryItemId > 0 && isFertilized());
	}

	/* Citizens */

	public void addCitizen(int citizenId) {
		citizens.add(citizenId);
	}

	public void removeCitizen(int citizenId) {
		citizens.remove(Integer.valueOf(citizenId));
	}

	public void removeAllCitizens() {
		citizens.clear();
	}

	public boolean hasCitizen(int citizenId) {
		return citizens.contains(citizenId);
	}

	/**
	 * A built habitat with room for one more.
	 */
	public boolean canMoveToHabitat() {
		return getItem().isHabitat() && !isBeingBuilt() && citizens.size() < getItem().population;
	}

	/* Roost */

	public boolean canAddEgg() {
		return getItem().isRoost() && !isBeingBuilt() && secondaryItemId == 0;
	}

	/**
	 * An egg is in the roost and not yet ready to hatch.
	 */
	public boolean isRoostNursing() {
		return getItem().isRoost() && secondaryItemId > 0 && !canHatchEgg();
	}

	public boolean canHatchEgg() {
		return getItem().isRoost() && secondaryItemId > 0 && isDone(secondaryCreature().breedingMaturity);
	}

	/* Breeding cave */

	/**
	 * A built cave with no parents in it.
	 */
	public boolean canBreed() {
		return getItem().isBreedingCave() && !isBeingBuilt() && !hasStartedBreeding();
	}

	/**
	 * The parents are in the cave, whether or not the server has answered with the child yet.
	 */
	public boolean hasStartedBreeding() {
		return getItem().isBreedingCave() && (!citizens.isEmpty() || secondaryItemId > 0);
	}

	/**
	 * The child's egg is growing in the cave.
	 */
	public boolean hasGestation() {
		return getItem().isBreedingCave() && secondaryItemId > 0;
	}

	public boolean canCollectBreeding() {
		return hasGestation() && isDone(secondaryCreature().breedingMaturity);
	}

	/* Metamorphosis cave */

	public boolean canAddToMetamorphosisCave() {
		return getItem().isMetamorphosisCave() && !isBeingBuilt() && secondaryItemId <= 0 && citizens.isEmpty();
	}

	public boolean isMorphing() {
		return getItem().isMetamorphosisCave() && secondaryItemId > 0 && !canCollectMetamorphosis();
	}

	public boolean canCollectMetamorphosis() {
		return canCollectMetamorphosis(GameContext.instance().now());
	}

	public boolean canCollectMetamorphosis(int now) {
		return getItem().isMetamorphosisCave() && secondaryItemId > 0
				&& (isFertilized() || now >= startTime + secondaryCreature().morphingMaturity);
	}

	public int fertilizeMetamorphosisCost(int now) {
		return fertilizeCost(secondaryCreature().morphingMaturity, now);
	}

	/* Contracts: a factory's crop, a roost's egg or a breeding cave's egg */

	/**
	 * Something is growing that is not ready yet and has not been sped up.
	 */
	public boolean canFertilizeContract() {
		if (secondaryItemId <= 0 || isFertilized()) {
			return false;
		}
		Item item = getItem();
		if (item.isRoost()) {
			return !canHatchEgg();
		}
		if (item.isBreedingCave()) {
			return !canCollectBreeding();
		}
		return !canHarvestContract();
	}

	public int fertilizeContractCost(int now) {
		Item item = getItem();
		int maturity = item.isRoost() || item.isBreedingCave() ? secondaryCreature().breedingMaturity : getSecondaryItem().maturity;
		return fertilizeCost(maturity, now);
	}

	/* Foliage */

	/**
	 * Clearing has not started (startTime 0).
	 */
	public boolean canStartFoliageRemoval() {
		return getItem().isFoliage() && startTime == 0;
	}

	public boolean canFertilizeFoliageRemoval(int now) {
		return getItem().isFoliage() && startTime > 0 && !isFertilized() && now < startTime + getItem().maturity;
	}

	public boolean canCompleteFoliageRemoval(long now) {
		return getItem().isFoliage() && startTime > 0 && (isFertilized() || now >= startTime + getItem().maturity);
	}

	/**
	 * The foliage's buildFertilizeCost, prorated over the time left as BoardManager charges it.
	 */
	public int fertilizeFoliageCost(int now) {
		Item item = getItem();
		if (GameContext.instance().appConstants.isProratedFertilizeCost) {
			return BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(item.maturity, item.buildFertilizeCost, startTime, now);
		}
		return item.buildFertilizeCost;
	}

	/**
	 * Eggs and evolutions are timed by the creature of the secondary item.
	 */
	private Creature secondaryCreature() {
		return getSecondaryItem().creature;
	}

	private boolean isDone(int maturity) {
		return isFertilized() || GameContext.instance().now() >= startTime + maturity;
	}

	/**
	 * The full price (getFertilizeCost) falls with the share of maturity left when the server asks
	 * for prorated costs; a dead contract costs its full restore price.
	 */
	private int fertilizeCost(int maturity, int now) {
		int cost = getFertilizeCost();
		if (isDead() || !GameContext.instance().appConstants.isProratedFertilizeCost) {
			return cost;
		}
		return BoardManagerBase.proratedFertilizeCostWithMaturityCostStartNow(maturity, cost, startTime, now);
	}
}
