/*
 * Shows a dialog announcing a completed mastery set quest, with the quest title, the reward item's
 * image and name, and the cash and experience rewards. The Quest constructor inflates the layout
 * through init, fills the labels from the quest and plays a sound. The plain constructor only
 * inflates, so its labels keep their layout text. Claiming only dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class MasterySetCompleteDialogView extends DialogView {

	protected S8AutoResizeTextView dialogLabel;
	protected S8AutoResizeTextView coinsLabel;
	protected S8AutoResizeTextView experienceLabel;
	protected S8AutoResizeTextView itemLabel;
	protected S8ImageView itemImageView;
	protected S8AutoResizeButton claimRewardsButton;
	
	
	public MasterySetCompleteDialogView(Context context) {
		super(context);
		init(context);
	}

	public MasterySetCompleteDialogView(Context context, Quest quest) {
		super(context);
		initWithQuest(context,quest);
	}
	
	
	/**
	 * Must run before any label is set, because it inflates the layout and binds every field; the
	 * claim button must exist, since its listener is set without a null check.
	 */
	protected void init(Context context) {
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("mastery_set_complete_dialog_view"), this,	true);
		
		this.dialogLabel =  (S8AutoResizeTextView)findViewById(ResourceHelper.getId("dialog_label"));
		this.coinsLabel =  (S8AutoResizeTextView)findViewById(R.id.coins_label);
		this.experienceLabel =  (S8AutoResizeTextView)findViewById(R.id.experience_label);
		this.itemLabel =  (S8AutoResizeTextView)findViewById(R.id.item_label);
		this.itemImageView = (S8ImageView)findViewById(R.id.item_image_view);
		
		this.claimRewardsButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("claim_rewards_button"));
		this.claimRewardsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				claimRewardButtonClicked();
			}
		});
	}
	
	public void initWithQuest(Context context, Quest quest) {
		init(context);
		this.dialogLabel.setText(String.format(this.getResources().getString(ResourceHelper.getString("S_MASTERY_SET_COMPLETED")), quest.title));
		
		// When no item matches the reward id, the image and item label keep their layout defaults.
		Item item = Item.loadById(quest.rewardItemId);
		if(item != null){
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			itemLabel.setText(item.name);
		}
		// Cash is passed to the object format and experience to the int format of the plus label.
		coinsLabel.setText(this.getResources().getString(R.string.S_BASE_LABEL_PLUS_OBJ, quest.rewardCash));
		experienceLabel.setText(this.getResources().getString(R.string.S_BASE_LABEL_PLUS_INT, quest.rewardExperience));
		
		SoundEffect.play("level_up");
	}

	/**
	 * Only calls dismiss; nothing in this class grants the rewards.
	 */
	public void claimRewardButtonClicked() {
		dismiss();
	}
}
