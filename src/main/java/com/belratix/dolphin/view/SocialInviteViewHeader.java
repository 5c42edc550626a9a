/*
 * Builds an invite header that inflates its own layout, wires its buttons to invite flows, and
 * reads the current user's account name from GameContext. A typed invite goes through
 * sendAccountInvite, which hides the keyboard and hands the field text to SocialActivity.invite
 * when that activity is current. The email and SMS buttons build intents from AppConstants texts
 * and launch them through the current S8Activity. Both account-name buttons open the same
 * ChangeAccountNameDialogView overlay. init only shows or hides the ID row; the account and
 * no-account panels get their visibility only from refresh.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;

public class SocialInviteViewHeader extends RelativeLayout {

    protected View accountView;
    protected View noAccountView;
    protected EditText inviteTextField;
    protected S8AutoResizeButton inviteWithTextButton;
    protected S8AutoResizeButton inviteWithEmailButton;
    protected S8AutoResizeButton inviteWithFBButton;
    protected S8AutoResizeButton inviteButton;
    protected S8AutoResizeButton chooseAccountNameButton1;
    protected S8AutoResizeButton chooseAccountNameButton2;
    protected View storm8IDView;
    protected S8AutoResizeTextView storm8IDLabel;
    
    /**
     * Inflates the layout into this view itself with attachToRoot set to true, so the findViewById
     * lookups below search the new children; they must come after the inflate call or they find
     * nothing.
     */
    protected void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("social_invite_view_header"), this, true);
        
        accountView = findViewById(ResourceHelper.getId("account_view"));
        noAccountView = findViewById(ResourceHelper.getId("no_account_view"));
        inviteTextField = (EditText) findViewById(ResourceHelper.getId("invite_text_field"));
        inviteWithTextButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("invite_with_text_button"));
        inviteWithEmailButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("invite_with_email_button"));
        inviteWithFBButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("invite_with_fb_button"));
        inviteButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("invite_button"));
        chooseAccountNameButton1 = (S8AutoResizeButton) findViewById(ResourceHelper.getId("choose_account_name_button1"));
        chooseAccountNameButton2 = (S8AutoResizeButton) findViewById(ResourceHelper.getId("choose_account_name_button2"));
        // The ID row may be absent from a layout, so every later use of storm8IDView and
        // storm8IDLabel is guarded by a null check on storm8IDView.
        storm8IDView = findViewById(ResourceHelper.getId("storm8IDView"));
        storm8IDLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("storm8IDLabel"));
        
        inviteWithTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadInviteWithTextMessageView();
            }
        });

        inviteWithEmailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadInviteWithEmailView();
            }
        });

        inviteWithFBButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadInviteWithFBView();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendAccountInvite();
            }
        });
        
        // The keyboard's Done action sends the invite just like the invite button. Returning true
        // consumes Done, and any other action returns false so the default handling still runs.
        inviteTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean didhandle = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    didhandle = true;
                    sendAccountInvite();
                }
                return didhandle;
            }
        });
        
        // When Build.MODEL equals this one model string, the field gets explicit padding in
        // pixels, given as left, top, right and bottom.
        if ("Kindle Fire".equals(Build.MODEL))
        {
        	inviteTextField.setPadding(4, 1, 0, 2);
        }

        chooseAccountNameButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseAccountName();
            }
        });

        chooseAccountNameButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chooseAccountName();
            }
        });

        // A name counts as set only when it is non-null and non-empty, so an empty string hides
        // the row. INVISIBLE keeps the row's layout space.
        if (GameContext.instance().userInfo.accountName != null && GameContext.instance().userInfo.accountName.length() > 0)
        {
            if (storm8IDView != null) {
                storm8IDView.setVisibility(View.VISIBLE);
                this.storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
            }
        }
        else
        {
            if (storm8IDView != null) {
                storm8IDView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * init runs inside the constructor, so GameContext.instance().userInfo must already exist when
     * this view is created.
     */
    public SocialInviteViewHeader(Context context) {
        super(context);
        init();
    }

    /**
     * Called last in every refresh and empty here, so an override sees the panels already
     * switched.
     */
    public void updateFacebookButtonState() {
    }
    
    /**
     * Shows exactly one of the two panels based on the current account name. INVISIBLE keeps both
     * panels' space, so the header height does not change.
     */
    public void refresh() {
        if (GameContext.instance().userInfo.accountName != null && GameContext.instance().userInfo.accountName.length() > 0)
        {
            accountView.setVisibility(View.VISIBLE);
            noAccountView.setVisibility(View.INVISIBLE);
            // The ID row follows a name chosen since init.
            if (storm8IDView != null) {
                storm8IDView.setVisibility(View.VISIBLE);
                storm8IDLabel.setText(GameContext.instance().userInfo.accountName);
            }
        }
        else
        {
            accountView.setVisibility(View.INVISIBLE);
            noAccountView.setVisibility(View.VISIBLE);
        }
        updateFacebookButtonState();
    }
        
    /**
     * Shows the dialog as an overlay and reads nothing back, so a newly chosen name appears only
     * after refresh is called.
     */
    public void chooseAccountName() {
        ChangeAccountNameDialogView view = new ChangeAccountNameDialogView(getContext());
        ViewUtil.showOverlay(view);
    }

    public void sendAccountInvite() {
        // Focus is cleared and the soft keyboard is hidden through this view's window token before
        // the text is read and sent.
        inviteTextField.clearFocus();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

        // The text is passed as typed, even when empty. When another activity is current, nothing
        // is sent, but the field is still cleared below.
        if (AppBase.instance().currentActivity() instanceof SocialActivity)
            SocialActivity.invite(((SocialActivity)AppBase.instance().currentActivity()), inviteTextField.getText().toString());
       
        inviteTextField.setText("");
    }

	/**
	 * Does the same as the Done key and always reports true.
	 */
	public boolean textFieldShouldReturn() {
        sendAccountInvite();
        return true;
	}
    
    public void showEmailInviteList() {
    }
    
    public void loadInviteWithFBView() {
    }
    
    /**
     * Returns null when AppConstants has not been loaded, so callers must check the result.
     */
    private Intent intentForEmail() {
        String subject;
        String body;

        GameContext gcontext = GameContext.instance();
        AppConstants appConstants = gcontext.appConstants;
        
        if (appConstants == null) {
            return null;
        } else {
            subject = appConstants.invitationEmailSubject;
            body = appConstants.invitationEmailBody;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // The plain-text type lets the chooser list apps that accept a text send.
        emailIntent.setType("text/plain");
        
        return emailIntent;
    }
    
    public void loadInviteWithEmailView() {
    	// startExternalActivity is declared on S8Activity, so the current activity is cast to that
    	// type.
    	S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
    	Intent emailIntent = intentForEmail();
    	// Without AppConstants the email button does nothing and shows no message.
    	if (emailIntent == null) {
    	    return;
    	}
    	// The chooser wraps the send intent under this title, so the user picks the mail app each
    	// time.
    	Intent intent = Intent.createChooser(emailIntent, "Send invite mail...");
    	currentActivity.startExternalActivity(intent);
    }
    
    private Intent intentForText() {
        String body;

        GameContext gcontext = GameContext.instance();
        AppConstants appConstants = gcontext.appConstants;
        
        if (appConstants == null) {
            return null;
        } else {
            body = appConstants.invitationTextBody;
        }
        // fromParts with empty parts gives an sms: URI with no recipient, so the user enters one.
        // The body goes in the sms_body extra.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "", ""));
        sendIntent.putExtra("sms_body", body);
        
        return sendIntent;
    }
    
    public void loadInviteWithTextMessageView() {    	
        S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
		
        // Any exception from launching, for example when no app handles the sms: intent, is caught
        // and shown as a failure dialog.
        try {
			currentActivity.startExternalActivity(intentForText());
		} catch (Exception e) {
			MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.S_XIB_SMS_NOT_SUPPORTED)).show();
		}
    }
    
}
