package com.belratix.dolphin.view;

import android.view.View;

import com.belratix.base.view.DialogView;

/**
 * The delegate of ConfirmUndoDialogView: it hears the undo the user confirmed, and, as a
 * DialogView delegate, that the dialog closed.
 */
public interface UndoActionDelegate extends DialogView.Delegate {
    public void undoWasConfirmed(View sender);
}
