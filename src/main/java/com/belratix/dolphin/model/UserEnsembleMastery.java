package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * The player's mastery of one ensemble: the zero-based level being worked on (the number of levels
 * reached) and the redeems counted toward it.
 */
public class UserEnsembleMastery extends ModelObject {
    public int ensembleId;
    public int masteryLevel;
    public int masteryProgress;
}
