/*
 * A list row for one quest that shows up to three task tiles, the name and description, a
 * completion mark, and the rewards as item, currency and experience. Both constructors run init,
 * which inflates the layout and caches the child views. setQuest stores the quest, fills the three
 * slots with new or reused MasterySetItemView children, hides unused slots, and then calls
 * refresh. refresh reads only this.quest and QuestManager, so setQuest must run before it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class MasterySetRowView extends RelativeLayout {

	/**
	 * The quest last passed to setQuest; null until then, and refresh dereferences it.
	 */
	protected Quest quest;

	protected FrameLayout item1View;
	protected FrameLayout item2View;
	protected FrameLayout item3View;

	protected S8AutoResizeTextView currencyLabel;
	protected ImageView currencyImageView;
	
	protected S8AutoResizeTextView experienceLabel;
	protected ImageView experienceImageView;
	
	protected S8ImageView itemImageView;
	
	protected ImageView completeImageView;
	protected S8AutoResizeTextView masterySetNameLabel;
	protected S8AutoResizeTextView masterySetDescriptionLabel;
	
	protected RelativeLayout rewardView;

	public MasterySetRowView(Context context) {
		super(context);
		this.init();
	}

	public MasterySetRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	protected void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(ResourceHelper.getLayout("mastery_set_row_view"), this, true);
		this.item1View = (FrameLayout) findViewById(R.id.item_1_view);
		this.item2View = (FrameLayout) findViewById(R.id.item_2_view);
		this.item3View = (FrameLayout) findViewById(R.id.item_3_view);

		this.currencyLabel = (S8AutoResizeTextView) findViewById(R.id.currency_label);
		// This view is looked up by name and null-checked throughout refresh, so a layout may omit
		// it. The other reward views are used without checks and must exist.
		this.currencyImageView = (ImageView) findViewById(ResourceHelper.getId("currency_image_view"));

		this.experienceLabel = (S8AutoResizeTextView) findViewById(R.id.experience_label);
		this.experienceImageView = (ImageView) findViewById(R.id.experience_image_view);

		this.itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		
		this.rewardView = (RelativeLayout) findViewById(ResourceHelper.getId("reward_view"));
		this.completeImageView = (ImageView) findViewById(ResourceHelper.getId("complete_image_view"));
		this.masterySetNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("mastery_set_name_label"));
		this.masterySetDescriptionLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("mastery_set_description_label"));
	}
 
	public void playTapSound()
	{
		AppBase.instance().playTapSound();
	}
	
	public void setQuest(Quest aQuest) {

		// Only the assignment is conditional; the tiles and labels below are rebuilt even when the
		// same quest is passed again.
		if(this.quest != aQuest)
		{
			this.quest = aQuest;			
		}

		// The slots fill in the order item1, item3, item2, so the second task lands in item3View
		// and the third in item2View. Task order follows the iteration order of tasks.values().
		FrameLayout[] qImageViews = new FrameLayout[3];
		qImageViews[0] = this.item1View;
		qImageViews[1] = this.item3View;
		qImageViews[2] = this.item2View;		
		
		int count = 0;
		for(Object object : this.quest.tasks.values())
		{
			QuestTask questTask = (QuestTask) object;
			
			// Only the first three tasks get tiles; any further tasks are ignored.
			if(count >= qImageViews.length)
			{
				break;
			}
			qImageViews[count].setVisibility(View.VISIBLE);
			// Each slot holds at most one MasterySetItemView at child index 0. An existing one is
			// refilled rather than replaced, so recycled rows never stack tiles.
			if(qImageViews[count].getChildCount() == 0)
			{
				MasterySetItemView msiv = new MasterySetItemView(getContext());
				msiv.setVisibility(View.VISIBLE);
				msiv.setupWithObject(questTask);
				qImageViews[count].addView(msiv);				
			}
			else
			{
				MasterySetItemView msiv = (MasterySetItemView)qImageViews[count].getChildAt(0);
				msiv.setupWithObject(questTask);
			}
			
			count++;
		}
		
		// Hides the slots that were not reached. For a two-task quest, count starts at 2, so only
		// qImageViews[2], which is item2View, becomes invisible.
		for(; count < qImageViews.length; count++)
		{
			qImageViews[count].setVisibility(View.INVISIBLE);
		}
		
		this.refresh();
	}
	
	public void refresh() {

		this.masterySetNameLabel.setText(this.quest.title);
		this.masterySetDescriptionLabel.setText(this.quest.detailsView
				.getString("text"));

		// Placeholder that stays in the currency label whenever rewardHidden is true.
		String text = "???";
		boolean completed = QuestManager.instance().isCompletedQuest(
				this.quest);
		
		// A completed quest shows the check mark and hides the whole reward block.
		if (completed) {
			this.completeImageView.setVisibility(View.VISIBLE);
			this.rewardView.setVisibility(View.INVISIBLE);
		} else {
			this.completeImageView.setVisibility(View.INVISIBLE);
			this.rewardView.setVisibility(View.VISIBLE);
		}
		
		// An item reward first hides the currency and experience views. The later branches can
		// show them again when those rewards are also positive, so they decide the final
		// visibility. When the reward is not hidden, the result of Item.loadById is dereferenced
		// directly, so rewardItemId must resolve to an existing item.
		if (this.quest.rewardItemId > 0) {
			this.itemImageView.setVisibility(View.VISIBLE);
			this.currencyLabel.setVisibility(View.INVISIBLE);
			
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setVisibility(View.INVISIBLE);
			}

			this.experienceLabel.setVisibility(View.INVISIBLE);
			this.experienceImageView.setVisibility(View.INVISIBLE);

			if (this.quest.rewardHidden == false) {
				this.itemImageView
						.setImageUrl(ImageUtilExtensions
								.itemThumbnailImageUrlWithFileName(Item
										.loadById(this.quest.rewardItemId).imagePath));
			} else {
				this.itemImageView.setImageResource(ImageUtil
						.getResourceIdByName("mastery_set_mystery_reward.png"));
			}
		} else {
			this.itemImageView.setVisibility(View.INVISIBLE);
		}

		// Favor points win over cash, so at most one currency shows. For example,
		// rewardFavorPoints 1500 formats as "+1,500" with the gem icon in an English locale,
		// because %,d adds the locale's grouping separator.
		if (this.quest.rewardFavorPoints > 0) {
			this.currencyLabel.setVisibility(View.VISIBLE);
			
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setVisibility(View.VISIBLE);
			}
			
			if (this.quest.rewardHidden == false) {
				text = String.format("+%,d", this.quest.rewardFavorPoints);
			}

			this.currencyLabel.setText(text);
			
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setImageResource(R.drawable.gem_small);
			}
		} else if (this.quest.rewardCash > 0) {
			this.currencyLabel.setVisibility(View.VISIBLE);
			
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setVisibility(View.VISIBLE);
			}
			
			if (this.quest.rewardHidden == false) {
				text = String.format("+%,d", this.quest.rewardCash);
			}

			this.currencyLabel.setText(text);
			
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setImageResource(R.drawable.coins_small);
			}
		}
		else
		{
			this.currencyLabel.setVisibility(View.INVISIBLE);
			if(this.currencyImageView != null)
			{
				this.currencyImageView.setVisibility(View.INVISIBLE);
			}
		}
		
		// The experience text is the number, or "???" when the reward is hidden, passed into the
		// S_BASE_LABEL_XP_OBJ format string.
		if (this.quest.rewardExperience > 0) {
			this.experienceLabel.setVisibility(View.VISIBLE);
			this.experienceImageView.setVisibility(View.VISIBLE);

			String experienceText = "???";
			if (this.quest.rewardHidden == false) {
				experienceText = String.valueOf(this.quest.rewardExperience);
			}
			
			this.experienceLabel.setText(
					getResources().getString(R.string.S_BASE_LABEL_XP_OBJ, 
							experienceText));
			this.experienceImageView.setImageResource(R.drawable.exp_small);
		} else {
			this.experienceLabel.setVisibility(View.INVISIBLE);
			this.experienceImageView.setVisibility(View.INVISIBLE);
		}
	}
}
