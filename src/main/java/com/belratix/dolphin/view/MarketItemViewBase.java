/*
 * Base market cell that inflates the layout chosen by getLayout into itself, finds the item button
 * and name label, and sends button clicks to the subclass's itemButtonPressed. setup binds an
 * Item: it tags the button with the item id, sets its thumbnail, and shrinks the name font until
 * the name fits. It then applies tutorial gating through adaptButtonEnabledState, which subclasses
 * may override.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public abstract class MarketItemViewBase extends RelativeLayout implements Setupable {
  public static final float ITEM_WIDTH = 150;
  public static final float ITEM_HEIGHT = 170;
   
  protected abstract int getLayout();
   
  protected Item item;
  protected S8ImageButton itemButton;
  protected S8AutoResizeTextView itemNameLabel;
  
  public MarketItemViewBase(Context context) {
    super(context);
    LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
    // getLayout is a virtual call made during construction, before subclass field initializers
    // run, so overrides must not depend on their own fields.
    inflater.inflate(this.getLayout(), this, true);
    
    itemButton = (S8ImageButton)this.findViewById(R.id.item_button);
    ViewUtil.addTouchFeedback(itemButton);
    itemButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View sender) {
        itemButtonPressed(sender);
      }
    });
    
    itemNameLabel = (S8AutoResizeTextView)this.findViewById(R.id.name_label);
  }
   
  protected abstract void itemButtonPressed(View sender);
   
  @Override
  public void setup(Object object) {
    if (object instanceof Item) {
      item = (Item)object;
      itemButton.setTag(item.id);
      // Clears the previous bitmap before the new thumbnail URL is set, so an earlier item's image
      // is not left on the button.
      itemButton.setImageBitmap(null);
      itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
      itemNameLabel.setText(item.name);

      final float scale = getResources().getDisplayMetrics().density;
      Paint p = new Paint();
      // Density appears on both sides of the test, so in effect the name must measure at most 120
      // at the size being tried. The size starts at 13 and drops by one until the name fits or the
      // size reaches 4; a name measuring 130 at 13 and 118 at 12 ends at 12.
      final float maxWidth = 120.0f * scale;
      int textSize = 13;
      while (true) {
        p.setTextSize(textSize);
        float w = p.measureText(item.name) * scale;
        if ((w <= maxWidth) || (textSize <= 4)) {
          break;
        }
        --textSize;
      }
      itemNameLabel.setTextSize(textSize);

      adaptButtonEnabledState();
    } else {
      item = null;
    }
  }
  
  public void adaptButtonEnabledState() {
    // With no item bound, id 0 is passed to the tutorial check.
    itemButton.setEnabled(TutorialParser.instance().categoryAllowed(this.item != null ? this.item.id : 0));
  }
  
  public void playTapSound() {
    AppBase.instance().playTapSound();
  }
}
