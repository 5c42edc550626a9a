package com.belratix.app.activity;

import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.activity.CreatureGameActivity;

/**
 * The game screen of this app and its launcher: the title screen, then the board with its HUD
 * (main_activity). GameActivityBase and CreatureGameActivity hold its behaviour.
 */
public class GameActivity extends CreatureGameActivity {
    @Override
    protected void onCreate() {
        // Registered first: the base starts the login, whose handling reaches the game activity
        // through CallCenter, and the app takes it as the background activity from here.
        CallCenter.registerGameActivity(this);
        super.onCreate();
    }

    /**
     * The move panel's confirm (ItemMoveViewBase) is handled as this game confirms a move; the
     * placing strategy is no longer used.
     */
    @Override
    public void confirmMove(Cell cell) {
        confirmMove(cell, null);
    }
}
