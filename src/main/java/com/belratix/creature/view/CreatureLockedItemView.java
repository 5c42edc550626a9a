/*
 * Renders a market tile for an item the player cannot place yet, telling a level lock apart from a
 * reached building limit. setup first lets the parent fill the shared fields, then derives an
 * unlock level from the item's minimum level or, for the five limited building kinds, from
 * CreatureBoardManager's next limit increase. That level picks the lock icon, overlay and label
 * text. The item's unlockFp value then decides which price panel shows, and last come the
 * thumbnail and the cross-breed marker.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.StringUtil;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.MarketLockedItemView;

import java.util.List;

public class CreatureLockedItemView extends MarketLockedItemView
{
  private ImageView crossbreedableImageView;
  private ImageView lockedOverlayImageView;
  private ImageView lockedImageView;

  public CreatureLockedItemView(Context context)
  {
    super(context);

    // These lookups run right after super(context), so the ids must already be in the inflated
    // layout; findViewById returns null for an id it cannot find.
    this.crossbreedableImageView = ((ImageView)findViewById(R.id.crossbreedable_image_view));
    this.lockedOverlayImageView = ((ImageView)findViewById(R.id.locked_overlay_image_view));
    this.lockedImageView = ((ImageView)findViewById(R.id.locked_overlay_image_view_lock));
  }

  /**
   * Layout used for this tile, which must contain the three image ids looked up in the
   * constructor.
   */
  protected int getLayout()
  {
    return R.layout.creature_locked_item_view;
  }

  public void setup(Object data)
  {
    super.setup(data);
    // With a null item the tile keeps whatever the parent set up.
    if (this.item != null) {
      this.itemNameLabel.setText(this.item.name);
      this.lockedOverlayImageView.setImageResource(R.drawable.locked_market_item_overlay);

      // Level at which the item (or one more of its building type) becomes available
      int unlockLevel = 0;
      // The minimum level wins over building limits: minLevel 12 at player level 8 gives 12, and
      // no limit is checked.
      if (this.item.minLevel > GameContext.instance().userInfo.getLevel())
        unlockLevel = this.item.minLevel;
      else if (this.item.isFactory())
      {
        // For each limited kind, the limit key is read from string resources and handed to
        // nextLevelIncrease to get the level tied to the next rise of that limit.
        unlockLevel = CreatureBoardManager.instance().nextLevelIncrease(getResources().getString(R.string.farm_limit));
      } else if (this.item.isHabitat())
      {
        unlockLevel = CreatureBoardManager.instance().nextLevelIncrease(getResources().getString(R.string.habitat_limit));
      } else if (this.item.isRoost())
      {
        unlockLevel = CreatureBoardManager.instance().nextLevelIncrease(getResources().getString(R.string.roost_limit));
      } else if (this.item.isBreedingCave())
      {
        unlockLevel = CreatureBoardManager.instance().nextLevelIncrease(getResources().getString(R.string.breeding_cave_limit));
      } else if (this.item.isMetamorphosisCave())
      {
        unlockLevel = CreatureBoardManager.instance().nextLevelIncrease(getResources().getString(R.string.metamorphosis_cave_limit));
      }

      // Any unlock level at or below the player's level, including the 0 default, means the level
      // is not what blocks the item. In that case the tile shows the limit-reached overlay and
      // hides the lock icon.
      if (unlockLevel > GameContext.instance().userInfo.getLevel())
      {
        if (this.unlockLevelLabel != null)
          this.unlockLevelLabel.setText(String.format(getResources().getString(R.string.S_LEVEL), new Object[] { Integer.valueOf(unlockLevel) }));
        this.lockedImageView.setVisibility(VISIBLE);
      }
      else {
        if (this.unlockLevelLabel != null)
          this.unlockLevelLabel.setText(getResources().getString(R.string.S_LIMIT_REACHED));
        this.lockedImageView.setVisibility(INVISIBLE);
        this.lockedOverlayImageView.setImageResource(R.drawable.limit_reached_market_item_overlay);
      }

      // An unlockFp of 0 means the item has no paid unlock, so all three price panels are hidden
      // and only the level or limit text is left.
      if (this.item.unlockFp() == 0)
      {
        if (this.unlockView != null) {
          this.unlockView.setVisibility(INVISIBLE);
        }
        if (this.costView != null) {
          this.costView.setVisibility(INVISIBLE);
        }
        if (this.maturityView != null) {
          this.maturityView.setVisibility(INVISIBLE);
        }

      }
      else
      {
        // When an unlock price is offered, the name label's background is made fully opaque (alpha
        // 255).
        this.itemNameLabel.getBackground().setAlpha(255);

        if (this.unlockView != null) {
          this.unlockView.setVisibility(VISIBLE);
        }
        if (this.costView != null) {
          // Cost and maturity start hidden here, and just one of them is shown again below
          // depending on maturity.
          this.costView.setVisibility(INVISIBLE);
        }
        if (this.maturityView != null) {
          this.maturityView.setVisibility(INVISIBLE);
        }
        if (this.unlockCost != null) {
          this.unlockCost.setText(StringUtil.stringWithAmount(this.item.unlockFp()));
        }
        // Items with maturity show entries 0 and 1 of maturityStrings as value and period, so that
        // list needs at least two entries; other items show the cost panel, priced in gems when
        // favorCost is above 0 and in coins otherwise.
        if (this.item.maturity > 0)
        {
          if (this.maturityView != null) {
            this.maturityView.setVisibility(VISIBLE);
          }
          List maturityStrings = this.item.maturityStrings();
          if (this.maturityValueLabel != null) {
            this.maturityValueLabel.setText((String)maturityStrings.get(0));
          }
          if (this.maturityPeriodLabel != null)
            this.maturityPeriodLabel.setText((String)maturityStrings.get(1));
        }
        else
        {
          if (this.costView != null) {
            this.costView.setVisibility(VISIBLE);
          }
          if (this.item.favorCost > 0)
          {
            if (this.costImage != null) {
              this.costImage.setImageResource(R.drawable.gem_xsmall);
            }
            if (this.costLabel != null)
              this.costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
          }
          else
          {
            if (this.costImage != null) {
              this.costImage.setImageResource(R.drawable.coins_xsmall);
            }
            if (this.costLabel != null)
              this.costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
          }
        }
      }
      this.itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(this.item.imagePath));

      // INVISIBLE rather than GONE keeps the marker's space in the layout for items that are not
      // cross-breed parents.
      if (BoardManager.instance().isCrossBreedParentAnimal(this.item.id))
        this.crossbreedableImageView.setVisibility(VISIBLE);
      else
        this.crossbreedableImageView.setVisibility(INVISIBLE);
    }
  }
}
