/*
 * Shows a market item that must still be unlocked. The button is dimmed and the label shows the
 * required level or quest text. When the item has a positive unlockFp, that price is shown along
 * with either the item's cost or, for maturing contracts, crops and trees, its harvest time. When
 * unlockFp is 0, all three detail views are hidden. A tap opens an unlock dialog only for a
 * positive price, a layout with the unlock view, and a current activity that implements
 * ItemUnlockedProtocol.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.List;

public class MarketLockedItemView extends MarketItemViewBase {
  /**
   * These lookups also run after the base constructor has inflated market_locked_item_view, and
   * any id missing from it leaves the field null.
   */
  protected S8AutoResizeTextView unlockLevelLabel = (S8AutoResizeTextView)this.findViewById(R.id.unlock_level_label);
  protected View costView = this.findViewById(R.id.cost_view);
  protected ImageView costImage = (ImageView) this.findViewById(R.id.cost_image);
  protected S8AutoResizeTextView costLabel = (S8AutoResizeTextView)this.findViewById(R.id.cost_label);
  protected View unlockView =  this.findViewById(R.id.unlock_view);
  protected S8AutoResizeTextView unlockCost = (S8AutoResizeTextView)this.findViewById(R.id.unlock_cost);
  
  protected View maturityView =  this.findViewById(R.id.maturity_view);
  
  protected S8AutoResizeTextView maturityValueLabel = (S8AutoResizeTextView)this.findViewById(R.id.maturity_value_label);
  protected S8AutoResizeTextView maturityPeriodLabel = (S8AutoResizeTextView)this.findViewById(R.id.maturity_period_label);
  
  public MarketLockedItemView(Context context) {
    super(context);
    itemButton.setUsePrivateDrawable(true);
  }

  @Override
  protected int getLayout() {
	  return R.layout.market_locked_item_view;
  }
  
  /**
   * Unlocking is offered only by layouts that contain the unlock view.
   */
  protected boolean unlockSupported() {
    return unlockView != null;
  }
  
  @Override
  public void setup( Object object)
  {
    super.setup(object);
    if(item != null) {
      // Alpha 127 of 255 draws the button at about half opacity.
      itemButton.setAlpha(127);
      
      if(unlockLevelLabel != null) {
        // A minLevel of exactly 1000 shows the quest string; any other value is formatted into the
        // level string.
        if(this.item.minLevel == 1000) {
          unlockLevelLabel.setText(this.getResources().getString(R.string.S_QUEST));
        } else {
          unlockLevelLabel.setText(this.getResources().getString(R.string.S_BASE_LEVEL, this.item.minLevel));
        }
      }
      
      // An unlockFp of 0 hides the unlock, cost and maturity views together. Any other value shows
      // the unlock price and then exactly one of cost or maturity.
      if(item.unlockFp() == 0) {
        if(unlockView != null) {
          unlockView.setVisibility(View.INVISIBLE);
        }
        if(costView != null) {
          costView.setVisibility(View.INVISIBLE);
        }
        if(maturityView != null) {
          maturityView.setVisibility(View.INVISIBLE);
        }
      } else {
        if(unlockView != null) {
          unlockView.setVisibility(View.VISIBLE);
        }
        if(costView != null) {
          costView.setVisibility(View.INVISIBLE);
        }
        if(maturityView != null) {
          maturityView.setVisibility(View.INVISIBLE);
        }
        if(unlockCost != null) {
          unlockCost.setText(StringUtil.stringWithAmount(item.unlockFp()));
        }
        
        // Harvest time/income if relevant
        if( !(item.maturity > 0 && (item.isContract() || item.isCrop() || item.isTree()))) {
          // Every item reaches this branch except one that matures and is a contract, crop or
          // tree, which shows its maturity instead. Favor cost wins over coin cost here as well.
          if(costView != null) {
            costView.setVisibility(View.VISIBLE);
          }
          if(item.favorCost > 0) {
            if(costImage != null) {
              costImage.setImageResource(R.drawable.gem_xsmall);
            }
            if(costLabel != null) {
              costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
            }
          } else {
            if(costImage != null) {
              costImage.setImageResource(R.drawable.coins_xsmall);
            }
            if(costLabel != null) {
              costLabel.setText(StringUtil.stringWithAmount(item.cost));
            }
          }
          if(costImage != null) {
            // mutate gives this view its own drawable state, so the alpha set next does not also
            // dim the shared gem or coin drawable used by other views.
            costImage.getDrawable().mutate();
          }
          if(costImage != null) {
            costImage.getDrawable().setAlpha(127);
          }
        } else {
          if(maturityView != null) {
            maturityView.setVisibility(View.VISIBLE);
          }
          // The first two maturity strings fill the value and period labels, so the list needs at
          // least two entries here.
          List<String> maturityStrings = item.maturityStrings();
          if(maturityValueLabel != null) {
            maturityValueLabel.setText( maturityStrings.get(0));
          }
          if(maturityPeriodLabel != null) {
            maturityPeriodLabel.setText( maturityStrings.get(1));
          }
        }
      }
      itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
      if(AppBase.PETSHOP_STORY()) {
        itemButton.setBackgroundResource(0);
      }
    }
  }

  @Override
  public void itemButtonPressed(View sender) {
    // Taps do nothing unless an item is bound, its unlockFp is positive and the layout supports
    // unlocking. The current activity must also implement ItemUnlockedProtocol, and it is handed
    // to the dialog.
    if(item != null && item.unlockFp() > 0 && unlockSupported()) {
      S8Activity currentVC = (S8Activity)AppBase.instance().currentActivity();
      if(currentVC instanceof ItemUnlockedProtocol) {
        UnlockDialogView unlockDialog = new UnlockDialogView(this.getContext(), item, (ItemUnlockedProtocol)currentVC);
        unlockDialog.show();
      }
    }
  }
}
