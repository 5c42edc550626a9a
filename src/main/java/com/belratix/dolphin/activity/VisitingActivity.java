/*
 * Shows the wall of another player's profile. The layout is inflated in onCreate, then refresh()
 * calls reset(), which reads the foreign profile's id and name from GameContext and puts a newly
 * built ProfileCommentsView into the container. postComment turns the processing indicator on,
 * sends the comment through StormApi, and hands the result to receivePostCommentResponse. That
 * method turns the indicator off, hard-refreshes the comments and shows a dialog. Every way back
 * leads to the GameActivity page.
 */
package com.belratix.dolphin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.ProfileCommentsView;

public class VisitingActivity extends S8Activity {
	protected ProfileCommentsView commentsView;
	protected S8AutoResizeTextView nameLabel;
	protected ViewGroup xibContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.visiting_activity);

		// name label
		this.nameLabel = (S8AutoResizeTextView) this.findViewById(R.id.name_label);

		// xib container
		this.xibContainer = (ViewGroup) this.findViewById(R.id.xib_container);
		// This must come after both findViewById lookups, because reset() writes to nameLabel and
		// xibContainer.
		this.refresh();
	}

	void reset() {
		// get profile id and name
		String profileId = "";
		String name = "";
		// Without foreign profile info, the comments view is built with empty id and name strings.
		if (GameContext.instance().foreignProfileInfo != null) {
			profileId = GameContext.instance().foreignProfileInfo.profileId;
			name = GameContext.instance().foreignProfileInfo.name;
		}
		this.commentsView = new ProfileCommentsView(this, profileId);

		// set name label
		this.nameLabel.setText(this.getString(R.string.S_BASE_OBJ_OWNS_WALL, name));
		// The container is cleared first, so repeated refreshes replace the old comments view
		// instead of stacking a new one on top.
		this.xibContainer.removeAllViews();
		this.xibContainer.addView(this.commentsView);
		this.commentsView.refresh();
	}

	public void postComment(String commentText, String profileId) {
		// The indicator stays on until the callback reaches receivePostCommentResponse.
		ViewUtil.setProcessing(true);
		StormApi.instance().postComment(commentText, profileId, new StormApiRequestDelegate() {
			@Override
			public void apiCalledWithResult(StormHashMap callResult) {
				VisitingActivity.this.receivePostCommentResponse(callResult);
			}
		});
	}

	void receivePostCommentResponse(StormHashMap callResult) {
		ViewUtil.setProcessing(false);
		// This refreshes the view made by the latest reset(), so the posted comment appears there.
		this.commentsView.hardRefresh();
		DialogManager.instance().showDialog(this, callResult);
	}

	@Override
	public void refresh() {
		this.reset();
	}

	public void goBack() {
		this.dismissed(null);
	}

	@Override
	public void onBackPressed() {
		this.dismissed(null);
	}

	public void dismissed(View button) {
		// Both back paths end here, and the button argument is not read.
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
	}
}
