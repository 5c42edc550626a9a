/*
 * Builds one tappable entry of the bottom context menu from a map of item data. The constructor
 * inflates the layout and caches its subviews. setItemDataAndPopulate then stores the map and
 * fills the title, details, notifier, level and thumbnail from it. A tap runs buttonPressed, which
 * notifies the tutorial, locks every item of the bottom menu and passes the map's target, action
 * and params to ContextMenu.invokeWithTarget.
 */
package caltebex.bottomcontextmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StormUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;

public class BottomContextMenuItemView extends RelativeLayout {

public ImageView          tutorialArrow;
public S8ImageButton      actionButton;
public TextView           titleLabel;
public TextView           detailsLabel;
public TextView           levelLabel;
public S8AutoResizeButton notifierButton;
public ImageView          buttonFrame;
/**
 * Starts true in the constructor, and only buttonDown clears it. The menu's lockMenuItems sets it
 * back on every item whenever any button is pressed.
 */
public boolean            locked;
/**
 * Set by setItemDataAndPopulate. It must be set before buttonPressed, setAction or isLeft run,
 * because they read it without a null check.
 */
public StormHashMap       itemData;
                          boolean exclusiveTouch;
  
  public BottomContextMenuItemView(Context context) {
    super(context);
    
    LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());   
    inflater.inflate(getLayout(), this, true);
    
    actionButton = (S8ImageButton)findViewById(R.id.action_button);
    actionButton.setOnClickListener( new OnClickListener() {
      public void onClick(View v) {
        buttonPressed();
      }
    });
    ViewUtil.addTouchFeedback( actionButton );
    
    // Some ids come from generated R constants and others are looked up by name. Either way they
    // must exist in the inflated layout, because the setters use these fields without null checks.
    titleLabel = (TextView)findViewById(ResourceHelper.getId("title_label"));
    detailsLabel = (TextView)findViewById(ResourceHelper.getId("details_label"));
    levelLabel = (TextView)findViewById(R.id.level_label);
    tutorialArrow = (ImageView)findViewById(R.id.tutorial_arrow);
    buttonFrame = (ImageView)findViewById(ResourceHelper.getId("button_frame"));
    notifierButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("notifierbutton"));
    ViewUtil.addTouchFeedback( notifierButton );
    
    locked = true;
  }
  
  public int getLayout() {
    return ResourceHelper.getLayout("bottom_context_menu_item_view");
  }
  
  /**
   * Replaces the item's data and redraws every field from it, so values set earlier through the
   * individual setters are overwritten.
   */
  public void setItemDataAndPopulate(StormHashMap newData) {
    itemData = newData;
    populateMenuItem();
  }
  
  private void populateMenuItem() {

    buttonFrame.setVisibility(View.INVISIBLE);

    exclusiveTouch = true;
    // Each of these values goes to a setter that calls length(), so a null value would throw,
    // while an empty string hides the matching view.
    String title = itemData.getString("title");
    String details = itemData.getString("details");
    String notifier = itemData.getString("notifier");
    String image = itemData.getString("image");
    String progress = itemData.getString("progress");
    String level = itemData.getString("level");

    setTitle(title);
    setDetails(details);
    setProgress(progress);
    setNotifier(notifier);
    setLevel(level);

    // The stored file name is turned into a thumbnail URL first, so the raw "image" value is never
    // given to the button.
    image = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(image);
    
    setVisibility(View.VISIBLE);

    // Any exception from loading the image is reported through S8Assert together with the URL
    // instead of propagating.
    try{
      actionButton.setImageUrl(image);
    }catch( Exception e ) {
      StormUtil.S8Assert(false, "TALK TO SAM, IMAGE WAS: " + image + ",  EXCEPTION IS: " + e.toString() );
    }
   
  }
  
  
  public void buttonDown() {
    locked = false;
  }
  
  /**
   * Order: tell the tutorial, lock every item of the shown menu (the cast requires it to be a
   * BottomContextMenuView), hide this arrow, then invoke the action.
   */
  public void buttonPressed() {
    TutorialParser.instance().tappedOnContextMenu();
    ((BottomContextMenuView)ContextMenu.menu().menuView()).lockMenuItems();

    Object target = itemData.get("target");
    String action = itemData.getString("action");
    
    ArrayList params = (ArrayList)itemData.getArray("params");
    tutorialArrow.setVisibility(View.INVISIBLE);
    
    Object[] args;
    // A missing params array becomes an empty argument list, so the action is invoked with zero
    // arguments rather than with null.
    if (params != null) {
    	args = params.toArray();
    } else {
    	args = new Object[0];
    }
    
    ContextMenu.invokeWithTarget(target, action, args);
  }
  
  public void setLevel( String value ) {
    // INVISIBLE keeps the label's space in the layout, unlike the GONE that the menu view's
    // hideMenuItem uses for whole items.
    if( value.length() == 0 ) levelLabel.setVisibility(INVISIBLE);
    else {
      levelLabel.setVisibility(VISIBLE);
      levelLabel.setText(value);
    }
  }
  
  public void setNotifier( String value  ) {
    if( value.length() == 0 ) notifierButton.setVisibility(INVISIBLE);
    else {
      notifierButton.setVisibility(VISIBLE);
      notifierButton.setText(value);
    }
  }
  
  public void setProgress( String value ) {
    
  }
  
  
  public void setDetails( String value ) {
    if( value.length() == 0 ) detailsLabel.setVisibility(INVISIBLE);
    else {
      detailsLabel.setVisibility(VISIBLE);
      detailsLabel.setText(value);
    }
    
  }
  
  public void setTitle( String value ) {
    if( value.length() == 0 ) titleLabel.setVisibility(INVISIBLE);
    else {
      titleLabel.setVisibility(VISIBLE);
      titleLabel.setText(value);
    }
  }
  
  
  /**
   * Unlike populateMenuItem, which loads the thumbnail URL as an image, this resolves it to a
   * drawable resource and sets it as the background.
   */
  public void setButtonImageName( String name ) {
    String imageURL = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(name);
    actionButton.setBackgroundResource(ResourceHelper.getDrawable(imageURL));
  }
  
  public void setButtonImageURL( String url ) {
    actionButton.setBackgroundResource(ResourceHelper.getDrawable(url));
  }
  
  /**
   * Only the map changes. buttonPressed reads "action" again on each tap, so the next tap uses the
   * new value.
   */
  public void setAction( String action ) {
    itemData.put("action", action);
  }
  
  public void setScaleButton( String value ) {
    
  }
  
  /**
   * Only the exact value "left" counts as left, and anything else counts as right, matching the
   * split in the menu view.
   */
  public boolean isLeft() {
    return itemData.getString("position").equals("left");
  }

  
}
