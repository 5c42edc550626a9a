/*
 * A one-button dialog shows a description text. getView builds the view and then calls init to set
 * the text, and the button only dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;

public class UnsupportedHardwareDialogView extends DialogView {

    protected S8AutoResizeButton mainButton;

    public UnsupportedHardwareDialogView(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.unsupported_hardware_dialog_view, this, true);

        mainButton = (S8AutoResizeButton)findViewById(R.id.main_button);
        mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks up the description label on each call, so calling it again replaces the text.
     */
    public void init(String description)
    {
        S8AutoResizeTextView textview = (S8AutoResizeTextView)findViewById(R.id.description_label);
        textview.setText(description);
    }

    public static UnsupportedHardwareDialogView getView(Context context, String description)
    {
        UnsupportedHardwareDialogView cedv = new UnsupportedHardwareDialogView(context);
        cedv.init(description);
        return cedv;
    }

}
