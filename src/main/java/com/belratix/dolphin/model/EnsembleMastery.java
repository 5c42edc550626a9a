package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * One mastery level of an ensemble (zero-based), reached after masteryThreshold redeems at that
 * level, with its reward.
 */
public class EnsembleMastery extends ModelObject {
    public int ensembleId;
    public int masteryLevel;
    public int masteryThreshold;
    public long rewardCash;
    public int rewardExperience;
    public int rewardFP;
    public int rewardItemId;
}
