/*
 * Shows the header for a quest: a guide image, a description and, for chain quests, a reward image
 * and the quest's place in the chain. The constructor inflates the layout and caches its child
 * views once; setQuest then fills them from the quest's details map. Two alternative panels, one
 * for chain quests and one for single quests, are swapped into a shared background container on
 * each call, so the same view can be rebound to another quest.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestPartHeaderView extends FrameLayout
{
	private S8AutoResizeTextView chainQuestDescriptionLabel;
	private S8ImageView questGuideImageView;
	private S8ImageView questRewardImageView;
	/**
	 * Both panels are held in fields so either can be re-added after removeAllViews detaches it
	 * from the container; after each setQuest call only one of them is attached.
	 */
	private ViewGroup chainQuestView;
	private ViewGroup partQuestView;
	private ViewGroup questBackgrContainer;

	private ViewGroup questBubblesView;
	private ImageView questProgressImageView;
	private S8AutoResizeTextView questDescriptionLabel;
	private IncrementalProgressBar progressBarView;
	
	public QuestPartHeaderView(Context context)
	{
		super(context);
		
		init();
	}
	
	private void init()
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("quest_part_header_view"), this, true);
		
		// Looked up once after inflation; setQuest uses these fields without checking them, except
		// progressBarView, which a layout may leave out.
		questProgressImageView = (ImageView) findViewById(ResourceHelper.getId("chained_quest_progress_image_view"));
		
		chainQuestView = (ViewGroup) findViewById(ResourceHelper.getId("chain_quest_view"));
		partQuestView = (ViewGroup) findViewById(ResourceHelper.getId("part_quest_view"));
		questBackgrContainer = (ViewGroup) findViewById(ResourceHelper.getId("quest_background_container"));
		questBubblesView = (ViewGroup) findViewById(ResourceHelper.getId("chained_quest_bubbles_view"));
		
		chainQuestDescriptionLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("chain_quest_description_label"));
		questDescriptionLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_description_label"));

		questGuideImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_guide_image_view"));
		questRewardImageView = (S8ImageView)findViewById(ResourceHelper.getId("quest_reward_image_view"));
		
		progressBarView = (IncrementalProgressBar)findViewById(ResourceHelper.getId("progress_bar_view"));
	}
	
	public void setQuest(Quest quest)
	{
		StormHashMap detailsView = quest.detailsView;
		String description = detailsView.getString("text");
		String guideImagePath = detailsView.getString("image");
		
		String tempImagePath;
		// Names starting with thumb go through the item thumbnail helper and all others through
		// the quest thumbnail helper; the reward image below follows the same rule.
		if(guideImagePath.startsWith("thumb"))
		{
			tempImagePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(guideImagePath);
		}
		else
		{
			tempImagePath = ImageUtilExtensions.questThumbnailImageUrlWithFileName(guideImagePath);
		}
		questGuideImageView.setImageUrl(tempImagePath);
		
		// Clearing first keeps the panel from a previous quest from staying next to the new one
		// when the view is rebound.
		questBackgrContainer.removeAllViews();
		if (quest.isChain())
		{
			questBackgrContainer.addView(chainQuestView);
			chainQuestDescriptionLabel.setText(description);

			String rewardImage = quest.chainRewardImageName();
			String tempRewardImagePath;
			if(rewardImage.startsWith("thumb"))
			{
				tempRewardImagePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(rewardImage);
			}
			else
			{
				tempRewardImagePath = ImageUtilExtensions.questThumbnailImageUrlWithFileName(rewardImage);
			}
			
			questRewardImageView.setImageUrl(tempRewardImagePath);
			
			// Layouts without a progress bar view show the progress with an image and bubbles instead
			if (progressBarView != null){
				// Both progress displays receive the same pair of values: the chain's length and
				// this quest's part in it.
				progressBarView.setBarProgress(quest.chainLength(), quest.chainPart());
			}
			else {
				QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart(), questProgressImageView, questBubblesView );
			}
			

		}
		else
		{
			// The single-quest panel has its own description label, so the chain label is left
			// untouched here.
			questBackgrContainer.addView(partQuestView);
			questDescriptionLabel.setText(description);
		}
		
	}
}
