package com.belratix.creature.model;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.AppGameConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Server settings of the creature games: citizen growth, breeding, land expansion and the paths
 * citizens walk. The server sends them with the other constants in appConstants.
 */
public class CreatureGameConstants extends AppGameConstants {
	/**
	 * A citizen's level is its feedings divided by this; it must not be 0.
	 */
	public int numberOfFeedingPerLevel;
	public int maxCitizenLevel;
	/**
	 * Levels at which a citizen has to morph before it can feed on.
	 */
	public ArrayList<Object> morphingLevels;
	public int adultMinLevel;
	public int breedingLevel;
	public int breedingCost;

	public int minCitizenNameLength;
	public int maxCitizenNameLength;

	/**
	 * Income multipliers by citizen level ("1", "2", ...); the creature's incomeScheduleId picks
	 * the table.
	 */
	public StormHashMap citizenIncomeLevelMultiplierStandardSchedule;
	public StormHashMap citizenIncomeLevelMultiplierSpecialSchedule;
	public StormHashMap citizenIncomeLevelMultiplierAdditionalSchedule;
	/**
	 * The share of a habitat's full income above which one tap collects it.
	 */
	public float incomeCollectionThreshold;

	public float defaultAnimationScale;
	public int maximumSameAnimationsAllowedToBegin;
	public int maximumSameAnimationsAllowedToContinue;
	public int maximumAnimatingOnSamePath;
	public float maximumXOverZPathAngle;
	public float maximumZOverXPathAngle;
	public float randomAnimationPathChunkSize;

	public int avatarNumberCap;
	public float ratioAvatarNumberToNumberRoadCell;

	public int minExpandLevel;
	public List<Integer> initialBoardNeighborExpansions;
	/**
	 * Expansions with ids up to this one must all be owned before any other is offered.
	 */
	public int initialExpansionsRequirement;
	/**
	 * Expansion ids whose trees carry a sign: a nonzero value shows it.
	 */
	public StormHashMap expansionSigns;

	/**
	 * Item ids of the limit-increase items, one for each capped kind of building.
	 */
	public ArrayList<Object> limitIncraseTypes;
	/**
	 * Creature type ("red", "green" ...) by habitat subcategory.
	 */
	public StormHashMap subcategoryToTypeMap;
	/**
	 * Sound played when a foliage of that item id is cleared.
	 */
	public StormHashMap foliageSoundTypes;

	public float cameraSlope;

	/**
	 * An unset (0) slope keeps the camera's own 0.5, a 45 degree view.
	 */
	public float cameraSlope() {
		return cameraSlope <= 0 ? 0.5f : cameraSlope;
	}
}
