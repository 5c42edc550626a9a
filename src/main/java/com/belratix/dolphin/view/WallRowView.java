/*
 * Renders one wall entry as a row with a name, a message and an age, and lets the user open the
 * poster's board or delete their own comment. The constructor inflates the layout and wires the
 * name, arrow and remove button to goToFriendsFarm and removeComment. setWithProfileId must run
 * before any click, because the click handlers read the fromId and messageId it stores. Both
 * actions work only when the row's context is a ProfileActivity or a VisitingActivity, and
 * deletion only in ProfileActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class WallRowView extends RelativeLayout {
	public WallRowView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.wall_row_view, this, true);
		nameLabel = (S8AutoResizeTextView)findViewById(R.id.name_label);
		nameLabel.setOnClickListener(new OnClickListener() {
			public void onClick(View sender) {
				goToFriendsFarm(sender);
			}
		});
		messageLabel = (S8AutoResizeTextView)findViewById(R.id.message_label);
		dateLabel = (S8AutoResizeTextView)findViewById(R.id.date_label);
		removeCommentButton = (ImageButton)findViewById(R.id.remove_comment_button);

		arrowImage = (ImageView)findViewById(R.id.small_right_arrow);
		// The arrow stays hidden until setWithProfileId receives a non-empty profileId.
		arrowImage.setVisibility(View.INVISIBLE);
		arrowImage.setOnClickListener(new OnClickListener() {
			public void onClick(View sender) {
				goToFriendsFarm(sender);
			}
		});
		
		removeCommentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View sender) {
				removeComment(sender);
			}
		});
	}

	protected void goToFriendsFarm(View sender) {
		// The host activity is dismissed before the board opens. In any other context a click does
		// nothing.
		if (getContext() instanceof ProfileActivity) {
			((ProfileActivity)getContext()).dismissed(sender);
			CallCenter.getGameActivity().gotoFriendsBoard(fromId);			
		} else if (getContext() instanceof VisitingActivity) {			
			((VisitingActivity)getContext()).dismissed(sender);
			CallCenter.getGameActivity().gotoFriendsBoard(fromId);
		}
	}

	/**
	 * profileId and messageId must be non-null, because length() and equals() are called on them.
	 */
	public void setWithProfileId(String profileId, String fullName, String _fromId, String message, String messageId, int serverCreatedTime) {
		this.profileId = profileId;
		fromId = _fromId;

		// With an empty profileId the name is hidden, but its earlier text is not cleared.
		if (profileId.length() > 0) {
			nameLabel.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			nameLabel.setText(fullName);
		} else {
			nameLabel.setVisibility(View.INVISIBLE);
			arrowImage.setVisibility(View.INVISIBLE);
		}

		messageLabel.setText(message);

		this.messageId = messageId;
		// For example, "me" with messageId "42" shows the button, while "-1" hides it. GONE also
		// gives its space back to the layout.
		if (profileId.equals("me") && !messageId.equals("-1")) {
			removeCommentButton.setVisibility(View.VISIBLE);
		} else {
			removeCommentButton.setVisibility(View.GONE);
		}

		// The label is cleared first so a reused row never shows an older date. A non-positive
		// created time or interval leaves it blank. For example, if now() is 1000 and the created
		// time is 940, 60 is formatted.
		dateLabel.setText("");
		if (serverCreatedTime > 0) {
			int timeInterval = (GameContext.instance().now() - serverCreatedTime);
			if (timeInterval > 0) {
				dateLabel.setText(StringUtil.friendlyStringForTimeInterval(timeInterval));
			}
		}
	}

	protected void removeComment(View sender) {
		if (getContext() instanceof ProfileActivity) {
			ProfileActivity activity = (ProfileActivity)getContext();
			activity.deleteComment(messageId);
            // refresh runs only after deleteComment has been given the messageId.
            activity.refresh();
		}
	}

	S8AutoResizeTextView nameLabel;
	S8AutoResizeTextView messageLabel;
	S8AutoResizeTextView dateLabel;
	ImageView arrowImage;
	ImageButton removeCommentButton;

	/**
	 * These are set by setWithProfileId and read later by the click handlers.
	 */
	String profileId;
	String fromId;
	String messageId;
}
