package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.dolphin.drive.geometry.Rect;

import java.util.ArrayList;

/**
 * A block of land the board can grow by, in server units, with its price, the expansions it opens
 * next to it, and an optional reward. A disabled expansion is granted without cost.
 */
public class Expansion extends ModelObject {
    public int id;
    public int x;
    public int z;
    public int width;
    public int height;
    public int minLevel;
    public long cost;
    public int favorCost;
    public int groupSize;
    public int numPermits;
    public int maturity;
    public int fertilizeCost;
    public boolean disabled;
    public ArrayList<Integer> neighborExpansions;
    public long rewardCash;
    public int rewardExperience;
    public int rewardItemId;

    public Rect rect() {
        return new Rect(x, z, width, height);
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean hasReward() {
        return rewardCash > 0 || rewardExperience > 0 || rewardItemId > 0;
    }
}
