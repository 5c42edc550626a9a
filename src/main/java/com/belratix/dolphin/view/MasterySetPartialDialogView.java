/*
 * A dialog that reports how many of a quest's tasks are complete and offers a jump to the mastery
 * set page. The quest constructor goes through initWithQuest, which first calls init to inflate
 * and wire the views and then fills the labels. The plain constructor only runs init, so the
 * labels keep the layout's own text. Both buttons dismiss the dialog; the collection button starts
 * navigation first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;

public class MasterySetPartialDialogView extends DialogView
{
	protected S8AutoResizeTextView completionPercentLabel;
	protected S8AutoResizeTextView detailsLabel;
	protected S8AutoResizeButton collectionsButton;
	protected ImageButton closeButton;

	public MasterySetPartialDialogView(Context context) {
		super(context);		
		this.init();
	}

	public MasterySetPartialDialogView(Context context,	Quest quest) {
		super(context);
		this.initWithQuest(quest);
	}
	
	/**
	 * Requests a garbage collection before inflating; to the VM this is a hint only.
	 */
	protected void init(){
		System.gc();
		
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(ResourceHelper.getLayout("mastery_set_partial_dialog_view"), this, true);
		
		this.completionPercentLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("completion_percent_label"));
		this.detailsLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("details_label"));
		
		this.collectionsButton = (S8AutoResizeButton) findViewById(ResourceHelper.getId("go_to_collection_button"));
		this.collectionsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCollectionButtonClicked();
			}
		});
		
		this.closeButton = (ImageButton) findViewById(ResourceHelper.getId("close_button"));
		this.closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Calls init itself, so it must not be called on an instance built with the one-argument
	 * constructor, which has already inflated the layout.
	 */
	public void initWithQuest(Quest quest)
	{
		this.init();		
		QuestManager qm = QuestManager.instance();		
		int completeTasksCount = 0;
		// Each value in quest.tasks is cast to QuestTask, so any other value type throws
		// ClassCastException here.
		for(Object object : quest.tasks.values())
		{
			QuestTask questTask = (QuestTask) object;
			if(qm.isCompleteTask(questTask))
			{
				completeTasksCount++;
			}
		}		
		// Exactly one complete task picks the first-partial text; any other count, zero included,
		// picks the second. The ratio label for 2 of 3 complete tasks reads "2 / 3".
		if(completeTasksCount == 1)
		{
			this.detailsLabel.setText(ResourceHelper.getString("S_MASTERY_SET_FIRST_PARTIAL"));
		}
		else
		{
			this.detailsLabel.setText(ResourceHelper.getString("S_MASTERY_SET_SECOND_PARTIAL"));
		}		
		
		this.completionPercentLabel.setText(completeTasksCount+" / "+quest.tasks.size());
	}
	
	/**
	 * Starts the page change with flip animations and the slide-in sound, then closes this dialog.
	 */
	public void showCollectionButtonClicked(){
		AppBase.jumpToPage("MasterySetActivity", 
				R.anim.flip_show, 
				R.anim.flip_hide, 
				AppBase.menuSlideInSound);
		this.dismiss();
	}
}
