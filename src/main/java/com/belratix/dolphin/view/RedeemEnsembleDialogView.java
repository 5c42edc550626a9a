/*
 * Shows a completion dialog for an ensemble. It displays four item thumbnails, the ensemble name,
 * and either a reward item or currency and experience rewards, then plays a sound. All work
 * happens in init, called from the constructor, and the static view method only wraps that
 * constructor. The OK button just dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class RedeemEnsembleDialogView extends DialogView {

	public static RedeemEnsembleDialogView view(Context context, Ensemble ensemble) {
		RedeemEnsembleDialogView view = new RedeemEnsembleDialogView(context,  ensemble);
		return view;
	}
	
	public RedeemEnsembleDialogView(Context context, Ensemble ensemble) {
		super(context);
		init(ensemble);
	}
	
	protected void init(Ensemble ensemble) {
	    LayoutInflater li = S8LayoutInflater.getInflater(getContext());
	    // attachToRoot is true, so the layout's children become children of this view and the
	    // findViewById calls below search them directly.
	    li.inflate(ResourceHelper.getLayout("redeem_ensemble_dialog_view"), this, true);
		
		ensembleNameLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("ensemble_name"));
		
		rewardCashLabel = (S8AutoResizeTextView)findViewById(R.id.coins_label);
		rewardCashView = findViewById(R.id.coins_view);
		
		rewardFpLabel = (S8AutoResizeTextView)findViewById(R.id.gems_label);
		rewardFpView = findViewById(R.id.gems_view);
		
		rewardXpLabel = (S8AutoResizeTextView)findViewById(R.id.experience_label);
		rewardXpView = findViewById(R.id.experience_view);
		
		ensemble1ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_1_image_view"));
		ensemble2ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_2_image_view"));
		ensemble3ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_3_image_view"));
		ensemble4ImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_4_image_view"));
		
		itemNameLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("item_reward_name"));
		itemImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_reward_image"));

		okButton = (ImageButton)findViewById(ResourceHelper.getId("ok_button"));
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The list lets the loop address the four slots by index. The loop reads ensemble.items at
		// indices 0 to 3, so the ensemble must hold at least four items.
		ArrayList<S8ImageView> ensembleImageViews = new ArrayList<S8ImageView>();
		ensembleImageViews.add(ensemble1ImageView);
		ensembleImageViews.add(ensemble2ImageView);
		ensembleImageViews.add(ensemble3ImageView);
		ensembleImageViews.add(ensemble4ImageView);
		
		for (int i = 0; i < 4; i++) {
			// Each entry is converted through toString before parsing, so it may be a boxed number
			// or a numeric string. Each id must resolve to an item because its imagePath is read
			// without a check.
			int itemId = Integer.parseInt(ensemble.items.get(i).toString());
			Item item = Item.loadById(itemId);
			
			
			ensembleImageViews.get(i).setUsePrivateDrawable(true);
			ensembleImageViews.get(i).setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			
		}
		
		ensembleNameLabel.setText(ensemble.name);
		
		// A reward item takes priority. When rewardItemId is positive, all three currency views
		// are hidden and only the item image and name are shown.
		if (ensemble.rewardItemId > 0) {
			rewardCashView.setVisibility(View.INVISIBLE);
			rewardFpView.setVisibility(View.INVISIBLE);
			rewardXpView.setVisibility(View.INVISIBLE);
			
			Item item = Item.loadById(ensemble.rewardItemId);
			
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
			itemNameLabel.setText(item.name);
			
		} else {
			itemImageView.setVisibility(View.INVISIBLE);
			itemNameLabel.setVisibility(View.INVISIBLE);
			
			// Favor points and cash are mutually exclusive: positive rewardFp hides cash even if
			// rewardCash is positive. Experience is decided independently. For example, rewardFp
			// 0, rewardCash 50 and rewardExperience 10 shows "+50" and "+10" with the favor-point
			// view hidden.
			if (ensemble.rewardFp > 0) {
				rewardFpLabel.setText("+" + ensemble.rewardFp);
				rewardCashView.setVisibility(View.INVISIBLE);
			} else {
				rewardFpView.setVisibility(View.INVISIBLE);

				if (ensemble.rewardCash > 0) {
					rewardCashLabel.setText("+" + ensemble.rewardCash);
				} else {
					rewardCashView.setVisibility(View.INVISIBLE);
				}
			}
			
			if (ensemble.rewardExperience > 0) {
			    rewardXpLabel.setText("+" + ensemble.rewardExperience);
			} else {
				rewardXpView.setVisibility(View.INVISIBLE);
			}
		}
		  
		//play the congratulation sound here
		SoundEffect.play("level_up");
	}
	
	/**
	 * These public fields are declared after the methods but are assigned in init, before anything
	 * reads them.
	 */
	public S8AutoResizeTextView ensembleNameLabel;
	public S8AutoResizeTextView rewardCashLabel;
	public View rewardCashView;
	
	public S8AutoResizeTextView rewardFpLabel;
	public View rewardFpView;
	
	public S8AutoResizeTextView rewardXpLabel;
	public View rewardXpView;
	
	public S8ImageView ensemble1ImageView;
	public S8ImageView ensemble2ImageView;
	public S8ImageView ensemble3ImageView;
	public S8ImageView ensemble4ImageView;
	
	public S8AutoResizeTextView itemNameLabel;
	public S8ImageView itemImageView;

	
	public ImageButton okButton;
}
