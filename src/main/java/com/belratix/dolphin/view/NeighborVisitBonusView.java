/*
 * A dialog that reports the reward from visiting a neighbor: a welcome line, the neighbor's
 * avatar, and amounts for cash, experience and, in one constructor, energy. Each constructor calls
 * its own init, which first calls bindViews to inflate the layout and find the views, then fills
 * them in. An amount of zero hides its icon and label. When every amount is zero, the optional
 * bonus panel is swapped for the no-bonus panel. The okay button dismisses the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborVisitBonusView extends DialogView {
    // common
    private S8AutoResizeTextView storeNameLabel;
    /**
     * A layout has either this image view or avatarDisplayView; init uses the image view when it
     * exists.
     */
    private ImageView avatarImageView;
    private AvatarDisplayView avatarDisplayView;
    private ImageView experienceImageView;
    private S8AutoResizeTextView experienceLabel;
    
    // cash bonus
    private ImageView cashImageView;
    private S8AutoResizeTextView cashLabel;
    
    // energy bonus and bonus / no-bonus panels (optional in layout)
    private ImageView energyImageView;
    private S8AutoResizeTextView energyLabel;
    /**
     * Both panels are optional in the layout and are toggled only when present.
     */
    private View showBonusView;
    private View noBonusView;
    
    /**
     * Variant without energy; the energy views, if the layout has them, are left as inflated.
     */
    public NeighborVisitBonusView(Context context, String neighbor, int cash, int experience, String avatar) {
        super(context);
        init(neighbor, cash, experience, avatar);
    }
    
    /**
     * Note the argument order: energy comes before cash and experience.
     */
    public NeighborVisitBonusView(Context context, String neighbor, int energy, int cash, int experience, String avatar) {
        super(context);
        init(neighbor, energy, cash, experience, avatar);
    }
    
    // bind layout view and view controls
    private void bindViews() {
    	// Must run before any field is used, since every view field is assigned here after
    	// inflating into this dialog.
    	LayoutInflater li = S8LayoutInflater.getInflater(getContext()); 
    	li.inflate(R.layout.neighbor_visit_bonus_view, this, true);
    	
        // common
        avatarImageView = (ImageView) findViewById(ResourceHelper.getId("avatar_image_view"));
        avatarDisplayView = (AvatarDisplayView) findViewById(ResourceHelper.getId("avatar_display_view"));
        
        storeNameLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("store_name_label"));
        experienceImageView = (ImageView) findViewById(R.id.experience_image_view);
        experienceLabel = (S8AutoResizeTextView) findViewById(R.id.experience_label);
        
        // cash bonus
        cashImageView = (ImageView) findViewById(R.id.cash_image_view);
        cashLabel = (S8AutoResizeTextView) findViewById(R.id.cash_label);
        
        // energy bonus and bonus / no-bonus panels
        energyImageView = (ImageView) findViewWithTag("energyImageView");
        energyLabel = (S8AutoResizeTextView) findViewWithTag("energyLabel");
        showBonusView = findViewById(R.id.show_bonus_view);
        noBonusView = findViewById(R.id.no_bonus_view);
        
		findViewById(R.id.okay_button).setOnClickListener(
		    new OnClickListener() {
		        @Override
		        public void onClick(View button) {
		        	NeighborVisitBonusView.this.dismiss();
		        }
		    }
		);
    }
    
    private void init(String neighbor, int cash, int experience, String avatar) {
    	bindViews();
    	
        // With an image view, the avatar string picks a drawable resource. Otherwise it is parsed
        // as JSON into a ProfileAvatar for the display view.
        if (avatarImageView != null) {
            avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(avatar));
        } else if (avatarDisplayView != null) {
            avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatar));
        }
        
        String storeName = getResources().getString(R.string.S_BASE_NEIGHBOR_WELCOME, neighbor);
        storeNameLabel.setText(storeName);
        
        // Labels are set even for zero amounts; the zero checks below then remove them.
        cashLabel.setText(StringUtil.stringWithAmount(cash));
        experienceLabel.setText(StringUtil.stringWithAmount(experience));
        // GONE, unlike INVISIBLE, also frees the space, so the remaining bonus items close up.
        if (cash == 0) {
            cashImageView.setVisibility(View.GONE);
            cashLabel.setVisibility(View.GONE);
        }
        if (experience == 0) {
            experienceImageView.setVisibility(View.GONE);
            experienceLabel.setVisibility(View.GONE);
        }
        
        // For example, cash 0 and experience 50 hides the cash items but keeps the bonus panel
        // visible. Cash 0 and experience 0 shows the no-bonus panel instead.
        if (cash == 0 && experience == 0) {
            if (showBonusView != null)
                showBonusView.setVisibility(View.GONE);
            
            if (noBonusView != null)
                noBonusView.setVisibility(View.VISIBLE);
        } else {
            if (showBonusView != null)
                showBonusView.setVisibility(View.VISIBLE);
            
            if (noBonusView != null)
                noBonusView.setVisibility(View.GONE);
        }
    }
    
    private void init(String neighbor, int energy, int cash, int experience, String avatar) {
    	bindViews();
    	
        if (avatarImageView != null) {
            avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(avatar));
        } else if (avatarDisplayView != null) {
            avatarDisplayView.setupWithAvatar(ProfileAvatar.profileAvatarFromJson(avatar));
        }
        
        String storeName = getResources().getString(R.string.S_BASE_NEIGHBOR_WELCOME, neighbor);
        storeNameLabel.setText(storeName);
        
        // The energy label is optional in the layout, so it is only filled when it exists.
        if (energyLabel != null)
            energyLabel.setText(StringUtil.stringWithAmount(energy));
        
        cashLabel.setText(StringUtil.stringWithAmount(cash));
        experienceLabel.setText(StringUtil.stringWithAmount(experience));
        if (energy == 0) {
            if (energyLabel != null)
                energyImageView.setVisibility(View.GONE);
            
            if (energyLabel != null)
                energyLabel.setVisibility(View.GONE);
        }
        if (cash == 0) {
            cashImageView.setVisibility(View.GONE);
            cashLabel.setVisibility(View.GONE);
        }
        if (experience == 0) {
            experienceImageView.setVisibility(View.GONE);
            experienceLabel.setVisibility(View.GONE);
        }
        
        // Energy counts here too: energy 5 with cash 0 and experience 0 still shows the bonus
        // panel, with only the energy item visible.
        if (cash == 0 && experience == 0 && energy == 0) {
            if (showBonusView != null)
                showBonusView.setVisibility(View.GONE);
            
            if (noBonusView != null)
                noBonusView.setVisibility(View.VISIBLE);
        } else {
            if (showBonusView != null)
                showBonusView.setVisibility(View.VISIBLE);
            
            if (noBonusView != null)
                noBonusView.setVisibility(View.GONE);
        }
    }
}
