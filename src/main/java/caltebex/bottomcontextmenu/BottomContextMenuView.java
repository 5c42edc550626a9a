/*
 * Lays out the bottom context menu. It turns a list of item maps into BottomContextMenuItemView
 * instances split between a left and a right container, and sizes two background bars to the
 * number of visible items on each side. displayMenuItems is the entry point. During the tutorial
 * it asks TutorialParser whether the menu may appear, and for each item it either flashes that
 * item's arrow or disables it. currentItemViews is the shared record of shown items: lookups by
 * id, hiding, showing, enabling, disabling, setAttribute and the reflective attribute read all go
 * through it, and positionNewItemViews rebuilds both containers from it.
 */
package caltebex.bottomcontextmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ContextMenuInterface;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.AppBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BottomContextMenuView extends ContextMenuInterface {

  LinearLayout itemContainerLeft;
  LinearLayout itemContainerRight;
  ImageView    leftBarView;
  ImageView    rightBarView;
  
  S8AutoResizeTextView menuNameLabel;
  RelativeLayout       menuNameView;
     
  ArrayList<BottomContextMenuItemView> currentItemViews;
  boolean viewSizeSet;
  
  
  /**
   * These sizes are in density-independent units. setUpBackground multiplies differences between
   * them by the screen density to get pixels.
   */
  public int getItemWidth() { return 60; }
  public int getItemHeight() { return 65; }
  public int getMenuWidth() { return 485; }
  
  public BottomContextMenuView(Context context) {
    super(context);
    
    LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());   
    inflater.inflate(getLayout(), this, true);
    
    itemContainerLeft = (LinearLayout)findViewById(ResourceHelper.getId("item_container_left"));
    itemContainerRight = (LinearLayout)findViewById(ResourceHelper.getId("item_container_right"));
    
    leftBarView = (ImageView)findViewById(ResourceHelper.getId("left_bar_view"));
    rightBarView = (ImageView)findViewById((ResourceHelper.getId("right_bar_view")));
    
    menuNameLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("menu_name_label"));
    menuNameView = (RelativeLayout)findViewById(ResourceHelper.getId("menu_name_view"));
    
    currentItemViews = new ArrayList<BottomContextMenuItemView>();
  }
  
  public int getLayout() {
    return ResourceHelper.getLayout("bottom_context_menu_view");
  }
  
  /**
   * During the tutorial the menu appears only if canShowContextMenu accepts these items; otherwise
   * the whole menu is hidden. Outside the tutorial the items are always shown.
   */
  public void displayMenuItems(final ArrayList<StormHashMap> menuItems) {
    if(  TutorialParser.instance().isUserInTutorial() ) {
      if( TutorialParser.instance().canShowContextMenu(menuItems) ) {
        setViewSize();
        setHidden(false);
        populateNewItemViews(menuItems);
        return;
      }
    
      ContextMenu.menu().hideMenu();
      return;
    }
    
    setViewSize();
    setHidden(false);
    populateNewItemViews( menuItems );
  }
  
  public void populateNewItemViews(ArrayList<StormHashMap> itemViews) {
    int countItemsPresent = 0;

    if(  TutorialParser.instance().isUserInTutorial() ) {

      // Counts id matches over every pair, case-insensitively, so duplicate ids can raise the
      // count. For example, new ids a,b against current a,b give 2, which equals the size, so the
      // method returns and the existing views keep their state.
      if( itemViews.size() == currentItemViews.size() ) {
        for (StormHashMap item : itemViews) {      
          for(BottomContextMenuItemView curItem : currentItemViews ) {
            if( curItem.itemData.getString("id").equalsIgnoreCase(item.getString("id")) )
              countItemsPresent++;
          }
        }
      }
    }
    
    // The same items are already shown during the tutorial, so keep the current views
    if( countItemsPresent == itemViews.size() && countItemsPresent > 0 ) {
      return;
    }
    
    
    // Outside the tutorial the count stays 0, so the views are always rebuilt. An empty list also
    // reaches this point because of the > 0 test, and it leaves both containers empty.
    currentItemViews.clear();
    
    itemContainerLeft.removeAllViews();
    itemContainerRight.removeAllViews();
    
    int rightCount = 0;
    int leftCount = 0;
    
    for (StormHashMap item : itemViews) {
      
      // Each item gets a fresh view created with the game activity as its context, not with this
      // view's context.
      BottomContextMenuItemView itemView = new BottomContextMenuItemView(CallCenter.getGameActivity());
      itemView.setItemDataAndPopulate(item);
      
      
      // populateMenuItem sets every new view to VISIBLE, so each item is counted on its side here.
      if(item.getString("position").equals("left")) {
        if( itemView.getVisibility() == VISIBLE ) leftCount++;
        itemContainerLeft.addView(itemView);
      
      }
      else {
        if( itemView.getVisibility() == VISIBLE ) rightCount++;
        itemContainerRight.addView(itemView);
        
      }
      
      // The view is added to the list before the tutorial step below, because setAttribute and
      // disableMenuItem find it by id through this list.
      currentItemViews.add(itemView);
      
      List<String> allowedList = GameController.instance().allowedTutorialContextMenuItems;
      if (!TutorialParser.instance().isUserInTutorial()) {
    	 continue;
      } else if (allowedList == null || allowedList.contains(item.getString("id"))) {
        setAttribute("bounceArrow", "visible", item.getString("id"));
      } else {
        disableMenuItem(item);
      }
    }
    
    setUpBackground(rightCount, leftCount);
  }
  
  /**
   * Offsets each bar by the unused part of the menu width. For example, 3 right items give 180,
   * and 180 - 485 = -305; at density 2.0 that becomes a right margin of -610 px. The margin stays
   * negative up to 8 items (480), and 9 items (540) make it positive.
   */
  public void setUpBackground(int rightCount, int leftCount ) {
    float scale = AppBase.instance().getResources().getDisplayMetrics().density;
    
    int newWidth = (rightCount * getItemWidth());
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rightBarView.getLayoutParams();
    lp.rightMargin =  (int)((newWidth - getMenuWidth()) * scale);
   
    
    rightBarView.setLayoutParams(lp);
    newWidth = (leftCount * getItemWidth());

    lp = (RelativeLayout.LayoutParams)leftBarView.getLayoutParams();
    lp.leftMargin = (int)((newWidth - getMenuWidth()) * scale);
    
    leftBarView.setLayoutParams(lp);
  }
  
  
  /**
   * Re-adds the existing views to their side according to isLeft and recounts them. Items set to
   * GONE stay attached but are not counted, so the bars resize to match.
   */
  public void positionNewItemViews( ) {
    
    if( currentItemViews == null ) return;
    itemContainerLeft.removeAllViews();
    itemContainerRight.removeAllViews();
    
    int rightCount = 0;
    int leftCount = 0;
    
    for( BottomContextMenuItemView item : currentItemViews ) {
      
      if( item.isLeft() ) {
        if( item.getVisibility() == VISIBLE ) leftCount++;
        itemContainerLeft.addView(item);
      
      }
      else {
        if( item.getVisibility() == VISIBLE ) rightCount++;
        itemContainerRight.addView(item);
        
      }
      
    }
    
    setUpBackground( rightCount, leftCount );

  }
  
  private void setHidden( boolean hide ) {
    setVisibility( hide ? INVISIBLE : VISIBLE );    
  }
  
  public BottomContextMenuItemView viewForMenuItem(StormHashMap menuItem) {
    return viewForMenuItemKey(menuItem.getString("id"));
  }
  
  /**
   * Linear scan by exact, case-sensitive id. It returns the first match, or null when nothing
   * matches or no views exist.
   */
  public BottomContextMenuItemView viewForMenuItemKey(String key) {
    if( currentItemViews != null )
      for( BottomContextMenuItemView itemView : currentItemViews ) {      
        if( itemView.itemData.getString("id").equals(key) ) {
            return itemView;
        }
      }
    return null;
   }
  
  
  private void setViewSize() {
  }
  
  public void hideMenuItem(StormHashMap menuItem) {
    if ( menuItem != null ) {
      
      // GONE frees the item's space, and the relayout that follows recounts the bars without this
      // item.
      if( viewForMenuItem(menuItem) != null )
        viewForMenuItem(menuItem).setVisibility(GONE);
      
      positionNewItemViews();
    }
  }

  /**
   * menuItem must be non-null here, because viewForMenuItem reads its id.
   */
  public void showMenuItem(StormHashMap menuItem) {
    if( viewForMenuItem(menuItem) != null )
      viewForMenuItem(menuItem).setVisibility(VISIBLE);
    positionNewItemViews();
  }
  
  
  /**
   * Dims the button to alpha 127, about half the 255 that enableMenuItem restores. The tutorial
   * arrow is hidden here and is not brought back by enableMenuItem.
   */
  public void disableMenuItem(StormHashMap menuItem) {
    BottomContextMenuItemView itemView = viewForMenuItem(menuItem);
    if (itemView != null) {
      if( itemView.actionButton != null ) {
        itemView.actionButton.setEnabled(false);
        itemView.actionButton.setAlpha(127);
      }
      if( itemView.tutorialArrow != null )
        itemView.tutorialArrow.setVisibility(INVISIBLE);
    }
  }
  
  public void enableMenuItem(StormHashMap menuItem) {
    if( viewForMenuItem(menuItem) == null ) return;
    viewForMenuItem(menuItem).actionButton.setEnabled(true);
    viewForMenuItem(menuItem).actionButton.setAlpha(255);
  }
  
  public void resetMenuItems(boolean animated) {
    
  }
  
  /**
   * Dispatches on the property name to the matching item setter, casting the value to String in
   * every case. Unknown properties and unknown item ids are ignored, and "bounceArrow" reacts only
   * to "visible".
   */
  public void setAttribute(String property, Object value, String item) {
    BottomContextMenuItemView itemView = viewForMenuItemKey(item);
    if(itemView != null) {
      
      if( property.equals("notifier") )
        itemView.setNotifier((String)value);
      
      else if( property.equals("details") )
        itemView.setDetails((String)value);
      
      else if( property.equals("title") )
        itemView.setTitle((String)value);
      
      else if( property.equals("progress") )
        itemView.setProgress((String)value);
      
      else if( property.equals("level") )
        itemView.setLevel((String)value);
      
      else if( property.equals("buttonImageName") )
        itemView.setButtonImageName((String)value);
     
      else if( property.equals("buttonImageUrl") )
        itemView.setButtonImageURL((String)value);
    
      else if( property.equals("action") )
        itemView.setAction((String)value);
      
      else if( property.equals("scaleButton") )
        itemView.setScaleButton((String)value);

      else if( property.equals("bounceArrow") ) {
        if(((String)value).equals("visible"))
          showArrowOverMenuItem(itemView);
      }

        
    }
  }
  
  private void showArrowOverMenuItem(BottomContextMenuItemView menuItemView) {
    // The arrow is made visible before it is flashed, and a missing arrow is skipped.
    View arrow = menuItemView.tutorialArrow;
    if( arrow != null ) {
      arrow.setVisibility(VISIBLE);
      TutorialParser.flashArrow( arrow, (float)100.0 );
    }
  }
  
  // Reads a public field of the item view by name
  public Object attribute(String property, String item) {
    // getField sees only public fields, such as locked or itemData. A missing field name or an
    // unknown item id (getClass on null) ends in the catch block and returns null.
    BottomContextMenuItemView itemView = viewForMenuItemKey(item);
    Object o = null;
    
    try {
      Field field = itemView.getClass().getField(property);
      o = field.get(itemView);
    } catch (Exception e) {
    	e.printStackTrace();
    }

    return o;
  }
  
  public void hide() {
    setHidden(true);
  }
  
  public void show() {
    setHidden(false);
  }
  
  /**
   * Sets locked on every current item. Each item's buttonPressed calls this before invoking its
   * action.
   */
  public void lockMenuItems() {
    if( currentItemViews != null ) {
      for( BottomContextMenuItemView x : currentItemViews ) {
        x.locked = true;
      }
    }
  }
  
  /**
   * Only a null title hides both the label and its container; an empty string still shows them.
   */
  public void setMenuTitle( String title ) {
    if( title == null ) {
      menuNameView.setVisibility(INVISIBLE);
      menuNameLabel.setVisibility(INVISIBLE);
    }
    else {
      menuNameLabel.setText(title);
      menuNameLabel.setVisibility(VISIBLE);
      menuNameView.setVisibility(VISIBLE);
    }
  }
  
  /**
   * Any state other than VISIBLE, including GONE, counts as hidden.
   */
  public boolean isHidden() {
    return getVisibility() != VISIBLE;
  }
  
  public ArrayList getCurrentItemViews() {
    return currentItemViews;
  }
}
