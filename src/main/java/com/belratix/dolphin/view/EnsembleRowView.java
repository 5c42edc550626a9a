/*
 * Shows one ensemble, a set of stored items that can be traded in together for a reward, as a list
 * row. setup stores the ensemble and calls refresh, which fills the name, the reward preview, up
 * to four part slots and the mastery bar. Each method that reads the ensemble needs setup to have
 * run first. The redeem button calls redeemEnsemble, which checks and spends the parts held in
 * GameContext.storedItems, logs a change event, credits the rewards and adds mastery. It then
 * redraws this row and the host activity and opens the result dialogs. hideRedeemButton and
 * hideEnsembleMastery let the host hide parts of the row.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.UserEnsembleMastery;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.HashMap;

public class EnsembleRowView extends RelativeLayout {
	protected EnsembleItemView item1View;
	protected EnsembleItemView item2View;
	protected EnsembleItemView item3View;
	protected EnsembleItemView item4View;
	protected S8ImageView itemImageView;
	
	protected View masteryView;
	protected View masteryBarBackgr;
	protected View masteryBarForegr;
	protected ImageView level1MasteryImageView;
	protected ImageView level2MasteryImageView;
	protected ImageView level3MasteryImageView;
	protected ImageView level4MasteryImageView;
	
	protected S8AutoResizeTextView masteryLevelLabel; 
	protected S8AutoResizeTextView currencyLabel;
	protected ImageView currencyImageView;
	protected S8AutoResizeTextView experienceLabel;
	protected ImageView experienceImageView;	
	
	/**
	 * Null until setup is called.
	 */
	protected Ensemble ensemble;
	protected S8ImageButton redeemButton;
	protected S8AutoResizeTextView ensembleNameLabel;
	
	public EnsembleRowView(Context context) {
		super(context);
		initView();
	}
	
	protected void initView(){
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// Attaches the layout to this row so the lookups below find its children.
		inflater.inflate(ResourceHelper.getLayout("ensemble_row_view"), this, true);		
		item1View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_1"));
		item2View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_2"));
		item3View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_3"));
		item4View = (EnsembleItemView)findViewById(ResourceHelper.getId("item_view_4"));
		
		masteryView = findViewById(R.id.mastery_view);
		masteryBarBackgr = findViewById(R.id.mastery_bar_backgr);
		masteryBarForegr = findViewById(R.id.mastery_bar_foregr);
		masteryLevelLabel = (S8AutoResizeTextView) findViewById(R.id.mastery_level_label);
		
		currencyLabel = (S8AutoResizeTextView) findViewById(R.id.currency_label);
		currencyImageView = (ImageView) findViewById(ResourceHelper.getId("currency_image_view"));
		experienceLabel = (S8AutoResizeTextView) findViewById(R.id.experience_label);
		experienceImageView = (ImageView) findViewById(R.id.experience_image_view);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
				
		redeemButton = (S8ImageButton)findViewById(ResourceHelper.getId("dialog_button_redeem"));
		redeemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				redeemEnsemble();
			}
		});
		
		ensembleNameLabel = (S8AutoResizeTextView) findViewById(R.id.ensemble_name_label);		
	}	
	
	public void setup(Ensemble ensemble) {
		this.ensemble = ensemble;
		refresh();
	}	
	
	/**
	 * Runs in two passes. Every part is checked before any is taken, so a failed check leaves the
	 * stored items unchanged. Stored items are keyed by the item id as a string, and quantities is
	 * indexed in parallel with items.
	 */
	public void redeemEnsemble() {
		boolean canRedeem = true;
		int i;		
		HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
		for (i = 0; i < ensemble.items.size(); i++) {
			int itemId = Integer.parseInt(ensemble.items.get(i).toString());
			UserItem ui = storedItems.get(Integer.toString(itemId));
			// A missing entry or too low a count fails the check. For example, needing 3 while
			// holding 2 fails.
			if (ui == null || ui.count < ((Integer)ensemble.quantities.get(i)).intValue()) {
				canRedeem = false;
				break;
			}
		}
		if (canRedeem) {
			for (i = 0; i < ensemble.items.size(); i++) {
				int itemId = Integer.parseInt(ensemble.items.get(i).toString());
				UserItem ui = GameContext.instance().storedItems().get(Integer.toString(itemId));
				// An entry whose count matches the need exactly is removed instead of being left
				// at zero. A count of 3 with a need of 3 is removed, while a count of 5 becomes 2.
				if (ui.count == ((Integer)ensemble.quantities.get(i)).intValue()) {
					GameContext.instance().storedItems().remove(Integer.toString(itemId));
				} else {
					ui.count -= ((Integer)ensemble.quantities.get(i)).intValue();
				}
			}
			
			// Records the redemption, with the current game time and the ensemble id, as a change
			// event.
			ChangeEvent.RedeemEnsemble rec = new ChangeEvent.RedeemEnsemble();
			rec.time = GameContext.instance().now();
			rec.ensembleId = ensemble.id;
			GameContext.instance().addChangeEvent(rec);
			
			UserInfo userInfo = GameContext.instance().userInfo;
			// Every reward field is credited whatever its value. Experience goes through
			// setExperience rather than a direct field write.
			userInfo.cash += ensemble.rewardCash;
			userInfo.favorAmount += ensemble.rewardFp;
			userInfo.setExperience(userInfo.experience + ensemble.rewardExperience);
			BoardManager.instance().storeItem(ensemble.rewardItemId);
			
			// Mastery is added before refresh so the bar redraws with the new progress. Any
			// mastery dialog is shown before the redeem dialog.
			earnMasteryReward();
			refresh();
			// The page the row is on (the storage page) shows the parts taken and the reward stored.
			if (getContext() instanceof S8Activity) {
				((S8Activity) getContext()).refresh();
			}
			
			SoundEffect.play("redeem_treasure");			
			RedeemEnsembleDialogView view = RedeemEnsembleDialogView.view(getContext(), ensemble);		
			ViewUtil.showOverlay(view);			
		} else {
			// The failure message names the ensemble and uses the failure header image.
			StormHashMap dict = new StormHashMap();
			dict.put("headerImage", "header_failure.png");
			dict.put("description", "You have not completed " + ensemble.name + "!");
			MessageDialogView view = MessageDialogView.getView(getContext(), dict);
			ViewUtil.showOverlay(view);
		}
	}
	
	/**
	 * Adds one point of mastery for this ensemble. A non-null result is the mastery level just
	 * reached, and it is announced in an EnsembleMasteryDialogView.
	 */
	public void earnMasteryReward() {
		EnsembleMastery masteryEarned = GameContext.instance().userInfo.gainMasteryForEnsemble(ensemble, 1);
		if (masteryEarned != null) {
			ViewUtil.showOverlay(EnsembleMasteryDialogView.view(getContext(), masteryEarned));
		}
	}
	
	public void refresh() {
		ensembleNameLabel.setText(ensemble.name);
		// An item reward hides the currency and experience previews. Otherwise gems are preferred
		// over cash, and experience is shown on its own whenever it is positive.
		if (ensemble.rewardItemId > 0) {
			itemImageView.setVisibility(View.VISIBLE);
			currencyLabel.setVisibility(View.INVISIBLE);
			currencyImageView.setVisibility(View.INVISIBLE);
			experienceLabel.setVisibility(View.INVISIBLE);
			experienceImageView.setVisibility(View.INVISIBLE);
			// Uses the loaded item's imagePath directly, with no check that the item loaded.
			itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(Item.loadById(ensemble.rewardItemId).imagePath));
		} else {
			itemImageView.setVisibility(View.INVISIBLE);
			if (ensemble.rewardFp > 0) {
				currencyLabel.setVisibility(View.VISIBLE);
				currencyImageView.setVisibility(View.VISIBLE);
				currencyLabel.setText(Integer.toString(ensemble.rewardFp));
				currencyImageView.setImageResource(ImageUtil.getResourceIdByName("gem_small.png"));
			} else if (ensemble.rewardCash > 0) {
				currencyLabel.setVisibility(View.VISIBLE);
				currencyImageView.setVisibility(View.VISIBLE);
				currencyLabel.setText(Long.toString(ensemble.rewardCash));
				currencyImageView.setImageResource(ImageUtil.getResourceIdByName("coins_small.png"));
			} else {
				currencyLabel.setVisibility(View.INVISIBLE);
				currencyImageView.setVisibility(View.INVISIBLE);
			}
			if (ensemble.rewardExperience > 0) {
				experienceLabel.setVisibility(View.VISIBLE);
				experienceImageView.setVisibility(View.VISIBLE);
				experienceLabel.setText(Integer.toString(ensemble.rewardExperience));
				experienceImageView.setImageResource(ImageUtil.getResourceIdByName("exp_small.png"));
			} else {
				experienceLabel.setVisibility(View.INVISIBLE);
				experienceImageView.setVisibility(View.INVISIBLE);
			}			
		}
		
		ArrayList<EnsembleItemView> ensembleItemViews = new ArrayList<EnsembleItemView>();
		ensembleItemViews.add(item1View);
		ensembleItemViews.add(item2View);
		ensembleItemViews.add(item3View);
		ensembleItemViews.add(item4View);
		
		int ensembleSize = ensemble.items.size();
		ArrayList<Object> items = ensemble.items;
		
		int ensembleItemViewsSize = ensembleItemViews.size();
		// A slot past the ensemble's item count is hidden. An ensemble with 3 items hides slot 4,
		// and one with more than four shows only the first four.
		for (int i = 0; i < ensembleItemViewsSize; i++) {
			EnsembleItemView ensembleItemView = ensembleItemViews.get(i);			
			if (i < ensembleSize) {
				ensembleItemView.setVisibility(View.VISIBLE);
				int itemId = Integer.parseInt(items.get(i).toString());
				ensembleItemView.setup(Item.loadById(itemId));
			} else {
				ensembleItemView.setVisibility(View.INVISIBLE);
			}
		}
		
		refreshMasteryView();
	}
	
	/**
	 * Hides the mastery view for an ensemble without masteries. Otherwise the bar starts at 10%. A
	 * level above the top mastery level fills it, and at any other level progress over the
	 * threshold adds up to 90% more. The label shows the raw zero-based level, or 0 with no user
	 * mastery.
	 */
	public void refreshMasteryView() {
		String ensembleIdString = Integer.toString(ensemble.id);
        
        if (ensemble.masteries != null && ensemble.masteries.size() > 0) {
            this.masteryView.setVisibility(View.VISIBLE);
            
            // Also the value used when the user has no mastery record or the level has no mastery
            // entry.
            float progress = 0.1f;
            
            UserEnsembleMastery userEnsembleMastery = null;
            if (GameContext.instance().userEnsembleMastery != null) {
                userEnsembleMastery = GameContext.instance().userEnsembleMastery.get(ensembleIdString);   
            }
            
            if (userEnsembleMastery != null) {
                int masteryLevel = userEnsembleMastery.masteryLevel;
                if (masteryLevel > ensemble.getMasteryAtMaxLevel().masteryLevel) {
                    progress = 1f;
                } else {
                    EnsembleMastery ensembleMastery = ensemble.getMasteryAtLevel(masteryLevel);
                    if (ensembleMastery != null) {
                        // first 10% is the base, the remaining 90% follows progress toward the threshold
                        progress = (float)(progress + Math.min(((float)(userEnsembleMastery.masteryProgress)) / Math.max(ensembleMastery.masteryThreshold, 1), 1.0f) * 9.0 / 10.0);
                    }                
                }
            }
            
            LayoutParams foregrLayoutParams = (LayoutParams) this.masteryBarForegr.getLayoutParams();
            LayoutParams backgrLayoutParams = (LayoutParams) this.masteryBarBackgr.getLayoutParams();
            // The foreground width is that fraction of the background's layout width. A 200-pixel
            // background at 0.325 gives 65 after truncation.
            foregrLayoutParams.width = (int)((float)(backgrLayoutParams.width) * progress);
            this.masteryBarForegr.setLayoutParams(foregrLayoutParams);
            
            if (userEnsembleMastery == null) {
                this.masteryLevelLabel.setText(Integer.toString(0)); 
            } else {
                this.masteryLevelLabel.setText(Integer.toString(userEnsembleMastery.masteryLevel));
            }
        } else {
            this.masteryView.setVisibility(View.INVISIBLE);
        }
	}
	
	public void playTapSound() {
		 AppBase.instance().playTapSound();
	 }
	
	public void hideRedeemButton(boolean hide) {
		// Hiding applies to the button and to every reward preview view. Showing brings back only
		// the reward preview views that refresh() chose for this ensemble.
		int visibility = hide ? View.INVISIBLE : View.VISIBLE;
		// These tests repeat the ones in refresh, so showing the row again restores the same
		// preview. The mastery view is left as it is.
		boolean itemReward = ensemble.rewardItemId > 0;
		int itemVisibility = (hide || !itemReward) ? View.INVISIBLE : View.VISIBLE;
		int currencyVisibility = (hide || itemReward || (ensemble.rewardFp <= 0 && ensemble.rewardCash <= 0)) ? View.INVISIBLE : View.VISIBLE;
		int experienceVisibility = (hide || itemReward || ensemble.rewardExperience <= 0) ? View.INVISIBLE : View.VISIBLE;
		redeemButton.setVisibility(visibility);
		currencyLabel.setVisibility(currencyVisibility);
		currencyImageView.setVisibility(currencyVisibility);
		experienceLabel.setVisibility(experienceVisibility);
		experienceImageView.setVisibility(experienceVisibility);
		itemImageView.setVisibility(itemVisibility);
	}
	
	public void hideEnsembleMastery(boolean hide) {
		// Showing makes the mastery view visible even for an ensemble that refreshMasteryView hid
		// for having no masteries.
		masteryView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
	}
}
