/*
 * A selectable row in the gift recipient list that shows an avatar, a level, a name and a check
 * button. setUp fills the row and sets the starting check state without notifying anyone. Tapping
 * the check button flips the state and reports the profile id to the GiftRecipientActivity that
 * hosts the row.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RecipientsRowView extends RelativeLayout {
	/**
	 * The id reported to the activity when the row is selected or deselected.
	 */
	protected String profileId;
	/**
	 * Mirrors the check button's image; updateCheckButton must follow any change to it.
	 */
	protected boolean selected;
	protected S8ImageView avatarImageView;
	protected AvatarThumbDisplayView avatarDisplayView;
	protected S8AutoResizeTextView levelLabel;
	protected S8AutoResizeTextView nameLabel;
	protected ImageButton checkButton;
	   
	public RecipientsRowView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.recipients_row_view, this, true);
        this.avatarImageView = (S8ImageView)this.findViewById(R.id.avatar_image_view);
        this.avatarDisplayView = ((AvatarThumbDisplayView)findViewById(ResourceHelper.getId("avatar_display_view")));
        this.levelLabel = ((S8AutoResizeTextView)findViewById(ResourceHelper.getId("level_label")));
        this.nameLabel = ((S8AutoResizeTextView)findViewById(ResourceHelper.getId("name_label")));
        this.checkButton = ((ImageButton)findViewById(ResourceHelper.getId("check_button")));

        this.checkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button)
            {
              RecipientsRowView.this.selectedStateChanged();
              return;
            }
          });
	}
	
	/**
	 * Switches the check button between its selected and unselected images.
	 */
	protected void updateCheckButton()
    {
      if (this.selected == true)
        this.checkButton.setImageResource(R.drawable.dialog_checkbutton_selected);
      else
        this.checkButton.setImageResource(R.drawable.dialog_checkbutton);
    }

	/**
	 * Either the composed avatar view or the plain thumbnail is shown, never both. When the
	 * thumbnail is used, this branch needs avatarImageView to be present in the layout.
	 */
	public void setUp(String profileId, int level,String name, String avatarJSON, boolean selected) {
		this.profileId = profileId;
		this.levelLabel.setText(getResources().getString(R.string.S_LEVEL, level));
		this.nameLabel.setText(name);
		this.selected = selected;
		this.updateCheckButton();
		if (AvatarThumbDisplayView.shouldShowAvatarThumbnail())
	    {
	      if (this.avatarDisplayView != null)
	      {
	        this.avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatarJSON));
	        this.avatarDisplayView.setVisibility(View.VISIBLE);
	      }
	      if (this.avatarImageView != null)
	        this.avatarImageView.setVisibility(View.GONE);
	    }
	    else
	    {
	      this.avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarJSON));
	      this.avatarImageView.setVisibility(View.VISIBLE);
	      if (this.avatarDisplayView != null)
	        this.avatarDisplayView.setVisibility(View.GONE);
	    }
	}

	
	/**
	 * The context must be a GiftRecipientActivity, or the cast fails. The state is flipped first,
	 * so its new value decides whether to select or deselect the recipient.
	 */
	void selectedStateChanged() {
		this.selected = !this.selected;
		this.updateCheckButton();
		GiftRecipientActivity activity = (GiftRecipientActivity)this.getContext();
		if(this.selected == true) {
			activity.selectRecipient(this.profileId);
		}
		else {
			activity.deselectRecipient(this.profileId);
		}
	}
}
