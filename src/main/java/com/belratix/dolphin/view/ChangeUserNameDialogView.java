package com.belratix.dolphin.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * Dialog where the user types the name shown on the profile and the walls, and sends it to the
 * server.
 */
public class ChangeUserNameDialogView extends DialogView {
    protected EditText nameField;

    public ChangeUserNameDialogView(Context context) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.change_user_name_dialog_view, this, true);
        nameField = (EditText) findViewById(R.id.name_editor);
        // The keyboard's Done action submits just like the OK button.
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    setUserName();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.okay_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setUserName();
            }
        });
    }

    public void setUserName() {
        final String name = nameField.getText().toString().trim();
        // Empty or whitespace-only input does nothing.
        if (name.length() != 0) {
            nameField.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            ViewUtil.setProcessing(true);
            StormApi.instance().setUserName(name, new StormApiRequestDelegate() {
                public void apiCalledWithResult(StormHashMap result) {
                    ViewUtil.setProcessing(false);
                    receiveSetUserNameResponse(result, name);
                }
            });
        }
    }

    /**
     * On success the name is the user's at once, the host page shows it and the dialog closes, so
     * the delegate reads the new name; on failure it stays open so the user can try another.
     */
    protected void receiveSetUserNameResponse(StormHashMap result, String name) {
        DialogManager.instance().showDialog(getContext(), result);
        if (result.getBoolean("success")) {
            GameContext.instance().userInfo.name = name;
            ((S8ActivityBase) getContext()).refresh();
            dismiss();
        }
    }
}
