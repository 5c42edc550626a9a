/*
 * Holds one collection set as parsed server data and offers lookups over it. loadById scans
 * GameContext.ensembles in order for a matching id, and the instance methods search the set's own
 * items and masteries lists. Each lookup gives null or false when nothing matches.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * A collection set: the items (ids) and quantities needed to redeem it, its reward, and its
 * mastery levels in order.
 */
public class Ensemble extends ModelObject {
    public int id;
    public String name;
    /**
     * Entries are held as Object, and containsItem reads each one through toString, so each must
     * print as a plain integer.
     */
    public ArrayList<Object> items;
    public ArrayList<Object> quantities;
    public long rewardCash;
    public int rewardFp;
    public int rewardExperience;
    public int rewardItemId;
    public ArrayList<EnsembleMastery> masteries;

    public static Ensemble loadById(int ensembleId) {
        ArrayList<Ensemble> ensembles = GameContext.instance().ensembles;
        if (ensembles != null) {
            for (Ensemble ensemble : ensembles) {
                if (ensemble.id == ensembleId) {
                    return ensemble;
                }
            }
        }
        return null;
    }

    public boolean containsItem(int itemId) {
        for (Object item : items) {
            if (Integer.parseInt(item.toString()) == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mastery with that zero-based level, or null.
     */
    public EnsembleMastery getMasteryAtLevel(int masteryLevel) {
        if (masteries != null) {
            for (EnsembleMastery mastery : masteries) {
                // When several masteries share a level, the first one in the list is returned.
                if (mastery.masteryLevel == masteryLevel) {
                    return mastery;
                }
            }
        }
        return null;
    }

    public EnsembleMastery getMasteryAtMaxLevel() {
        EnsembleMastery maxMastery = null;
        if (masteries != null) {
            for (EnsembleMastery mastery : masteries) {
                // A strict greater-than keeps the earliest of tied levels. With levels 0, 2, 1 the
                // loop keeps 0, then 2, and returns 2.
                if (maxMastery == null || mastery.masteryLevel > maxMastery.masteryLevel) {
                    maxMastery = mastery;
                }
            }
        }
        return maxMastery;
    }
}
