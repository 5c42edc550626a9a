/*
 * Shows the dialog for a finished quest: init inflates the layout and caches its views,
 * setupWithQuest fills them from a Quest, and the accept button closes the dialog through
 * accepted() and dismissed(). setupWithQuest chooses the header, message, chain progress, a single
 * currency reward, experience and an optional item panel, then plays a sound. The rewardItemId
 * field links setup to dismissal: dismissed() reads the value setupWithQuest stored and may open
 * GameActivity so the player can place a rewarded animal. With the one-argument constructor,
 * setupWithQuest must be called before the dialog is shown, or rewardItemId stays 0 and no
 * placement happens.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.QuestHelper;

public class QuestCompleteDialogView extends DialogView {

    private S8AutoResizeButton acceptButton;
    private S8ImageView hostImage;
    private S8AutoResizeTextView questDialogLabel;
    private S8AutoResizeTextView questHeaderLabel;

    private ImageView questProgressImageView;
    private AbsoluteLayout questProgressBarView;
    private RelativeLayout questBubblesView;
    /**
     * May be null when the inflated layout has no view with this id; setupWithQuest then uses
     * questProgressBarView and QuestHelper instead.
     */
    private IncrementalProgressBar progressBarView;

    private RelativeLayout questNormalRewardView;
    private RelativeLayout questItemRewardView;
    private RelativeLayout questPrizeViewContainer;
    private ImageView questNormalCashImageView;
    private ImageView questItemRewardCashImageView;
    private S8AutoResizeTextView questNormalCashLabel;
    private S8AutoResizeTextView questItemRewardCashLabel;
    private ImageView questNormalXPImageView;
    private ImageView questItemRewardXPImageView;
    private S8AutoResizeTextView questNormalXPLabel;
    private S8AutoResizeTextView questItemRewardXPLabel;

    private S8ImageView questItemRewardImageView;
    private S8ImageView questItemUnlockedImageView;
    /**
     * Starts at 0; dismissed() offers placement only when this is nonzero.
     */
    private int rewardItemId;
    static public String onCollectPageName = null;


    /**
     * Leaves the views with their layout defaults until setupWithQuest is called.
     */
    public QuestCompleteDialogView(Context context)
    {
        super(context);
        init(context);
    }

    public QuestCompleteDialogView(Context context, Quest quest)
    {
        super(context);
        init(context);

        this.setupWithQuest(quest);
    }

    /**
     * Views are found by resource name through ResourceHelper, and findViewById returns null for a
     * name the layout lacks, which is why progressBarView and questItemUnlockedImageView are
     * checked for null later. A view of a different class than the cast expects fails with
     * ClassCastException.
     */
    protected void init(Context context)
    {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // attachToRoot is true, so the layout's views become children of this dialog and the
        // findViewById calls below can find them.
        inflater.inflate(ResourceHelper.getLayout("quest_complete_dialog_view"), this, true);

        questHeaderLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_header_label"));
        questDialogLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("quest_dialog_label"));

        questNormalCashLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("quest_normal_cash_label") );
        questNormalXPLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("quest_normal_xp_label") );

        questItemRewardCashLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("quest_item_reward_cash_label") );
        questItemRewardXPLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("quest_item_reward_xp_label") );

        questPrizeViewContainer = (RelativeLayout) findViewById(ResourceHelper.getId("quest_prize_view_container"));
        questNormalRewardView = (RelativeLayout) findViewById(ResourceHelper.getId("quest_normal_reward_view"));
        questItemRewardView = (RelativeLayout) findViewById(ResourceHelper.getId("quests_item_reward_view"));

        hostImage = (S8ImageView)findViewById(ResourceHelper.getId("host_image"));

        this.questItemRewardImageView = (S8ImageView) findViewById(ResourceHelper.getId("quest_item_reward_image_view") );
        this.questItemUnlockedImageView = (S8ImageView) findViewById(ResourceHelper.getId("quest_item_unlocked_image_view") );

        questNormalCashImageView = (ImageView) findViewById(ResourceHelper.getId("quest_normal_cash_image_view") );
        questItemRewardCashImageView = (ImageView) findViewById(ResourceHelper.getId("quest_item_reward_cash_image_view") );

        questNormalXPImageView = (ImageView) findViewById(ResourceHelper.getId("quest_normal_xp_image_view") );
        questItemRewardXPImageView = (ImageView) findViewById(ResourceHelper.getId("quest_item_reward_xp_image_view") );

        questProgressBarView = (AbsoluteLayout) findViewById(ResourceHelper.getId("quest_progress_bar_view") );
        questProgressImageView = (ImageView) findViewById( ResourceHelper.getId( "quest_progress_image_view") );
        questBubblesView = (RelativeLayout) findViewById( ResourceHelper.getId( "dynamic_bubbles") );

        acceptButton = (S8AutoResizeButton) findViewById( ResourceHelper.getId( "accept_button" ));
        // A click goes through accepted() rather than straight to dismissed(), so an override of
        // accepted() also changes what the button does.
        acceptButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v)
            {
                accepted();
            }
        });

        progressBarView = (IncrementalProgressBar) findViewById( ResourceHelper.getId( "progress_bar_view" ));
    }

    public void setupWithQuest(Quest quest)
    {
        // A missing or whitespace-only reward title falls back to the quest title, so a value of "
        // " shows quest.title.
        String heading = quest.rewardView.getString("title");
        if (heading == null || heading.trim().length() == 0) {
            heading = quest.title;
        }
        questHeaderLabel.setText(heading);

        if (quest.isChain())
        {
            if (progressBarView !=  null) {
                progressBarView.setVisibility(View.VISIBLE);
                // The bar gets chainPart() + 1, so with chainPart 0 and chainLength 3 it is drawn
                // as step 1 of 3.
                progressBarView.setBarProgress(quest.chainLength(), quest.chainPart() + 1);
            }
            else {
                questProgressBarView.setVisibility(View.VISIBLE);
                QuestHelper.setBarProgress(quest.chainLength(), quest.chainPart()+1, questProgressImageView, questBubblesView);
            }
        }
        else
        {
            if (progressBarView !=  null) {
                // use the INVISIBLE state so that the dialog won't get resized
                progressBarView.setVisibility(View.INVISIBLE);
            }
            else {
                // use the INVISIBLE state so that the dialog won't get resized
                questProgressBarView.setVisibility(View.INVISIBLE);
            }
        }

        // The reward image name has no fallback, unlike the title and message.
        String imageUrl = ImageUtilExtensions.questThumbnailImageUrlWithFileName(quest.rewardView.getString("image"));
        hostImage.setImageUrl(imageUrl);

        String message = quest.rewardView.getString("text");
        // Only null falls back to the details text; an empty string is shown as it is.
        if ( message == null ) {
            message = quest.detailsView.getString("text");
        }
        questDialogLabel.setText(message);

        //
        // Handle the three normal rewards.
        //
        String rewardImageName = null;
        String rewardAmountText = null;
        // At most one currency is shown, in the order favor points, cash, food. With
        // rewardFavorPoints 0, rewardCash 50 and rewardFood 10, the coins_small icon and the
        // formatted 50 are used and the food reward is not shown.
        if (quest.rewardFavorPoints != 0)
        {
            rewardImageName = "gem_small";
            rewardAmountText = StringUtil.stringWithAmount(quest.rewardFavorPoints);
        }
        else if (quest.rewardCash != 0)
        {
            rewardImageName = "coins_small";
            rewardAmountText = StringUtil.stringWithAmount(quest.rewardCash);
        }
        else if (quest.rewardFood != 0)
        {
            rewardImageName = "food_small";
            rewardAmountText = StringUtil.stringWithAmount(quest.rewardFood);
        }

        if (rewardImageName!=null) {
            // The same icon and text go into both the normal and the item-reward panels, so
            // whichever panel ends up in the container matches.
            questNormalCashImageView.setImageResource(ResourceHelper.getDrawable(rewardImageName));
            questItemRewardCashImageView.setImageResource(ResourceHelper.getDrawable(rewardImageName));
        } else {
            // INVISIBLE hides the view but keeps its space, so the panel layout does not shift.
            questNormalCashImageView.setVisibility(View.INVISIBLE);
            questItemRewardCashImageView.setVisibility(View.INVISIBLE);
        }

        if (rewardAmountText!=null) {
            questNormalCashLabel.setText(rewardAmountText);
            questItemRewardCashLabel.setText(rewardAmountText);
        } else {
            questNormalCashLabel.setVisibility(View.INVISIBLE);
            questItemRewardCashLabel.setVisibility(View.INVISIBLE);
        }

        if (quest.rewardExperience != 0)
        {
            // Experience is shown with String.valueOf, without the amount formatting used for
            // currencies, and it reuses rewardAmountText after the currency labels are already
            // set.
            rewardAmountText = String.valueOf(quest.rewardExperience);
            questNormalXPLabel.setText(rewardAmountText);
            questItemRewardXPLabel.setText(rewardAmountText);
        }
        else {
            questNormalXPLabel.setVisibility(View.INVISIBLE);
            questItemRewardXPLabel.setVisibility(View.INVISIBLE);
            questNormalXPImageView.setVisibility(View.INVISIBLE);
            questItemRewardXPImageView.setVisibility(View.INVISIBLE);
        }

        //
        //  Handle reward for item.
        //
        if(quest.rewardItemId != 0 || quest.rewardUnlockItemId != 0)
        {
            // Stored so dismissed() can offer placement of this item; zero when there is none.
            rewardItemId = quest.rewardItemId;
            if ( quest.rewardItemId != 0 ) {
                Item item = Item.loadById(quest.rewardItemId);
                if (item != null) {
                    String itemImageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
                    questItemRewardImageView.setImageUrl(itemImageUrl);
                }
            }

            if ( quest.rewardUnlockItemId != 0 ) {
                Item item = Item.loadById(quest.rewardUnlockItemId);
                // The unlocked-item view is checked for null because the layout may not contain
                // it; the reward image view gets no such check.
                if (item != null && questItemUnlockedImageView != null) {
                    String itemImageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
                    questItemUnlockedImageView.setImageUrl(itemImageUrl);
                }
            }

            // Android does not allow adding a view that already has a parent, so the item panel is
            // detached first. The cast assumes that parent is a RelativeLayout.
            if(questItemRewardView.getParent() != null)
            {
                RelativeLayout parentView = (RelativeLayout) questItemRewardView.getParent();
                parentView.removeView(questItemRewardView);
            }

            questItemRewardView.setVisibility(View.VISIBLE);
            // Clearing the container removes whatever it held, such as the normal reward panel, so
            // only the item panel stays.
            questPrizeViewContainer.removeAllViews();
            questPrizeViewContainer.addView(questItemRewardView);

        }
        else
        {
            rewardItemId = 0;
        }
        // The sound plays on every call, so calling setup twice plays it twice.
        SoundEffect.play("celebratory_sfx");
    }

    @Override
    public void accepted() {
        // Accepting and dismissing share one path, so the placement check runs either way.
        this.dismissed();
    }

    public void dismissed() {
        // The load runs before the rewardItemId != 0 test below, so Item.loadById is called even
        // with id 0.
        Item item = Item.loadById(rewardItemId);
        // Placement is offered only for a loaded animal item, while the current board is the home
        // board and the item is not already on it.
        if(item != null  && rewardItemId != 0 && item.isAnimal() && GameContext.instance().isCurrentBoardHome() && !BoardManager.instance().isItemOnBoard(rewardItemId)) {
            // go to home board automatically
            AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down_in, AppBase.menuSlideInSound);

            // The item id is set on the activity before the placement mode call, so that call
            // knows which item to place.
            GameActivity gameActivity = CallCenter.getGameActivity();
            gameActivity.setCurrentItemId(rewardItemId);
            gameActivity.placeItemInWorldWithGameMode(9);
        }

        // The dialog closes in every case, after any jump to the game screen.
        super.dismiss();
    }

}
