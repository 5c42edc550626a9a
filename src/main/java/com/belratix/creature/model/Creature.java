package com.belratix.creature.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

/**
 * What the server tells of a creature item beside the item itself ("__class":"Creature" in the
 * item's "creature" member): how long it takes to hatch or breed and to morph, which income
 * table its levels use, its sounds and the text and scale of each of its stages.
 */
public class Creature extends ModelObject {
	/**
	 * Seconds an egg takes to hatch in a roost or a breeding cave to finish.
	 */
	public int breedingMaturity;
	/**
	 * Seconds a metamorphosis cave takes to evolve it.
	 */
	public int morphingMaturity;
	/**
	 * 2 picks the special level income multipliers, 3 the additional ones, any other the standard.
	 */
	public int incomeScheduleId;
	/**
	 * Stem of its sound files, completed with "_baby" or "_adult" and the event.
	 */
	public String animalSoundFileName;
	/**
	 * One dictionary per stage ("stage1", "stage2" ...) with its "info" text, "scale" and
	 * "scaleIncreRate".
	 */
	public StormHashMap info;
}
