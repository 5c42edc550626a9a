/*
 * Opens the purchase and finishing dialogs for block expansions on the board. complete() offers to
 * finish the board's expansion in progress, if there is one. expand() picks this expansion's id,
 * or the board's next expansion when the id is 0. It then shows either the permit confirmation or
 * the plain purchase dialog, depending on the cost.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.view.BlockExpansionDialogView;
import com.belratix.dolphin.view.FertilizeBlockExpansionDialogView;
import com.belratix.dolphin.view.PermitExpansionConfirmDialogView;

/**
 * A block expansion on the board: bought through BlockExpansionDialogView, or
 * PermitExpansionConfirmDialogView when it needs permits, and finished early through
 * FertilizeBlockExpansionDialogView.
 */
public class OnBoardBlockExpansion extends OnBoardExpansion {
    public OnBoardBlockExpansion() {
    }

    public OnBoardBlockExpansion(int expansionId) {
        this.expansionId = expansionId;
    }

    /**
     * The cast holds because the shared instance is created as an OnBoardBlockExpansion with id 0.
     */
    public static OnBoardBlockExpansion instance() {
        return (OnBoardBlockExpansion)OnBoardExpansion.instance();
    }

    @Override
    public boolean complete() {
        UserExpansion incomplete = Board.currentBoard().incompleteUserExpansion();
        if (incomplete == null) {
            return false;
        }
        // This finishes the board's expansion in progress, not necessarily this object's
        // expansionId.
        FertilizeBlockExpansionDialogView.getViewWithId(context(), incomplete.expansionId, true).show();
        return true;
    }

    @Override
    public void expand() {
        int id = expansionId;
        // Id 0 is the board-wide instance, so it buys the board's next expansion; when none is
        // left, no dialog is shown.
        if (id == 0) {
            Expansion next = Board.currentBoard().nextExpansion();
            if (next == null) {
                return;
            }
            id = next.id;
        }
        // The permit dialog is chosen only when the cost needs permits and a permit item is set.
        if (Board.currentBoard().addBlockExpansionCost(id).get("numPermits") > 0 && GameContext.instance().appConstants.expansionPermitId != 0) {
            PermitExpansionConfirmDialogView.getViewWithBlockExpansion(context(), id).show();
        } else {
            BlockExpansionDialogView.getViewWithBlockExpansion(context(), id).show();
        }
    }
}
