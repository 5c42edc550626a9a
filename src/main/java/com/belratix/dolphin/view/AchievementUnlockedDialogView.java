/*
 * Builds the dialog shown when an achievement reaches a rank: the detail sentence, the achievement
 * icon, the rank badge, and either up to two reward slots or one centred item reward. All the work
 * happens at construction. init stores the achievement and rank, inflates the layout into this
 * DialogView, wires the okay button to dismiss, fills the views through configureView and plays
 * the level-up sound. As a result the sound plays when the object is built, not when it is shown.
 * viewWithAchievement is a factory around the constructor.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.AchievementRank;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AchievementUnlockedDialogView extends DialogView {
    protected S8AutoResizeTextView achievementDetailLabel = null;
    protected S8ImageView achievementImageView = null;
    protected S8ImageView badgeImageView = null;
    protected View okayButton = null;
    protected View rewardViewLeft = null;
    protected View rewardViewRight = null;
    protected View rewardViewCenter = null;
    protected Achievement achievement = null;
    /**
     * The rank this dialog announces; configureView looks up its threshold and rewards and names
     * the badge image from it, e.g. 3 gives rank_3.png.
     */
    protected int rank;

    public AchievementUnlockedDialogView(Context context, Achievement achievement, int rank) {
        super(context);
        init(achievement, rank);
    }

    protected void init(Achievement achievement, int rank) {
        this.achievement = achievement;
        this.rank = rank;
        
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(ResourceHelper.getLayout("achievement_unlocked_dialog_view"), this, true);
        
        achievementDetailLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("achievement_detail_label"));
        achievementImageView = (S8ImageView)findViewById(ResourceHelper.getId("achievement_image_view"));
        badgeImageView = (S8ImageView)findViewById(ResourceHelper.getId("badge_image_view"));
        okayButton = findViewById(R.id.okay_button);
        rewardViewLeft = findViewById(ResourceHelper.getId("reward_view_left"));
        rewardViewRight = findViewById(ResourceHelper.getId("reward_view_right"));
        rewardViewCenter = findViewById(ResourceHelper.getId("reward_view_center"));

        okayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AchievementUnlockedDialogView.this.dismiss();
            }
        });

        // Must run after the findViewById lookups above, because configureView writes to every
        // cached view and reward slot.
        configureView();
        
        SoundEffect.play("level_up");        
    }

    /**
     * Fills one reward slot by making the container visible and setting its reward_image and
     * reward_label children. These children are looked up inside the given container, not across
     * the whole dialog.
     */
    public void setupRewardViewWithImage(View view, int imageResource, String text) {
        view.setVisibility(View.VISIBLE);
        S8ImageView imageView = (S8ImageView)view.findViewById(ResourceHelper.getId("reward_image"));
        imageView.setImageResource(imageResource);
        S8AutoResizeTextView label = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("reward_label"));
        label.setText(text);
    }

    /**
     * Same as setupRewardViewWithImage, except the image is loaded from a URL and the text is
     * skipped when the container has no reward_label child.
     */
    public void setupRewardViewWithImageUrl(View view, String url, String text) {
        view.setVisibility(View.VISIBLE);
        S8ImageView imageView = (S8ImageView)view.findViewById(ResourceHelper.getId("reward_image"));
        imageView.setImageUrl(url);
        S8AutoResizeTextView label = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("reward_label"));
        if(label != null) label.setText(text);
    }

    public static AchievementUnlockedDialogView viewWithAchievement(Context context, Achievement achievement, int rank) {
        return new AchievementUnlockedDialogView(context, achievement, rank);
    }
    
    private void configureView() {
        // Rewards and threshold come from the rank entry for this.rank, while the rank name is
        // indexed by that entry's own rank field minus one.
        AchievementRank curRank = achievement.achievementRank(this.rank);

        // unlockText receives the rank's threshold as a formatted amount. The unlocked string is
        // then filled, in order, with the rank name, the achievement name, the achievement word
        // and that text.
        String detailText = String.format(achievement.unlockText, StringUtil.stringWithAmount(curRank.threshold));
        achievementDetailLabel.setText(getContext().getResources().getString(ResourceHelper.getString("S_BASE_ACHIEVEMENT_UNLOCKED_BY_X"),
                                                                             GameContext.instance().appConstants.achievementRankNames.get(curRank.rank - 1),
                                                                             achievement.name,
                                                                             getContext().getResources().getString(ResourceHelper.getString("S_ACHIEVEMENT")),
                                                                             detailText));

        String achievementImageName = String.format("icon_%d.png", achievement.type());
        achievementImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(achievementImageName));
        
        String badgeImageName = String.format("rank_%d.png", this.rank);
        badgeImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(badgeImageName));
        
        // All three slots start hidden, so only the slots chosen below appear.
        rewardViewLeft.setVisibility(View.INVISIBLE);
        rewardViewCenter.setVisibility(View.INVISIBLE);
        rewardViewRight.setVisibility(View.INVISIBLE);
        
        // An item reward takes precedence: when rewardItemId is positive only the centre slot can
        // show, and gems, cash or experience on the same rank are not displayed. If the item
        // cannot be loaded, no reward appears at all.
        if(curRank.rewardItemId > 0) {
            Item item = Item.loadById(curRank.rewardItemId);
            if(item != null) {
                setupRewardViewWithImageUrl(rewardViewCenter, ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath), item.name);
                rewardViewCenter.setVisibility(View.VISIBLE);
            }
        } else {
            // The left slot shows gems when there are any and cash otherwise, never both, while
            // the right slot shows experience independently. For example, favor points 0, cash 500
            // and experience 20 show coins 500 on the left and experience 20 on the right.
            if(curRank.rewardFavorPoints > 0) {
                setupRewardViewWithImage(rewardViewLeft, R.drawable.gem_small, StringUtil.stringWithAmount(curRank.rewardFavorPoints));
                rewardViewLeft.setVisibility(View.VISIBLE);
            } else if(curRank.rewardCash > 0) {
                setupRewardViewWithImage(rewardViewLeft, R.drawable.coins_small, StringUtil.stringWithAmount(curRank.rewardCash));
                rewardViewLeft.setVisibility(View.VISIBLE);
            }

            if(curRank.rewardExperience > 0) {
                setupRewardViewWithImage(rewardViewRight, R.drawable.exp_small, StringUtil.stringWithAmount(curRank.rewardExperience));
                rewardViewRight.setVisibility(View.VISIBLE);
            }
        }
    }
}
