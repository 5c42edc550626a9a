/*
 * Lets the user enter a new account name and sends it to the server. The keyboard's Done action
 * and the OK button both submit through setAccountName. That method ignores blank input, hides the
 * keyboard and shows the processing indicator while StormApi runs the request. The response is
 * shown through DialogManager, and on success the hosting activity is refreshed and the dialog
 * closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;

public class ChangeAccountNameDialogView extends DialogView {
    protected EditText nameField;
    protected S8AutoResizeButton okButton;
    protected View signUpView;
    protected View finishIntroButton;

    public ChangeAccountNameDialogView(Context context) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.change_account_name_dialog_view, this, true);
        nameField = (EditText) findViewById(R.id.name_editor);
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // Only Done is consumed; returning false for other actions leaves them to the
                // editor's default handling.
                boolean res = false;
                if (action == EditorInfo.IME_ACTION_DONE) {
                    setAccountName();
                    res = true;
                }
                return res;
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setAccountName();
            }
        });

        // The name field's padding is changed only on devices that report this model name.
        if ("Kindle Fire".equals(Build.MODEL)) {
            nameField.setPadding(4, 1, 0, 2);
        }
    }

    /**
     * Focuses the name field so typing can start at once.
     */
    public void refresh() {
        nameField.requestFocus();
    }

    public void setAccountName() {
        String name = nameField.getText().toString();
        // Because of the trim, input made only of spaces counts as empty and is not sent.
        name = name.trim();
        if (name.length() != 0) {
            nameField.clearFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the request is sent.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            ViewUtil.setProcessing(true);
            StormApi.instance().setAccountName(name, new StormApiRequestDelegate() {
                public void apiCalledWithResult(StormHashMap result) {
                    // The indicator is cleared in the callback whatever the result, before the
                    // response is handled.
                    ViewUtil.setProcessing(false);
                    receiveSetAccountNameResponse(result);
                }
            });
        }
    }

    protected void receiveSetAccountNameResponse(StormHashMap result) {
        DialogManager.instance().showDialog(getContext(), result);
        // The dialog is shown for every response, but the refresh and dismiss happen only on
        // success, so after a failure the name stays editable. The context must be an S8Activity
        // for the refresh cast.
        if (result.getBoolean("success")) {
            ((S8Activity) getContext()).refresh();
            dismiss();
        }
    }
}
