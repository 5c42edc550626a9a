/*
 * Decides whether a bought expansion is finished by comparing its stored mature time with
 * GameContext's current time, so finishing early only means setting that time to now.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

/**
 * An expansion the player bought; it is complete once matureTime has passed, which fertilize()
 * brings forward to now.
 */
public class UserExpansion extends ModelObject {
    public int expansionId;
    public int matureTime;

    public static UserExpansion userExpansion(int expansionId, int matureTime) {
        UserExpansion userExpansion = new UserExpansion();
        userExpansion.expansionId = expansionId;
        userExpansion.matureTime = matureTime;
        return userExpansion;
    }

    public Expansion expansion() {
        // The expansions are looked up by the id written as a string.
        return (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
    }

    public int secondsToMaturity() {
        // Negative once matureTime has passed; for example, matureTime 1000 at now 1030 gives -30.
        return matureTime - GameContext.instance().now();
    }

    public boolean isComplete() {
        return secondsToMaturity() <= 0;
    }

    public boolean canFertilize() {
        // A complete expansion has no time left to shorten.
        return !isComplete();
    }

    public void fertilize() {
        matureTime = GameContext.instance().now();
    }
}
