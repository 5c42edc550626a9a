/*
 * Dialog announcing that an item reached a mastery rank, with the rank text, item thumbnail,
 * reward and four rank icons. The constructor inflates the layout, binds the views, makes the okay
 * button dismiss, and then calls init to fill them from the two mastery records. The reward row
 * shows gems when favor points are positive and coins otherwise, and experience is always set.
 * Dismissing opens a second dialog for the reward item when the mastery names one. The static icon
 * helpers set how many of four icons are lit.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class ItemMasteryDialogViewBase extends DialogView {
	protected S8AutoResizeTextView itemNameLabel;
	protected S8AutoResizeTextView firstMessageLabel;
	protected S8AutoResizeTextView secondMessageLabel;
	protected S8AutoResizeTextView thirdMessageLabel;

	protected S8ImageView itemImageView;
	protected ImageView level1MasteryImageView;
	protected ImageView level2MasteryImageView;
	protected ImageView level3MasteryImageView;
	protected ImageView level4MasteryImageView;
	
	protected View coinsView;
	protected View gemsView;
	protected View experienceView;
	
	protected S8AutoResizeTextView coinsLabel;
	protected S8AutoResizeTextView gemsLabel;
	protected S8AutoResizeTextView experienceLabel;
	
	/**
	 * Kept so dismiss can look up the reward item; it is stored even when init returns early.
	 */
	protected ItemMastery itemMastery;
	
	
	public ItemMasteryDialogViewBase(Context context, UserItemMastery userItemMastery, ItemMastery itemMastery) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(ResourceHelper.getLayout("item_mastery_dialog_view"), this, true);
		
		this.itemNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("item_name_label"));
		this.firstMessageLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("first_message_label"));
		this.secondMessageLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("second_message_label"));
		this.thirdMessageLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("third_message_label"));
		this.itemImageView = (S8ImageView) findViewById(ResourceHelper.getId("item_image_view"));
		this.level1MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level1_mastery_image_view"));
		this.level2MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level2_mastery_image_view"));
		this.level3MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level3_mastery_image_view"));
		this.level4MasteryImageView = (ImageView) findViewById(ResourceHelper.getId("level4_mastery_image_view"));
		
		this.coinsView = findViewById(R.id.coins_view);
		this.gemsView = findViewById(R.id.gems_view);
		this.experienceView = findViewById(R.id.experience_view);
		
		this.coinsLabel = (S8AutoResizeTextView) findViewById(R.id.coins_label);
		this.gemsLabel = (S8AutoResizeTextView) findViewById(R.id.gems_label);
		this.experienceLabel = (S8AutoResizeTextView) findViewById(R.id.experience_label);
		
		// The button goes through the dismiss override below, so the reward item dialog follows
		// it.
		findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();							
			}
		});						
		
		init(userItemMastery, itemMastery);
	}	

	/**
	 * Builds both icon file names by putting type before "active" or "inactive"; e.g. "large_"
	 * gives leaf_mastery_large_active.png and leaf_mastery_large_inactive.png.
	 */
	public static void updateMasteryRatingIcons(int masteryLevel, ImageView level1ImageView, ImageView level2ImageView, ImageView level3ImageView, ImageView level4ImageView, String type)
	{
		
		String ITEM_MASTERY_MASTERED_ICON = String.format("leaf_mastery_%sactive.png", type);
		String ITEM_MASTERY_NOT_YET_MASTERED_ICON = String.format("leaf_mastery_%sinactive.png", type);
		
		updateMasteryRatingIcons(masteryLevel, level1ImageView, level2ImageView, level3ImageView, level4ImageView, ITEM_MASTERY_MASTERED_ICON, ITEM_MASTERY_NOT_YET_MASTERED_ICON);
	}
	
	/**
	 * Lights the first masteryLevel of the four icons and shows the others as not mastered; e.g.
	 * level 2 lights icons 1 and 2. Levels above 4 light all four, and 0 or less lights none. Each
	 * image is looked up by name through ImageUtil.
	 */
	public static void updateMasteryRatingIcons(int masteryLevel, ImageView level1ImageView, ImageView level2ImageView, ImageView level3ImageView, ImageView level4ImageView, String ITEM_MASTERY_MASTERED_ICON, String ITEM_MASTERY_NOT_YET_MASTERED_ICON)
	{		

		if (masteryLevel > 3) 
		{
			level1ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level2ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level3ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level4ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
		}
		else if (masteryLevel > 2) 
		{
			level1ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level2ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level3ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level4ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
		}
		else if (masteryLevel > 1) 
		{
			level1ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level2ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level3ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level4ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
		}
		else if (masteryLevel > 0) 
		{
			level1ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_MASTERED_ICON));
			level2ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level3ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level4ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
		}
		else
		{
			level1ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level2ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level3ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
			level4ImageView.setImageResource(ImageUtil.getResourceIdByName(ITEM_MASTERY_NOT_YET_MASTERED_ICON));
		}
	}
		
	/**
	 * Returns without touching the views when either record is null or no item has the given id,
	 * so the labels keep their inflated content.
	 */
	void init(UserItemMastery userItemMastery, ItemMastery itemMastery)
	{
		this.itemMastery = itemMastery;
		
		if (null == userItemMastery || null == itemMastery)
		{
			return;
		}

		Item item = Item.loadById(userItemMastery.itemId);
		if (null == item)
		{
			return;
		}
		
		this.firstMessageLabel.setText(getResources().getString(R.string.S_BASE_RANK_OBJ, userItemMastery.masteryLevel, item.name));
		this.secondMessageLabel.setText(getResources().getString(R.string.S_BASE_EARNED));
		// The bonus-coins line appears only for a positive recurring percent; otherwise it is
		// cleared.
		if (itemMastery.rewardRecurringPercent > 0)
		{
	    	this.thirdMessageLabel.setText(getContext().getString(R.string.S_BASE_ITEM_MASTERY_MORE_COINS, itemMastery.rewardRecurringPercent, item.name));
		}
		else
		{
			this.thirdMessageLabel.setText("");
		}
		itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
	
		// Only one of the gems and coins rows is visible; the other is INVISIBLE, so it still
		// takes its space. One point or fewer uses the singular word.
		if (itemMastery.rewardFavorPoints > 0)
		{
			this.coinsView.setVisibility(View.INVISIBLE);
			this.gemsView.setVisibility(View.VISIBLE);
			gemsLabel.setText(getResources().getString(R.string.S_BASE_LABEL_GEMS, itemMastery.rewardFavorPoints, itemMastery.rewardFavorPoints <= 1 ? getContext().getString(R.string.S_FAVOR_POINT) : getContext().getString(R.string.S_FAVOR_POINTS)));
		}
		else
		{
			this.coinsView.setVisibility(View.VISIBLE);
			this.gemsView.setVisibility(View.INVISIBLE);
			coinsLabel.setText(getResources().getString(R.string.S_BASE_LABEL_PLUS_OBJ, StringUtil.stringWithAmount(itemMastery.rewardCash)));
		}
		// Uses the "large_" icon set for this dialog.
		updateMasteryRatingIcons(userItemMastery.masteryLevel, this.level1MasteryImageView, this.level2MasteryImageView, this.level3MasteryImageView, this.level4MasteryImageView, "large_");
		experienceLabel.setText(getResources().getString(R.string.S_BASE_LABEL_XP_UP, itemMastery.rewardExperience));
	}
	
    /**
     * Closes this dialog first, then shows the reward item dialog as an overlay when a reward item
     * id is set; nothing follows if the dialog was built with a null mastery.
     */
    @Override
	public void dismiss() {
    	super.dismiss();
    	
    	if (itemMastery != null && itemMastery.rewardItemId != 0)
    	{
    		ItemMasteryItemDialogView itemMasteryItemDialogView = new ItemMasteryItemDialogView(this.getContext(), itemMastery.rewardItemId);
            ViewUtil.showOverlay(itemMasteryItemDialogView);
    	}
	}
}
