package com.belratix.app.view;

import android.content.Context;

import com.belratix.app.model.Cell;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.view.ItemMoveViewBase;

/**
 * The cancel, rotate and place panel over a cell being moved or placed; ItemMoveViewBase holds
 * its behaviour. It is the view registered as "ItemMoveView".
 */
public class ItemMoveView extends ItemMoveViewBase implements ConfigManager.ItemMoveViewProtocol {
    public ItemMoveView(Context context) {
        super(context);
    }

    /**
     * Shows the cell, and the info text that goes with the placing, if any, as the game
     * screen's info message.
     */
    public void update(Cell cell, String info) {
        update(cell);
        if (info != null && info.length() > 0) {
            CallCenter.getGameActivity().showInfoMessage(info, 0, 3);
        }
    }
}
