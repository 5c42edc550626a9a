package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * Price of the next block expansion under flexible expansion, keyed in GameContext.expansionCosts
 * by the number of enabled expansions the board already has.
 */
public class ExpansionCost extends ModelObject {
    public long cost;
    public int favorCost;
    public int groupSize;
    public int numPermits;
    public int maturity;
    public int fertilizeCost;
}
