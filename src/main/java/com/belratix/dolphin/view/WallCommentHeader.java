/*
 * A comment box for a profile wall. The Done key and the post button both call sendWallMessage,
 * which posts only when the user has a non-empty name. Otherwise it opens ChangeUserNameDialogView
 * with this view as delegate, and dialogDidClose then either posts or shows a need-name message.
 * sendMessage hides the keyboard, rejects empty or multi-line text, and sends the comment with
 * profileId to the host ProfileActivity or VisitingActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallCommentHeader extends RelativeLayout implements DialogView.Delegate {

    protected EditText messageLabel;
    protected S8AutoResizeButton button;
    /**
     * The profile whose wall receives the comment, sent along with every post.
     */
    protected String profileId;
    
    public WallCommentHeader(Context context, String profileID) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.wall_comment_header, this, true);

        messageLabel = (EditText)findViewById(R.id.message_label);
        button = (S8AutoResizeButton)findViewById(R.id.post_comment_button);
        profileId = profileID;
        
        // When Build.MODEL equals this one model string, the field gets explicit padding in
        // pixels.
        if ("Kindle Fire".equals(Build.MODEL))
        {
        	messageLabel.setPadding(4, 1, 0, 2);
        }
        
        // Done posts through sendWallMessage, with the same name check that the button applies.
        messageLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    sendWallMessage();
                }
                return handled;
            }});
               
        
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendWallMessage();
            }
        });
        
    }
    
    /**
     * The keyboard is hidden before validation, so it closes even when the comment is rejected.
     */
    private void sendMessage() {
        messageLabel.clearFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        
        String comment = messageLabel.getText().toString();
        // A newline anywhere rejects the comment, so "hi\nthere" fails, and the text stays in the
        // field for editing.
        if (comment == null || comment.length() == 0 || comment.indexOf('\n') >= 0) {
            MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.S_NEED_VALID_WALL_COMMENT)).show();
        } else {
            // The host is found through this view's context. If it is neither activity, nothing is
            // posted, but the field is still cleared.
            if (getContext() instanceof ProfileActivity)
                ((ProfileActivity)getContext()).postComment(comment, profileId);
            else if (getContext() instanceof VisitingActivity) {
                ((VisitingActivity)getContext()).postComment(comment, profileId);
            }
            messageLabel.setText("");
        }
    }
    
    public void sendWallMessage() {
        if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0) {
            sendMessage();
        } else {
            // The name dialog uses the current activity as context and calls back through
            // dialogDidClose.
            ChangeUserNameDialogView theDialog = new ChangeUserNameDialogView(AppBase.instance().currentActivity());
            theDialog.setDelegate(this);
            ViewUtil.showOverlay(theDialog);        
        }
    }
    
    /**
     * Runs when the name dialog closes. If a name is still missing, a failure overlay is built
     * from headerImage and description entries, and the typed comment stays in the field.
     */
    public void dialogDidClose(View sender) {
        if (GameContext.instance().userInfo.name != null && GameContext.instance().userInfo.name.length() > 0) {
            sendMessage();
        } else {
            StormHashMap config = new StormHashMap();
            config.put("headerImage", "header_failure.png");
            config.put("description", getResources().getString(R.string.S_WALL_NEED_NAME));
            ViewUtil.showOverlay(MessageDialogView.getView(getContext(), config));
        }
    }
    
}
