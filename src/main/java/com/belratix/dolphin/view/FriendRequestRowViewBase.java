/*
 * Renders one friend request entry from a StormHashMap and wires its invite and visit buttons back
 * to the hosting SocialActivity. setup copies the entry's accountName and profileId into fields,
 * and the click handlers read those fields later. A reused row therefore acts on whichever entry
 * was set up last.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FriendRequestRowViewBase extends RelativeLayout {

	protected S8ImageView avatarImageView;
	protected S8AutoResizeButton inviteButton;
    protected S8AutoResizeButton visitButton;
    protected S8AutoResizeTextView karmaLabel;
    protected S8AutoResizeTextView pendingLabel;
    protected S8AutoResizeTextView nameLabel;
    
	String accountName;
	String profileId;
	
	public FriendRequestRowViewBase(Context context) {
		super(context);
		
		this.init();
	}
	
	/**
	 * Called from the constructor, so an override runs before any field initializers of its
	 * subclass.
	 */
	protected void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(R.layout.friend_request_row_view, this, true);
		
		this.avatarImageView = (S8ImageView) this.findViewById(R.id.avatar_image_view);
		
		this.inviteButton = (S8AutoResizeButton) this.findViewById(R.id.invite_button);
		this.inviteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FriendRequestRowViewBase.this.invite();
			}
		});
		
		this.visitButton = (S8AutoResizeButton) this.findViewById(R.id.visit_button);
		this.visitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FriendRequestRowViewBase.this.visit();
			}
		});
		
		this.karmaLabel = (S8AutoResizeTextView) this.findViewById(R.id.karma_label);
		this.nameLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);
		this.pendingLabel = (S8AutoResizeTextView) this.findViewById(R.id.pending_label);		
	}
	
	public void setup(StormHashMap requestItem) {
		boolean isPending = requestItem.getBoolean("isPending");
        long fbuid = requestItem.getLong("fbuid");
        int karmaAmount = requestItem.getInt("karmaAmount");
        String avatar = requestItem.getString("avatar");
        // A missing or empty avatar name falls back to the app's default avatar, which is used
        // only when there is no positive fbuid.
        if (avatar == null || avatar.length() == 0) {
        	avatar = GameContext.instance().appConstants.defaultAvatar;
        }
        
        this.accountName = requestItem.getString("accountName");
        this.profileId = requestItem.getString("profileId");
        
        // Display name priority is userName if non-empty, then accountName, else blank. For
        // example, an entry with userName "" and accountName "kit" shows "kit".
        String userName = requestItem.getName("userName");
        if (userName.length() > 0) {
        	this.nameLabel.setText(userName);
        } else if (this.accountName.length() > 0) {
        	this.nameLabel.setText(this.accountName);
        } else {
        	this.nameLabel.setText("");
        }
        
        
        // A pending request swaps the invite button for the pending label, and INVISIBLE keeps
        // both slots in place.
        if (isPending) {
            this.inviteButton.setVisibility(View.INVISIBLE);
            this.pendingLabel.setVisibility(View.VISIBLE);
        } else {
            this.inviteButton.setVisibility(View.VISIBLE);
            this.pendingLabel.setVisibility(View.INVISIBLE);
        }
        
        // A positive fbuid loads a remote profile picture whose URL embeds the uid in decimal.
        // Zero or negative uses a bundled thumbnail picked from the avatar name.
        if (fbuid > 0) {
            this.avatarImageView.setImageUrl(String.format("http://graph.facebook.com/%d/picture", fbuid));
        } else {
            this.avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
        }
        
        // The karma label is optional in the layout. When present it shows the level KarmaHelper
        // derives from the raw amount, not the amount itself.
        if (this.karmaLabel != null) {
            this.karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaAmount)));
        }
	}
	
	/**
	 * Does nothing when the row is not hosted in a SocialActivity.
	 */
	protected void invite() {
		if (this.getContext() instanceof SocialActivity) {
			((SocialActivity)this.getContext()).invite(this.accountName);
		}
	}
	
    protected void visit() {
		if (this.getContext() instanceof SocialActivity) {
			((SocialActivity)this.getContext()).visit(this.profileId);
		}
    }
}
