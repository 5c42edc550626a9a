/*
 * A row for one pending neighbor request, with name, level, avatar, karma level, and accept and
 * decline buttons. setWithRequestItem stores the sender's profileId and fills the labels. The
 * buttons later pass that id to SocialActivity, so a row must be bound before its buttons are
 * used. The constructor runs init, which inflates the layout and wires both buttons.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborRequestRowViewBase extends FrameLayout { 

	protected S8AutoResizeTextView nameLabel;
    protected S8AutoResizeTextView levelLabel;
    protected S8AutoResizeButton acceptButton;
    protected S8AutoResizeButton declineButton;
    protected S8ImageView avatarImageView;
    protected S8AutoResizeTextView karmaLabel;
    protected View karmaView;

    /**
     * Profile id of the request currently bound. It stays null until setWithRequestItem runs, and
     * a rebind replaces it, so a recycled row acts on its new request.
     */
    protected String profileId;

    public NeighborRequestRowViewBase(Context context_) {
        super(context_);
        init();
    }

    /**
     * If the hosting context is a SocialActivity, the instance method handles the accept.
     * Otherwise the static overload is called with a null first argument. rejectInvite below
     * follows the same pattern.
     */
    void acceptInvite(View view) {
    	Context context = getContext();
    	if (context instanceof SocialActivity) {
    		SocialActivity activity = (SocialActivity)context;
    		activity.acceptInvite(profileId);
    	}
    	else {
    		SocialActivity.acceptInvite(null, profileId);
    	}
    }

    void rejectInvite(View view) {
    	Context context = getContext();
    	if (context instanceof SocialActivity) {
    		SocialActivity activity = (SocialActivity)context;
    		activity.rejectInvite(profileId);
    	}
    	else {
    		SocialActivity.rejectInvite(null, profileId);
    	}
    }

    public void setWithRequestItem(StormHashMap requestItem) {
	    profileId = requestItem.getString("profileId");
	    String name = requestItem.getName("name");
	    int level = requestItem.getInt("level");
	    
		nameLabel.setText(name);
		levelLabel.setText("Level " + level);

		// Logic for showing avatar
		int karmaAmount = requestItem.getInt("karmaAmount");
		String avatar = requestItem.getString("avatar");
		
		// The avatar and karma views are null-checked here, so a layout may omit them. Name and
		// level labels are not checked and must exist.
		if (avatarImageView != null)
			avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));

		if (karmaLabel != null)
			karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
    }	

    /**
     * Listeners are attached without null checks, so the inflated layout must contain both
     * accept_button and decline_button.
     */
    protected void init() {
    	LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());
		layoutInflater.inflate(R.layout.neighbor_request_row_view, this, true);
		
    	nameLabel = (S8AutoResizeTextView)findViewById(R.id.name_label);
    	levelLabel = (S8AutoResizeTextView)findViewById(R.id.level_label);
    	acceptButton = (S8AutoResizeButton)findViewById(R.id.accept_button);
    	declineButton = (S8AutoResizeButton)findViewById(R.id.decline_button);
    	
    	acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acceptInvite(v);
			}
		});
    	
    	declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rejectInvite(v);
			}
		});
    	
    	avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
    	karmaLabel = (S8AutoResizeTextView)findViewById(R.id.karma_label);
    }  
}
