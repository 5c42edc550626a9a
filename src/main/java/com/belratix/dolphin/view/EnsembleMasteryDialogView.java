/*
 * Shows a dialog announcing a rank just gained on an ensemble's mastery track. The constructor and
 * the static view factory both run init, which inflates the layout, binds the child views and
 * makes the OK button call dismiss. It then fills the dialog from the Ensemble loaded by the
 * mastery's ensembleId: its name, the rank text, one kind of reward, four part thumbnails and a
 * rank badge, and it plays a sound. The mastery is kept in a field so that dismiss can open an
 * item dialog for an item reward after this dialog closes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class EnsembleMasteryDialogView extends DialogView {
    public S8AutoResizeTextView  itemNameLabel;
    public S8ImageView           ensembleImageView;
    public ImageView             rankImageView;
    public S8ImageView           item1ImageView;
    public S8ImageView           item2ImageView;
    public S8ImageView           item3ImageView;
    public S8ImageView           item4ImageView;
    public ImageButton           okButton;

    public S8AutoResizeTextView     firstMessageLabel;
    public S8AutoResizeTextView     secondMessageLabel;
    public S8AutoResizeTextView     thirdMessageLabel;
    public View coinsView;
    public S8AutoResizeTextView     coinsLabel;
    public ImageView                coinsImageView;
    public View gemsView;
    public S8AutoResizeTextView     gemsLabel;
    public ImageView                gemsImageView;
    public View experienceView;
    public S8AutoResizeTextView     experienceLabel;
    public ImageView                experienceImageView;
    
    public S8AutoResizeTextView rewardItemLabel;
    public S8ImageView          itemImageView;
    public ImageView            level1MasteryImageView;
    public ImageView            level2MasteryImageView;
    public ImageView            level3MasteryImageView;
    public ImageView            level4MasteryImageView;
    
    /**
     * Set in init and read by dismiss, which needs rewardItemId after init has returned.
     */
    public EnsembleMastery ensembleMastery;

    public EnsembleMasteryDialogView(Context context, EnsembleMastery ensembleMastery) {
        super(context);
        init(ensembleMastery);
    }
    
    public static EnsembleMasteryDialogView view(Context context, EnsembleMastery ensembleMastery) {
        return new EnsembleMasteryDialogView(context, ensembleMastery);
    }
    
    protected void init(EnsembleMastery ensembleMastery) {
        LayoutInflater li = S8LayoutInflater.getInflater(getContext());
        // Attaching to this view (the true argument) must happen before the lookups below, since
        // findViewById searches this view's children.
        li.inflate(ResourceHelper.getLayout("ensemble_mastery_dialog_view"), this, true);
        
        // Some ids are resolved by name through ResourceHelper and others through R.id.
        // findViewById gives null for an id the layout lacks, and the cast passes that null
        // through, so only the labels checked for null further down may be absent.
        itemNameLabel          = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("item_name_label"));
        itemImageView          = (S8ImageView)findViewById(ResourceHelper.getId("tem_image_view"));
        firstMessageLabel      = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("first_message_label"));
        secondMessageLabel     = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("second_message_label"));
        thirdMessageLabel      = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("third_message_label"));
        coinsView              = findViewById(R.id.coins_view);
        coinsLabel             = (S8AutoResizeTextView)findViewById(R.id.coins_label);
        gemsView               = findViewById(R.id.gems_view);
        gemsLabel              = (S8AutoResizeTextView)findViewById(R.id.gems_label);
        experienceView         = findViewById(R.id.experience_view);
        experienceLabel        = (S8AutoResizeTextView)findViewById(R.id.experience_label);
        ensembleImageView      = (S8ImageView)findViewById(ResourceHelper.getId("ensemble_image_view"));
        rankImageView          = (ImageView)findViewById(ResourceHelper.getId("rank_image_view"));
        item1ImageView         = (S8ImageView)findViewById(ResourceHelper.getId("item_1_image_view"));
        item2ImageView         = (S8ImageView)findViewById(ResourceHelper.getId("item_2_image_view"));
        item3ImageView         = (S8ImageView)findViewById(ResourceHelper.getId("item_3_image_view"));
        item4ImageView         = (S8ImageView)findViewById(ResourceHelper.getId("item_4_image_view"));
        okButton               = (ImageButton)findViewById(ResourceHelper.getId("ok_button"));
        
        // Routing the button through the overridden dismiss lets an item reward open its follow-up
        // dialog.
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // Stored before the ensemble lookup, so dismiss still has it when the ensemble fails to
        // load.
        this.ensembleMastery = ensembleMastery;
        
        Ensemble ensemble = Ensemble.loadById(ensembleMastery.ensembleId);
        // If the ensemble does not load, no text, images or sound are set, and the views keep
        // their layout defaults.
        if (ensemble != null) {
            int masteryLevel = ensembleMastery.masteryLevel;
            
            itemNameLabel.setText(ensemble.name);
            // Mastery levels are zero-based but shown one-based. For example, masteryLevel 1 with
            // a top mastery level of 3 passes 2 and 4 into the rank string.
            firstMessageLabel.setText(getResources().getString(R.string.S_BASE_RANK_INT, masteryLevel+1, ensemble.getMasteryAtMaxLevel().masteryLevel + 1));
            if (secondMessageLabel != null) {
                secondMessageLabel.setText("You've Earned");
            }
            if (thirdMessageLabel != null) {
                thirdMessageLabel.setVisibility(View.INVISIBLE);
            }
            // Every reward view is hidden first, so the branch below decides alone which ones
            // appear.
            coinsView.setVisibility(View.INVISIBLE);
            gemsView.setVisibility(View.INVISIBLE);
            experienceView.setVisibility(View.INVISIBLE);
            itemImageView.setVisibility(View.INVISIBLE);
            if (rewardItemLabel != null) {
                rewardItemLabel.setVisibility(View.INVISIBLE);
            }
            // An item reward takes precedence, and its branch shows no currency or experience. If
            // the item fails to load, no reward is shown at all.
            if (ensembleMastery.rewardItemId > 0) {
                Item reward = Item.loadById(ensembleMastery.rewardItemId);
                if (reward != null) {
                    itemImageView.setUsePrivateDrawable(true);
                    itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(reward.imagePath));
                    itemImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Gems win over coins, and coins are shown whenever rewardFP is not positive, even
                // with no cash. Inside this branch rewardFP is at least 1, so the singular word is
                // used only at exactly 1.
                if (ensembleMastery.rewardFP > 0) {
                    gemsView.setVisibility(View.VISIBLE);
                    gemsLabel.setText(getResources().getString(R.string.S_BASE_LABEL_GEMS, ensembleMastery.rewardFP, (ensembleMastery.rewardFP <= 1 ?getResources().getString(R.string.S_FAVOR_POINT) :getResources().getString(R.string.S_FAVOR_POINTS))));
                } else {
                    coinsView.setVisibility(View.VISIBLE);
                    coinsLabel.setText(String.format(getResources().getString(R.string.S_BASE_LABEL_PLUS_OBJ),StringUtil.stringWithAmount(ensembleMastery.rewardCash)));
                }
                experienceView.setVisibility(View.VISIBLE);
                experienceLabel.setText(getResources().getString(R.string.S_BASE_LABEL_XP_UP, StringUtil.stringWithAmount(ensembleMastery.rewardExperience)));
            }
            
            // Exactly the first four entries of ensemble.items are read. The ids are stored as
            // objects and parsed from their string form.
            S8ImageView[] itemImageViews = new S8ImageView[]{item1ImageView, item2ImageView, item3ImageView, item4ImageView};
            for (int i = 0; i < 4; i++) {
                int itemId = Integer.parseInt(ensemble.items.get(i).toString());
                Item item = Item.loadById(itemId);
                itemImageViews[i].setUsePrivateDrawable(true);
                itemImageViews[i].setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
            }
            // The badge name uses the one-based rank, so masteryLevel 2 loads
            // collection_mastery_rank_3.png.
            rankImageView.setImageResource(ImageUtil.getResourceIdByName(String.format("collection_mastery_rank_%d.png", masteryLevel+1)));
            SoundEffect.play("level_up");
        }
    }
    @Override
    public void dismiss(){
        // The base dialog closes first. A nonzero reward item id then opens an
        // ItemMasteryItemDialogView for that item as a new overlay.
        super.dismiss();
        if (ensembleMastery.rewardItemId != 0) {
            ItemMasteryItemDialogView itemMasteryItemDialogView = new ItemMasteryItemDialogView(getContext(), ensembleMastery.rewardItemId);
            ViewUtil.showOverlay(itemMasteryItemDialogView);
        }
    }
}
