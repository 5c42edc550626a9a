/*
 * Shows a dialog for one quest. init inflates the layout into this view, looks up its children and
 * wires five buttons. setupWithQuest then fills the title, chain progress, host and reward images
 * and message, and moves one of three bottom panels (expired, new or locked) into the container.
 * The button handlers hand the stored quest to QuestManager or to the quest part activity, then
 * dismiss. setupWithQuest relies on the fields init looks up, so init must run first, and the
 * handlers act on whichever quest setupWithQuest stored last.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.QuestPartActivity;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestAlertDialogView extends DialogView {
	protected Quest quest;

	private S8AutoResizeTextView questHeaderLabel;
	private RelativeLayout questPrizeView;
	private S8AutoResizeTextView questUnlockCost;
	
	private S8AutoResizeTextView questDialogLabel;
	private S8AutoResizeTextView questExpiredLabel;
	
	private RelativeLayout bottomViewContainer;
	private RelativeLayout bottomViewNewQuest;
	private RelativeLayout bottomViewQuestExpired;
	private RelativeLayout bottomViewQuestLocked;
	private RelativeLayout questBubblesView;

	private S8ImageView hostImage;
	private AbsoluteLayout questProgressBarView;
	private ImageView questProgressImageView;
	private IncrementalProgressBar progressBarView;
	private S8ImageView questRewardImageView;
	
	private S8AutoResizeButton noThanksButton;
	private S8AutoResizeButton buyNowButton;
	private S8AutoResizeButton questLockedOkButton;
	private S8AutoResizeButton questLockedUnlockNowButton;
	private S8AutoResizeButton questNewOkButton;
	
	/**
	 * Only inflates and wires the views; quest stays unset until setupWithQuest is called, so call
	 * it before the dialog is shown.
	 */
	public QuestAlertDialogView(Context context) {
		super(context);
		init(context);
	}

	public QuestAlertDialogView(Context context, Quest quest) {
		super(context);
		
		init(context);
		setupWithQuest(quest);
	}
	
	/**
	 * The layout is inflated with this view as root and attached, so the findViewById calls below
	 * search the new children.
	 */
	protected void init(Context context) {
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("quest_alert_dialog_view"), this, true);
			
		questHeaderLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_header_label"));
		questDialogLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_dialog_label"));
		questExpiredLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_expired_label"));
		
		questUnlockCost = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_unlocked_cost"));
		questPrizeView = (RelativeLayout)findViewById(ResourceHelper.getId("quest_prize_view"));
		
		bottomViewContainer = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_container"));
		bottomViewNewQuest = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_new_quest"));
		bottomViewQuestExpired = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_quest_expired"));
		bottomViewQuestLocked = (RelativeLayout)findViewById(ResourceHelper.getId("bottom_view_quest_locked"));
		
		hostImage = (S8ImageView)findViewById(ResourceHelper.getId("host_image"));
		questRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_reward_image_view"));
		
		questProgressBarView = (AbsoluteLayout)findViewById(ResourceHelper.getId("quest_progress_bar_view"));
		questProgressImageView = (ImageView)findViewById(ResourceHelper.getId("quest_progress_image_view"));
	
		questBubblesView = (RelativeLayout)findViewById(ResourceHelper.getId("dynamic_bubbles"));
		
		noThanksButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("no_thanks_button"));
		noThanksButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				declineClicked();
			}
		});
		
		buyNowButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("buy_now_button"));
		buyNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyNowClicked();
			}
		});
		
		questLockedOkButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("quest_locked_ok_button"));
		questLockedOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		questLockedUnlockNowButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("quest_locked_unlock_now_button"));
		questLockedUnlockNowButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockNowClicked();
			}
		});
		
		questNewOkButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("quest_new_ok_button"));
		questNewOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getStartedClicked();
			}
		});

		// The layout may not contain this view, in which case it is null and setupWithQuest falls
		// back to the image-and-bubbles progress display.
		progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));
	}
	
	public void setupWithQuest(Quest quest_) {
		quest = quest_;

		questHeaderLabel.setText(quest.title);
		// Only chain quests show progress, given as chain length and current part. Non-chain
		// quests use INVISIBLE rather than GONE, so the progress area keeps its space in the
		// layout.
		if (quest.isChain()) {
			if (progressBarView != null) {
				progressBarView.setVisibility(View.VISIBLE);
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart());
			} else {
				questProgressBarView.setVisibility(View.VISIBLE);			
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), questProgressImageView, questBubblesView);
			}
		} else {
			if (progressBarView != null) {
				progressBarView.setVisibility(View.INVISIBLE);
			} else {
				questProgressBarView.setVisibility(View.INVISIBLE);	
			}
		}
		
		// Expired quests show the prize view and the expired message; otherwise the intro or
		// details text is shown. Each branch hides the labels the other branch uses.
		if (quest.isExpired()) {
			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(quest.expiredChainImage()));
			
			String image = quest.chainRewardImageName();
			// Reward names beginning with "thumb" resolve to item thumbnail URLs, and all others
			// to quest thumbnail URLs.
			if (image.startsWith("thumb")) {
				image = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(image);
			} else {
				image = ImageUtilExtensions.questThumbnailImageUrlWithFileName(image);
			}
			questRewardImageView.setImageUrl(image);

			String message = quest.expiredChainRewardText();
			// The reward text uses "%@" placeholders, which are turned into Java "%s" so
			// String.format can fill them in order. For example, "Pay %@ %@" with cost 5 becomes
			// "Pay 5 " followed by the localized favor-points string.
			message = message.replace("%@", "%s");
			
			questExpiredLabel.setText(String.format(message,
					quest.expiredChainRewardCost(),
					getContext().getResources().getString(R.string.S_FAVOR_POINTS)));
			questPrizeView.setVisibility(View.VISIBLE);			
			questExpiredLabel.setVisibility(View.VISIBLE);
			questDialogLabel.setVisibility(View.INVISIBLE);
		}
		else {
			String image = null;
			String text = null;
			
			// Intro view values take precedence. Image and text each fall back to detailsView on
			// their own, so an intro with only text still takes its image from detailsView.
			if (quest.introView != null) {
				image = quest.introView.getString("image");
				text = quest.introView.getString("text");
			}
			
			if (image == null) {
				image = quest.detailsView.getString("image");
			}
			hostImage.setImageUrl(ImageUtilExtensions.questThumbnailImageUrlWithFileName(image));
			
			if (text == null) {
				text = quest.detailsView.getString("text");
			}
			questDialogLabel.setText(text);
			
			questDialogLabel.setVisibility(View.VISIBLE);
			questExpiredLabel.setVisibility(View.INVISIBLE);
			questPrizeView.setVisibility(View.INVISIBLE);
		}
	
		// The container is emptied, then exactly one panel is placed in it. Expired is checked
		// before new, so an expired quest that is also new gets the expired panel.
		bottomViewContainer.removeAllViews();
		if (quest.isExpired()) {
			// A view that still has a parent cannot be added to another one; Android throws
			// IllegalStateException. The panel is therefore detached from its current parent
			// first. This also covers calling setupWithQuest a second time.
			if (bottomViewQuestExpired.getParent() != null) {
				RelativeLayout layout = (RelativeLayout)bottomViewQuestExpired.getParent();
				layout.removeView(bottomViewQuestExpired);
			}
			bottomViewContainer.addView(bottomViewQuestExpired);
			bottomViewQuestExpired.setVisibility(View.VISIBLE);
		} else if (quest.isNew()) {
			if (bottomViewNewQuest.getParent() != null) {
				RelativeLayout layout = (RelativeLayout)bottomViewNewQuest.getParent();
				layout.removeView(bottomViewNewQuest);
			}
			bottomViewContainer.addView(bottomViewNewQuest);
			bottomViewNewQuest.setVisibility(View.VISIBLE);
		}
		else {
			if (bottomViewQuestLocked.getParent() != null) {
				RelativeLayout layout = (RelativeLayout)bottomViewQuestLocked.getParent();
				layout.removeView(bottomViewQuestLocked);
			}
			bottomViewContainer.addView(bottomViewQuestLocked);
			bottomViewQuestLocked.setVisibility(View.VISIBLE);
		}
	}
	
	public void getStartedClicked () {
		// The quest is set on the shared activity instance before the jump, so the part page opens
		// on this quest. The instance is released only after the jump and the dismiss.
		QuestPartActivity partActivity = S8Activity.instance(QuestPartActivity.class);	
		partActivity.quest = quest;
		
		AppBase.jumpToPage("QuestPartActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);

		dismiss();
		S8Activity.releaseInstance(partActivity);
	}
	
	public void buyNowClicked() {
		// Buying and declining both finish the expired quest; the flag passed tells QuestManager
		// whether it was bought.
		QuestManager.instance().finishExpiredQuest(quest, true);
		dismiss();
	}
	
	public void declineClicked() {
		QuestManager.instance().finishExpiredQuest(quest, false);
		dismiss();
	}
	
	public void unlockNowClicked() {
		dismiss();
	}
}
