/*
 * Shows one achievement as a list row: an icon picked by the achievement type, its name, a
 * progress or earned line, and a rank badge. The constructor inflates the row layout and caches
 * its child views. setWithAchievement then fills them from an Achievement plus the user's current
 * rank and progress, both read from the shared GameContext. A row can be refilled by calling
 * setWithAchievement again, since both branches set the detail text and the status label's
 * visibility.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AchievementRowView extends FrameLayout {
    protected S8ImageView achievementImageView = null;
    protected S8AutoResizeTextView nameLabel = null;
    protected S8AutoResizeTextView detailLabel = null;
    protected S8AutoResizeTextView statusLabel = null;
    protected S8ImageView badgeImageView = null;
    protected ImageView separatorView = null;

    public AchievementRowView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // so the findViewById calls below can find them.
        inflater.inflate(ResourceHelper.getLayout("achievement_row_view"), this, true);
        achievementImageView = (S8ImageView)findViewById(ResourceHelper.getId("achievement_image_view"));
        nameLabel = (S8AutoResizeTextView)findViewById(R.id.name_label);
        detailLabel = (S8AutoResizeTextView)findViewById(R.id.detail_label);
        statusLabel = (S8AutoResizeTextView)findViewById(R.id.status_label);
        badgeImageView = (S8ImageView)findViewById(ResourceHelper.getId("badge_image_view"));
        separatorView = (ImageView)findViewById(R.id.separator_view);
    }

    
    public void setWithAchievement(Achievement achievement) {
        int type = achievement.type();
        // The user's current rank for this type also names the images, e.g. type 3 at rank 2 loads
        // icon_3.png and rank_2.png.
        int rank = GameContext.instance().userAchievements().rankForType(type);
        
        String achievementImageName = String.format("icon_%d.png", type);
        achievementImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(achievementImageName));
        
        nameLabel.setText(achievement.name);
        // Fits the name within 150 scaled by screen density, e.g. 300 pixels at density 2.
        ScreenMetrics.adjustTextSizeToFitString(nameLabel, 150 * ScreenMetrics.density, achievement.name, 18);

        int maxRank = achievement.maxRank();
        // At the top rank the row shows the earned rank's name, taken at index rank-1 so rank 1
        // uses the first name. The status label is made invisible but keeps its space in the
        // layout.
        if(maxRank == rank) {
            detailLabel.setText(getContext().getResources().getString(ResourceHelper.getString("S_BASE_EARNED_BADGE"), GameContext.instance().appConstants.achievementRankNames.get(rank-1)));
            statusLabel.setVisibility(View.INVISIBLE);
        } else {
            int nextThreshold = achievement.achievementRank(rank+1).threshold;
            int currentValue = GameContext.instance().userAchievements.currentValueForType(type);
            // The amount still needed for the next rank, e.g. a next threshold of 500 with a
            // current value of 320 gives 180, which fills the achievement's statusText format.
            int delta = nextThreshold - currentValue;
            String statusText = String.format(achievement.statusText, StringUtil.stringWithAmount(delta));
            String text = String.format(getContext().getResources().getString(ResourceHelper.getString("S_BASE_EARN_NEXT")), statusText, getContext().getResources().getString(ResourceHelper.getString("S_ACHIEVEMENT")));
            detailLabel.setText(text);
            
            // The longer detail line gets a wider fit width than the name, 280 scaled by density.
            ScreenMetrics.adjustTextSizeToFitString(detailLabel, 280 * ScreenMetrics.density, text, 13);
            
            statusLabel.setVisibility(View.VISIBLE);
            // The status string receives the current value and the next threshold, both formatted
            // as amounts.
            statusLabel.setText(getContext().getResources().getString(ResourceHelper.getString("S_BASE_LABEL_STATUS"),
                                                                      StringUtil.stringWithAmount(currentValue),
                                                                      StringUtil.stringWithAmount(nextThreshold)));
        }
        
        String badgeImageName = String.format("rank_%d.png", rank);
        badgeImageView.setImageUrl(ImageUtilExtensions.achievementImageUrl(badgeImageName));
    }    
}
