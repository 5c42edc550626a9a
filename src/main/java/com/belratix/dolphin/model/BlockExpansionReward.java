/*
 * Opens the reward dialog of one expansion plot when a tap lands on it. The tapped screen point
 * becomes a world point, which is scaled into server units and tested against the expansion's
 * rect.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.ExpansionRewardDialogView;

/**
 * The reward sign on an expansion plot that has a reward; tapping the plot shows what it gives.
 */
public class BlockExpansionReward extends DriveModel {
    /**
     * Looked up in GameContext.expansions under its decimal string.
     */
    public int expansionId;

    public BlockExpansionReward(int expansionId) {
        this.expansionId = expansionId;
    }

    public boolean showRewardInfo(CGPoint tappedScreenPoint) {
        Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
        Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(tappedScreenPoint);
        // Multiplying by 120 turns world units into server units, the units of expansion.rect(); a
        // tap on the far edge misses.
        if (expansion == null || !BoardBase.rectContainsPoint(expansion.rect(), Vertex.make(point.x * 120.0f, 0, point.z * 120.0f))) {
            return false;
        }
        // Only a hit opens the dialog and returns true, so false tells the caller the tap was not
        // handled.
        ExpansionRewardDialogView.viewWithId(CallCenter.getGameActivity(), expansionId, false).show();
        return true;
    }
}
