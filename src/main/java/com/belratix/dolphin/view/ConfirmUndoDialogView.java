/*
 * Asks whether to undo an action, with undo and keep buttons. Undo notifies the delegate through
 * undoWasConfirmed and then dismisses; keep only dismisses. The delegate is stored both in
 * undoActionDelegate and in the inherited delegate field, and the dismiss override plays a tap
 * sound on each dismissal.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;

public class ConfirmUndoDialogView extends DialogView {

	private ImageButton keepButton;
	private ImageButton undoButton;
	private S8AutoResizeTextView textLabel;
	public UndoActionDelegate undoActionDelegate;
	
	public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate delegate) {
		return new ConfirmUndoDialogView(context, delegate);
	}
	
	/**
	 * The text is set after construction, once textLabel has been found.
	 */
	public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate delegate, String text) {
		ConfirmUndoDialogView dialog = new ConfirmUndoDialogView(context, delegate);
		dialog.setText(text);
		return dialog;
	}
	
	public ConfirmUndoDialogView(Context context, UndoActionDelegate delegate) {
		super(context);

		undoActionDelegate = delegate;
		this.delegate = delegate;
		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(ResourceHelper.getLayout("confirm_undo_dialog_view"), this, true);
		textLabel = (S8AutoResizeTextView) this.findViewById( ResourceHelper.getId("text_label") );
		
		// Neither button is null-checked, so the layout must contain both ids.
		undoButton = (ImageButton) this.findViewById( ResourceHelper.getId("undo_button") );
		undoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				undoTapped(v);
			}
		});
		
		keepButton = (ImageButton) this.findViewById( ResourceHelper.getId("keep_button") );
		keepButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void undoTapped(View sender) {
		// The delegate hears of the undo before the dialog is dismissed.
		undoActionDelegate.undoWasConfirmed(this);
		AppBase.instance().playTapSound();
		dismiss();
	}
	public void dismiss() {
		AppBase.instance().playTapSound();
		super.dismiss();
	}

	public void setText( String text ) {
		textLabel.setText( text );
	}
}
