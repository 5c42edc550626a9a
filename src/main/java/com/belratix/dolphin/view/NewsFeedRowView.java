/*
 * A row that shows one news feed comment: a tappable sender name and arrow, the message, how long
 * ago it was posted, and an optional remove button. init inflates the layout given by getLayout
 * and wires the listeners. setUp then stores the sender and message ids that those listeners read
 * on each tap. Tapping the name or arrow closes the hosting ProfileActivity or
 * MessageCenterActivity and opens the sender's board. The remove button asks a ProfileActivity
 * host to delete the comment.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;

public class NewsFeedRowView extends FrameLayout {
	protected S8AutoResizeTextView nameButton;
	protected S8AutoResizeTextView messageLabel;
	protected ImageButton removeCommentButton;
	protected String profileId;
	protected String messageId;
	protected String fromId;
	protected S8AutoResizeTextView dateLabel;
	protected ImageView arrowImage;
	
	
	public NewsFeedRowView(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * Runs from the constructor and calls the overridable getLayout, so a subclass can supply
	 * another layout with the same view ids.
	 */
	protected void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(getContext()); 
		li.inflate(getLayout(), this, true);
		
		nameButton = (S8AutoResizeTextView)findViewById(R.id.name_button);
		messageLabel = (S8AutoResizeTextView)findViewById(R.id.message_label);
		removeCommentButton = (ImageButton)findViewById(R.id.remove_comment_button);
		arrowImage = (ImageView)findViewById(R.id.arrow_button);
		dateLabel = (S8AutoResizeTextView)findViewById(R.id.date_label);
		
		// One listener is shared by the name and the arrow, so both taps behave the same.
		OnClickListener visitListener = getVisitListener();
		nameButton.setOnClickListener(visitListener);
		arrowImage = (ImageView)findViewById(R.id.arrow_button);
		arrowImage.setOnClickListener(visitListener);
		
		// The remove button is optional in the layout and is only wired when present.
		if (null != removeCommentButton) {
			removeCommentButton.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View view) {
							// In any host other than ProfileActivity, the tap does nothing.
							if (getContext() instanceof ProfileActivity) {
								ProfileActivity pvc = (ProfileActivity)getContext();
								pvc.deleteComment(messageId);
							}			
			}
		});
		}
	}
	
	/**
	 * fromId is read when the tap happens, so a reused row goes to the sender from its latest
	 * setUp.
	 */
	protected OnClickListener getVisitListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getContext();
				if (context instanceof ProfileActivity) {
					ProfileActivity pvc = (ProfileActivity)context;
					pvc.dismissed(view);
					CallCenter.getGameActivity().gotoFriendsBoard(fromId);
				} else if (context instanceof MessageCenterActivity) {
					MessageCenterActivity mca = (MessageCenterActivity)context;
					mca.dismissed(view);
					CallCenter.getGameActivity().gotoFriendsBoard(fromId);
				}
			}
		};
	}
	
	protected int getLayout() {
		return R.layout.news_feed_row_view;
	}
	
	public void playTapSound() {
		AppBase.instance().playTapSound();
	}

	public void setUp(String profileId, String name, String fromId, String message, String messageId, int serverCreatedTime) {
		this.profileId = profileId;
		this.fromId = fromId;
		// An empty profile id, as in the adapter's loading and no-news rows, hides the name and
		// arrow but keeps their space.
		if (profileId.length() > 0) {
			this.nameButton.setVisibility(View.VISIBLE);
			this.arrowImage.setVisibility(View.VISIBLE);
			this.nameButton.setText(name);
		} else {
			this.nameButton.setVisibility(View.INVISIBLE);
			this.arrowImage.setVisibility(View.INVISIBLE);
		}
		this.messageLabel.setText(message);
		this.messageId = messageId;
		// The remove button shows only when the profile id is "me" and the message id is not "-1";
		// GONE drops its space otherwise.
		if (profileId.equals("me") && (!(messageId.equals("-1")))) {
			removeCommentButton.setVisibility(View.VISIBLE);
		} else {
			removeCommentButton.setVisibility(View.GONE);
		}

		// Cleared first so a reused row does not keep an older date when the time is missing or
		// not in the past.
		dateLabel.setText("");
		if (serverCreatedTime > 0) {
			// For example, a now of 1000 and a created time of 940 give an interval of 60, which
			// is formatted as a friendly string. An interval of zero or less leaves the label
			// empty.
			int timeInterval = GameContext.instance().now() - serverCreatedTime;
			if (timeInterval > 0) {
				dateLabel.setText(StringUtil.friendlyStringForTimeInterval(timeInterval));
			}
		}
	}
}
