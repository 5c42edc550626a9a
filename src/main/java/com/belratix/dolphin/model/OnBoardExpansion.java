package com.belratix.dolphin.model;

import android.content.Context;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * An expansion the player can act on from the board: tapping its plot either buys it (expand) or,
 * while it is being built, offers to finish it (complete). instance() is the one that stands for
 * the board as a whole: it acts on the expansion in progress, or else on the next one.
 */
public abstract class OnBoardExpansion extends DriveModel {
    private static OnBoardExpansion instance;

    /**
     * 0 for the board-wide instance.
     */
    public int expansionId;

    public static OnBoardExpansion instance() {
        if (instance == null) {
            instance = new OnBoardBlockExpansion(0);
        }
        return instance;
    }

    /**
     * Offers to finish the expansion in progress; false when there is none.
     */
    public abstract boolean complete();

    /**
     * Offers to buy this expansion, or the board's next one.
     */
    public abstract void expand();

    public boolean shouldShowConstruction() {
        Board board = Board.currentBoard();
        return board != null && board.incompleteUserExpansion() != null;
    }

    /**
     * Acts on a tap inside this expansion's plot: completes it when it is in progress, otherwise
     * buys it. Returns whether the tap was taken.
     */
    public boolean expandIfNeeded(CGPoint tappedScreenPoint) {
        Expansion expansion = (Expansion)GameContext.instance().expansions.get(String.valueOf(expansionId));
        if (expansion == null) {
            return false;
        }
        Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(tappedScreenPoint);
        Vertex serverPoint = Vertex.make(point.x * 120.0f, 0, point.z * 120.0f);
        if (!BoardBase.rectContainsPoint(expansion.rect(), serverPoint)) {
            return false;
        }
        // Only one expansion is built at a time, so while one is in progress any plot offers it.
        if (!complete()) {
            expand();
        }
        return true;
    }

    protected static Context context() {
        return CallCenter.getGameActivity();
    }
}
