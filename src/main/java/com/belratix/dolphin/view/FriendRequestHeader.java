/*
 * Shows the player's account name or, when none is set, a button to choose one, and sends an
 * invite for whatever was typed in the invite field. The keyboard's done action and the invite
 * button both go through sendAccountInvite. That method falls back to the name chooser when the
 * account name is empty, so an invite reaches the hosting SocialActivity only once a name exists.
 * refresh reads the shared GameContext user info at the moment it is called, so the header
 * reflects a later name change only after another refresh.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.model.UserInfo;

public class FriendRequestHeader extends RelativeLayout {

	protected EditText inviteField;
	protected S8AutoResizeTextView accountNameLabel;
	protected S8AutoResizeTextView accountTextLabel;
	protected S8AutoResizeButton chooseAccountNameButton;
	protected S8AutoResizeTextView chooseAccountNameLabel;

	public FriendRequestHeader(Context context) {
		super(context);
		
		init();
	}

	void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(R.layout.friend_request_header, this, true);
		
		inviteField = (EditText)findViewById(R.id.invite_field);
		accountNameLabel = (S8AutoResizeTextView)findViewById(R.id.account_name_label);
		chooseAccountNameButton = (S8AutoResizeButton)findViewById(R.id.choose_account_name_button);
		
		// On one device model the invite field gets its own padding.
		if ("Kindle Fire".equals(Build.MODEL)) {
			inviteField.setPadding(4, 1, 0, 2);
		}
		
	    inviteField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the done action is consumed. Any other editor action returns false so the
	            // default handling still runs.
	            if(actionId == EditorInfo.IME_ACTION_DONE){
	                sendAccountInvite();
	                handled = true;
	            }
	            return handled;
	        }
	    });
	    
		this.chooseAccountNameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				chooseAccountName();
			}
		});

		findViewById(R.id.invite_friend_button).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				sendAccountInvite();
			}
		});
	}

	void refresh() {
		UserInfo userInfo = GameContext.instance().userInfo;
		
		if (userInfo.accountName != null && userInfo.accountName.length() > 0) {
			this.accountNameLabel.setText(userInfo.accountName);
			this.accountNameLabel.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps each hidden view's space in the layout.
			this.chooseAccountNameButton.setVisibility(View.INVISIBLE);
		} else {
			this.accountNameLabel.setVisibility(View.INVISIBLE);
			this.chooseAccountNameButton.setVisibility(View.VISIBLE);
		}
	}

	void chooseAccountName() {
		ChangeAccountNameDialogView dialogView = new ChangeAccountNameDialogView(this.getContext());
		ViewUtil.showOverlay(dialogView);
		// The dialog is refreshed after it has been placed as an overlay.
		dialogView.refresh();
	}

	void sendAccountInvite() {
		UserInfo userInfo = GameContext.instance().userInfo;
		
		if (userInfo.accountName == null || userInfo.accountName.length() == 0) {
			this.chooseAccountName();
		} else {
			// Outside a SocialActivity the invite is dropped, but the field is still cleared
			// below.
			if (this.getContext() instanceof SocialActivity) {
				((SocialActivity)this.getContext()).invite(this.inviteField.getText().toString());
			}
			
			this.inviteField.clearFocus();

			this.inviteField.setText("");			
		}
	}
}
