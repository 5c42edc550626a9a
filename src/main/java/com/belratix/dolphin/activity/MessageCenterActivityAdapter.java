/*
 * Feeds a sectioned table in the message center. Section 0 is a text header with the new-message
 * count and no rows. Sections 1 to 4 show received gifts, neighbor requests, material requests and
 * news feed rows from MessageSources lists. Sections 5 to 7 get both their counts and their row
 * views from the activity via getViewExtra. The section count is 8 under RPG_STORY and 5
 * otherwise, so sections 5 to 7 appear only in that mode.
 */
package com.belratix.dolphin.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.MessageSources;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.view.NewsFeedRowView;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;

class MessageCenterActivityAdapter extends TableViewAdapter {
  private MessageCenterActivityBase messageCenterActivity;
  private MessageSources messageSources;
  
  MessageCenterActivityAdapter(MessageCenterActivityBase activity){
    this.messageCenterActivity = activity;
    // Fetched once and kept. Row counts and row views both read this one object instead of calling
    // messageSources() on each refresh.
    this.messageSources = MessageCenterActivity.messageSources();
  } 


  @Override
  protected int getSections (){
    final int sections;
    // Under RPG_STORY, 8 sections cover indices 0 to 7, adding attacks, protection events and
    // hitlist news. Otherwise 5 sections end at the news feed, index 4.
    int messageLimiter = 8;
    if (AppBase.RPG_STORY()) {
      sections = messageLimiter;
    } else {
      sections = 5;
    }
    
    return sections;
  }
  
  @Override
  protected View getHeader (int section, View convertView, ViewGroup parent){
    final View view;
    
    // Section 0 gets a text header and all other sections get image headers. Each cast of
    // convertView relies on the recycled header being the same kind as the one built for its
    // section.
    if (section == 0) {
      final TextView textView;
      
      if (convertView == null){
        textView = new TextView(messageCenterActivity);
        view = textView;
        // Headers are made clickable, presumably so taps on them are not treated as row taps; only
        // the flag is set here.
        textView.setClickable(true);
      } 
      else {
        textView = (TextView) convertView;
        view = textView;
      }
      
      textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
      textView.setTextColor(AppBase.CRIME_STORY() ? Color.WHITE : Color.BLACK);
      textView.setBackgroundColor(Color.TRANSPARENT);
      // The count comes from the activity each time the header is bound, so it updates whenever
      // the table refreshes.
      textView.setText(messageCenterActivity.getString(R.string.S_BASE_YOU_HAVE_X_MESSAGES, messageCenterActivity.newMessagesCount()));
    }
    else {
      final ImageView imageView;
      
      if (convertView == null){
        imageView = new ImageView(messageCenterActivity);
        view = imageView;
        imageView.setClickable(true);
      } 
      else {
        imageView = (ImageView) convertView;
        view = imageView;
      }             
      
      if (section == 1) {
        imageView.setImageResource(R.drawable.section_header_pending_gifts);
      }
      else if (section == 2) {
        imageView.setImageResource(R.drawable.section_header_neighbor_requests);
      }
      else if (section == 3) {
        imageView.setImageResource(R.drawable.section_header_materials_requests);
      }
      else if(section == 4) {
        imageView.setImageResource(ResourceHelper.getDrawable("section_header_news_feed"));
      }
      else if(section == 5) {
        imageView.setImageResource(ResourceHelper.getDrawable("section_header_received_attacks"));
      }
      else if(section == 6) {
        imageView.setImageResource(ResourceHelper.getDrawable("section_header_defend"));
      }
      else {
        imageView.setImageResource(ResourceHelper.getDrawable("section_header_hitlist_news"));
      }
    }
    
    return view;
  }

  
  
  @Override
  protected int getRows(int section){
    final int rows;

    // Section 0 falls through to 0 rows, so it is only a header. showHeaderForEmptySection keeps
    // that header visible.
    if (section == 1) {
      rows = messageSources.receivedGifts.size();
    }
    else if (section == 2) {
      rows = messageSources.groupInvites.size();
    }
    else if (section == 3) {
      rows = messageSources.partRequests.size();
    }
    else if (section == 4) {
      rows = messageSources.waterEvents.size();
    }   
    else if (section == 5) {
      rows = messageSources.attacks.size();
    }
    else if (section == 6) {
      rows = messageSources.protectionEvents.size();
    }
    else if (section == 7) {
      rows = messageSources.hitlistNews.size();
    }    
    else {
      rows = 0;
    }
    return rows;
  }
  
  @Override
  protected boolean showHeaderForEmptySection (int section){
    // Only section 0 keeps its header when it has no rows; the image headers of empty sections are
    // hidden.
    return section == 0 ? true : false;
  }
  
  
  @Override
  protected View getView (int section, int row, View convertView, ViewGroup parent){

    // The recycled cell is reused, and the cast in each branch relies on it being the row type of
    // the same section.
    View cell = convertView;
    
    if (section == 1) {
      if (cell == null){
        cell = new ReceivedGiftRowView(messageCenterActivity);
      }
    
      ReceivedGiftRowView rgrw = (ReceivedGiftRowView) cell;
      rgrw.pageSource = messageCenterActivity;
      // Gift entries are cast to ReceivedGiftItem, while request and feed entries below are cast
      // to StormHashMap.
      ReceivedGiftItem receivedGiftItem = (ReceivedGiftItem) messageSources.receivedGifts.get(row);
      rgrw.setWithReceivedGiftItem(receivedGiftItem);
      
    }
    else if (section == 2) {
      if (cell == null){
        cell = new NeighborRequestRowView(messageCenterActivity);
      }
      
      NeighborRequestRowView nrc = (NeighborRequestRowView) cell;
      StormHashMap requestItem = (StormHashMap) messageSources.groupInvites.get(row);
      nrc.setWithRequestItem(requestItem);
    }
    else if (section == 3) {
      if (cell == null){
        cell = new PartRequestRowView(messageCenterActivity);
      }
        
      PartRequestRowView prrv = (PartRequestRowView) cell;
      StormHashMap requestItem = (StormHashMap) messageSources.partRequests.get(row);          
      prrv.setWithRequestItem(requestItem);
    }
    else if (section == 4) {
      if (cell == null){
        cell = new NewsFeedRowView(messageCenterActivity);
      }
        
      NewsFeedRowView frw = (NewsFeedRowView) cell;
      StormHashMap wallItem = (StormHashMap) messageSources.waterEvents.get(row); 
      // The first argument is the fixed string "me"; the other fields are read by key from the
      // feed entry.
      frw.setUp("me",
                wallItem.getName("fromName"),
                wallItem.getString("fromId"),
                wallItem.getString("content"),
                wallItem.getString("storyId"),
                wallItem.getInt("createdTime"));  
    }   
    else if (section >= 5 && section <= 7) {
      // The activity builds these cells from the recycled view and the same message sources. Other
      // sections, such as 0 with no rows, return convertView unchanged.
      cell = messageCenterActivity.getViewExtra(section, row, convertView, parent, messageSources);
    }
    
    return cell;
  } 
}
