package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.app.model.Citizen;
import com.belratix.dolphin.model.AvatarBase;

/**
 * Shared part of the board selection handlers: avatars and citizens answer taps themselves.
 */
public abstract class SelectionHandlerBase implements SelectionHandlerDelegate
{
    public void tappedAvatar(AvatarBase avatar)
    {
        avatar.tapped();
    }

    public void tappedCitizen(Citizen citizen)
    {
        citizen.tapped();
    }
}
