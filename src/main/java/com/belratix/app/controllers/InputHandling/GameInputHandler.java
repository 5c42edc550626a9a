package com.belratix.app.controllers.InputHandling;

import android.view.KeyEvent;

import com.belratix.base.activity.CallCenter;
import com.belratix.creature.activity.CreatureGameActivity;
import com.belratix.dolphin.controllers.InputHandling.GameInputHandlerBase;

public class GameInputHandler extends GameInputHandlerBase
{
    protected void handleKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        // While placing in Habitat mode, Back goes straight to the activity's onBackPressed
        // instead of the base handling. All other keys use the base handler.
        if(CallCenter.getGameActivity().placeCitizenMode == CreatureGameActivity.PlaceCitizenMode.Habitat && keyCode == KeyEvent.KEYCODE_BACK)
        {
            CallCenter.getGameActivity().onBackPressed();
        }
        else
        {
            super.handleKeyEvent(event);
        }
    }
}
