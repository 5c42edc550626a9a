package com.belratix.dolphin.model;

import com.belratix.app.model.Citizen;

/**
 * The delegate of the citizens: it is told when a citizen's animation ends and when a citizen
 * reaches the end of its path, and chooses what it does next.
 */
public abstract class CitizenManagerBase {
    public abstract void didEndActing(Citizen citizen);

    public abstract void didEndMoving(Citizen citizen);
}
