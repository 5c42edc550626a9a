/*
 * Shows one quest task as a tile with an item thumbnail and either a progress count or a check
 * mark. Both the constructor and init inflate the layout and cache the child views.
 * setupWithObject then fills those views from the task's criteria and the shared QuestManager
 * state, so it only works after construction. Tapping the tile's button just plays the tap sound
 * through AppBase.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class MasterySetItemView extends RelativeLayout
{
	protected S8AutoResizeTextView itemInventoryLabel;
	protected S8ImageView itemImage;
	protected View itemInventoryView;
	protected ImageView itemCheckMarkIamgeView;
	protected ImageButton itemButton;
	
	public MasterySetItemView(Context context) {
		super(context);
		this.init();
	}
	
	/**
	 * Inflates with attachToRoot true, so the inflated children become this layout's own and
	 * findViewById can reach them. Each lookup is cast directly, so the layout ids must name
	 * widgets of these classes.
	 */
	protected void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(ResourceHelper.getLayout("mastery_set_item_view"), this, true);

		itemButton 					= (ImageButton)findViewById(ResourceHelper.getId("item_button"));
		itemInventoryView 			= findViewById(ResourceHelper.getId("item_inventory_view"));
		itemInventoryLabel 			= (S8AutoResizeTextView)findViewById(ResourceHelper.getId("item_inventory_label"));
		itemImage          			= (S8ImageView) findViewById(ResourceHelper.getId("item_image"));
		itemCheckMarkIamgeView		= (ImageView)findViewById(ResourceHelper.getId("item_check_mark_image_view"));
		
		itemButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playTapSound();
			}
		});		
	}
	
	/**
	 * Uses only the first criterion whose itemId loads an Item, because the loop breaks after
	 * filling the views. If criteria is empty or no itemId resolves, nothing is written and the
	 * views keep their earlier contents. That matters when MasterySetRowView reuses this view for
	 * another task.
	 */
	public void setupWithObject(QuestTask questTask)
	{
		QuestManager qm = QuestManager.instance();
		
		for(StormHashMap map:questTask.criteria)
		{
			Item item = Item.loadById(map.getInt("itemId"));
			if(item == null)
			{
				continue;
			}
			
			itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
				
			// Progress shows only while the task is incomplete and its quest is not in
			// completedQuests; if either holds, the check mark shows instead. For example,
			// progress 2 with value 5 gives the label "2/5".
			if(!qm.isCompleteTask(questTask) && !qm.completedQuests.contains(questTask.quest()))
			{
				int progress = qm.progressForTask(questTask);				
				itemInventoryLabel.setText(progress + "/" + questTask.value);
				itemCheckMarkIamgeView.setVisibility(View.INVISIBLE);
				itemInventoryView.setVisibility(View.VISIBLE);
			}
			else
			{
				itemCheckMarkIamgeView.setVisibility(View.VISIBLE);
				itemInventoryView.setVisibility(View.INVISIBLE);
			}

			break;
		}			
	}
	
	public void playTapSound()
	{
		AppBase.instance().playTapSound();
	}
}
