/*
 * Profile details panel that inflates the layout returned by getLayout and wires the name and
 * avatar buttons to dialogs. refresh fills the labels from the current user's UserInfo, but only
 * when profileId is "me". The name dialog is shown with this view as its delegate, so
 * dialogDidClose re-runs refresh and a new name appears. dealloc releases the image views and
 * clears the view references.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.Deallocable;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class ProfileDetailsViewBase extends RelativeLayout implements Refreshable, DialogView.Delegate, Deallocable
{
    /**
     * Only the value "me" causes refresh to fill in data; any other id leaves the labels as
     * inflated.
     */
    protected String profileId;

    protected View scrollView;
    protected S8ImageView avatarImageView;
    protected ImageView karmaStarsView;
    protected View hasNameView;
    protected View noNameView;
    protected S8AutoResizeTextView farmerNameLabel;
    protected S8AutoResizeTextView levelLabel;
    protected S8AutoResizeTextView experienceLabel;
    protected S8AutoResizeTextView neighborLabel;
    protected S8AutoResizeTextView karmaStarLabel;
    protected S8AutoResizeTextView coinLabel;
    protected S8AutoResizeTextView gemLabel;
    protected S8AutoResizeButton happinessInfoButton;

    public ProfileDetailsViewBase(Context ctx, String profileId) {
        super(ctx);
        this.profileId = profileId;

        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        // Subclasses can override getLayout to use another layout, which is why optional views are
        // null-checked below.
        int layoutId = getLayout();
        inflater.inflate(layoutId, this, true);

        noNameView = this.findViewById(R.id.has_no_name);
        hasNameView = this.findViewById(R.id.has_a_name);
        farmerNameLabel = (S8AutoResizeTextView)this.findViewById(R.id.farmer_name_label);
        levelLabel = (S8AutoResizeTextView)this.findViewById(R.id.level_label);
        experienceLabel = (S8AutoResizeTextView)this.findViewById(R.id.experience_label);
        neighborLabel = (S8AutoResizeTextView)this.findViewById(R.id.neighbor_label);
        karmaStarLabel = (S8AutoResizeTextView)this.findViewById(R.id.karma_star_label);
        avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
        karmaStarsView = (ImageView)findViewById(R.id.karma_stars_view);

        // Each button is wired only if its container or view exists in the chosen layout.
        if (noNameView != null) {
            noNameView.findViewById(R.id.choose_name_button).setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    chooseNameButtonPressed();
                }
            });
        }

        if (hasNameView != null) {
            hasNameView.findViewById(R.id.change_name_button).setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    chooseNameButtonPressed();
                }
            });
        }
        
        View avatarButton = findViewById(R.id.avatar_button);
        if (avatarButton != null) {
            avatarButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    chooseAvatarButtonPressed();
                }
            });
        }
    }
    protected int getLayout()
    {
        return R.layout.profile_details_view;
    }
    public void refresh()
    {
        if ("me".equals(profileId)) {
            UserInfo userInfo = GameContext.instance().userInfo;
            //1. Calculate experience required for the current level
            List<Object> levelSchedule = GameContext.instance().levelSchedule;
            // The schedule is indexed from level 1, so level 1 reads entry 0; that entry is the XP
            // total that reaches the next level.
            int experienceRequired = Integer.parseInt(levelSchedule.get(userInfo.getLevel() - 1).toString());

            //2. Farmer name
            this.farmerNameLabel.setText(userInfo.name);
            // A null or empty name shows the choose-name view; any other name shows the
            // change-name view.
            if (userInfo.name != null && userInfo.name.length() > 0) {
                this.noNameView.setVisibility(INVISIBLE);
                this.hasNameView.setVisibility(VISIBLE);
            } else {
                this.noNameView.setVisibility(VISIBLE);
                this.hasNameView.setVisibility(INVISIBLE);
            }

            //3. Avater image
            if (avatarImageView != null) {
                int resourceId  = ImageUtilExtensions.avatarProfileImageWithAvatar(userInfo.avatar);
                avatarImageView.setImageResource(resourceId);
            }

            //5. Level
            this.levelLabel.setText(String.valueOf(userInfo.getLevel()));

            //6. Experience
            if (experienceLabel != null) {
                // Shows the XP still needed: a schedule entry of 500 with 320 experience gives
                // 180.
                this.experienceLabel.setText(this.getResources().getString(R.string.S_BASE_LABEL_XP_OBJ,
                                                                           StringUtil.stringWithAmount(experienceRequired - userInfo.experience)));
            }

            //7. Neighbor
            this.neighborLabel.setText(this.getResources().getString(R.string.S_BASE_NEIGHBORS_OBJ, (userInfo.groupSize - 1)));

            //8. Karma stars
            if (karmaStarsView != null) {
                ViewGroup.LayoutParams params = karmaStarsView.getLayoutParams();
                // The full bar width is 105 scaled by screen density; at density 2 that is 210 px,
                // and karma level 3 of a maximum 5 gives 3 × 210 / 5 = 126 px.
                int maxValue = (int)(105.0F * this.getResources().getDisplayMetrics().density);
                int fillValue = (int)((float)(KarmaHelper.getKarmaLevel(userInfo.karmaAmount) * maxValue) / (float)KarmaHelper.getKarmaMaxLevel());
                // The width is written straight into the existing layout params object.
                params.width = fillValue;
            }

            if (karmaStarLabel != null) {
                karmaStarLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(userInfo.karmaAmount)));
            }
        }
    }

    public void chooseNameButtonPressed()
    {
        // Passing this as the delegate makes dialogDidClose run when the dialog closes, which
        // refreshes the name.
        ChangeUserNameDialogView dialog = new ChangeUserNameDialogView(this.getContext());
        dialog.show(this);
    }
    
    public void chooseAvatarButtonPressed() {
        // Shown without a delegate, so closing this dialog does not call dialogDidClose here.
        ChangeAvatarDialogView dialog = new ChangeAvatarDialogView(this.getContext());
        dialog.show();
    }

    // dialog view delegate methods
    public void dialogDidClose(View view)
    {
        this.refresh();
    }

    /**
     * Nulls the avatar, karma and name views that refresh reads, so it should follow the last
     * refresh.
     */
    public void dealloc()
    {
        scrollView = null;
        ImageUtil.deallocImageView(avatarImageView);
        avatarImageView = null;
        ImageUtil.deallocImageView(karmaStarsView);
        karmaStarsView = null;
        noNameView = null;
        hasNameView = null;
        happinessInfoButton = null;
    }
}
