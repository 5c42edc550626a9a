/*
 * Renders one karma board entry: avatar, name, level text and a star bar whose width follows the
 * player's karma level, plus a button that visits that player. Both constructors run init, which
 * inflates the layout and binds the views. setWithKarmaItem fills the views from a map and keeps
 * the profile id that visit later hands to the activity. The three protocol accessors give
 * promotion-row code the visit button, background and avatar views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class KarmaRowViewBase extends LinearLayout 
                              implements PromotionAdSocialRowViewBase.SocialModelRowProtocol
{
  S8AutoResizeTextView nameLabel;
  S8AutoResizeTextView levelLabel;
  protected S8ImageView avatarImageView;
  
  /**
   * Click target bound in init; visit uses the profileId saved by the most recent setWithKarmaItem
   * call.
   */
  View goToFarmButton;
  ImageView karmaStarsView;
  
  private ImageView backgroundImageView;
  
  /**
   * Null until setWithKarmaItem runs, so a click before that visits a null id.
   */
  String profileId;

  public KarmaRowViewBase(Context context) {
    super(context);
    init();
  }
  
  public KarmaRowViewBase(Context context, AttributeSet as) {
    super(context, as);
    init();
  }

  protected void init() {
    LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
    inflater.inflate(R.layout.karma_row_view, this, true);
    avatarImageView = (S8ImageView) findViewById(R.id.avatar_image_view);
    nameLabel = (S8AutoResizeTextView) findViewById(R.id.name_label);    
    levelLabel = (S8AutoResizeTextView) findViewById(R.id.level_label);
    karmaStarsView = (ImageView) findViewById(R.id.karma_stars_view);
    
    goToFarmButton = findViewById(R.id.go_to_farm_button);
    goToFarmButton.setOnClickListener(new OnClickListener()
    {
      public void onClick(View v)
      {
        visit(v);
      }
    });
    
    backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
  }
  
  public void setWithKarmaItem(StormHashMap _stormHashMap) {
    StormHashMap karmaItem = _stormHashMap;
    
    // Reads the profileId, name, level, karma and avatar keys from the map.
    profileId = karmaItem.getString("profileId");
    String name = karmaItem.getString("name");
    int level = karmaItem.getInt("level");
    int karma = karmaItem.getInt("karma");
    String avatar = karmaItem.getString("avatar");
    
    if (avatarImageView != null) {
      avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
    }
    
    nameLabel.setText(name);
    // The level is boxed as the format argument of the level string resource.
    levelLabel.setText(getResources().getString(R.string.S_BASE_LEVEL, (Integer) level));
    
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    float density = metrics.density;
    
    if (karmaStarsView != null) {
      // The cast requires the star view's parent to be a RelativeLayout; for width, at density 2
      // with karma level 3 of a maximum 5, 105 dp gives 210 × 0.6 = 126 px, and the float cast
      // stops the ratio from truncating to 0.
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) karmaStarsView.getLayoutParams();
      // star bar width scales with the karma level share of the maximum
      params.width = (int) ((105)*density*(((float) KarmaHelper.getKarmaLevel(karma))/KarmaHelper.getKarmaMaxLevel()));
      karmaStarsView.setLayoutParams(params);
    }
  }
  
  public void visit(View view) {
    // The row must be created with a SocialActivity context, or this cast fails on click.
    SocialActivity activity = (SocialActivity)getContext();
    activity.visit(this.profileId);
  }
  
  @Override
  public View visitButton()
  {
    return goToFarmButton;
  }
  
  @Override
  public ImageView backgroundImage()
  {
    return backgroundImageView;
  }
  
  @Override
  public S8ImageView avatarImageView()
  {
    return avatarImageView;
  }

}
