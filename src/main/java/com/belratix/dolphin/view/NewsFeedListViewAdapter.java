/*
 * Adapter for a three-section table: pending received gifts, part requests and the news feed, in
 * that order. The lists come from the news map held in GameContext. refresh reuses that map while
 * GameContext reports the "news" key valid for 30, and otherwise calls hardRefresh, which fetches
 * the feed through StormApi and reloads the lists in the callback. The loaded flag lets the feed
 * section show a loading row until the data arrives. Each section builds or reuses its own row
 * view type.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.model.ReceivedGiftItem;

import java.util.List;

class NewsFeedListViewAdapter extends TableViewAdapter {
	private List<?> commentList = null;
	private List<?> receivedGifts = null;
	private List<?> partRequests = null;
	private Context context;
	private String profileId;
	/**
	 * Stays false from hardRefresh until refreshFromServerCallResult runs; while false, the news
	 * feed row shows the loading text.
	 */
	private boolean loaded;
	
	public NewsFeedListViewAdapter(Context context, String profileId) {
		this.context = context;
		this.profileId = profileId;
	}
	
	/**
	 * The result argument is not read; the lists always come from GameContext, which is why
	 * refresh can pass null.
	 */
	protected void refreshFromServerCallResult(StormHashMap result) {
		loaded = true;
		StormHashMap news = GameContext.instance().news;
		// With no news map, all lists are cleared, so the gift and request sections have zero rows
		// and the feed shows its single no-news row.
		if (null == news) {
			commentList = null;
			receivedGifts = null;
			partRequests = null;
		} else {
			commentList = news.getArray("content");
			receivedGifts = news.getArray("receivedGifts");
			partRequests = news.getArray("partRequests");
		}
		notifyDataSetChanged();
	}
	
	public void hardRefresh() {
		// Clearing the lists and notifying at once makes the table show the loading row until the
		// StormApi callback fills it.
		loaded = false;
		commentList = null;
		receivedGifts = null;
		StormApi.instance().getNewsFeed(
			new StormApiRequestDelegate() {
				@Override
				public void apiCalledWithResult(StormHashMap callResult) {
					refreshFromServerCallResult(callResult);
				}
			}
		);
		notifyDataSetChanged();
    }
	
	public void refresh() {
		// The first argument is passed as "news" and the second as 30, and the fetch is made only
		// when that check fails.
		if (!GameContext.instance().isKeyValid("news", 30))
			hardRefresh();
		else 
			refreshFromServerCallResult(null);
    }

	@Override
	protected View getHeader(int section, View convertView, ViewGroup parent) {
		View ret = null;
		if(section == 0){//pending gifts
			if(receivedGifts == null || receivedGifts.isEmpty()){
				ret = new View(context);
			}else{
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.section_header_pending_gifts);
				ret = imageView;
			}
		}else if(section == 1){//part requests
			if(partRequests == null || partRequests.isEmpty()){
				ret = new View(context);
			}else{
				ImageView imageView = new ImageView(context);
				imageView.setImageResource(R.drawable.section_header_materials_requests);
				ret = imageView;
			}
		}else{//news feed
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.section_header_news_feed);
			ret = imageView;
		}		
		return ret;
	}

	@Override
	protected int getRows(int section) {
		int ret = 0;
		if(section == 0){//pending gifts
			if(receivedGifts != null)
				ret = receivedGifts.size();
		}else if(section == 1){//part requests
			if(partRequests != null)
				ret = partRequests.size();
		}else{ //news feed
			// The feed always has at least one row, so the loading or no-news placeholder has a
			// row to appear in. Three comments give 3 rows; none gives 1.
			if ((commentList == null) || (commentList.size() == 0)) {
				ret = 1;
			} else {
				ret = commentList.size();
			}
		}
		return ret;
	}

	@Override
	protected int getSections() {
		// Section 0 is pending gifts, 1 is part requests and 2 is the news feed; getHeader,
		// getRows and getView treat any other section as the feed.
		return 3;
	}

	@Override
	protected View getView(int section, int row, View convertView, ViewGroup parent) {
		View ret = null;
		
		if(section == 0){//pending gifts
			ReceivedGiftRowView rrowView = null;
			if (convertView == null) {
				rrowView = new ReceivedGiftRowView(context);
			} else {
				// A reused view is cast to this section's row class, so each section needs its own
				// view type.
				rrowView = (ReceivedGiftRowView)convertView;
			}
			// Gift entries are cast to ReceivedGiftItem, while part requests and comments are cast
			// to StormHashMap.
			rrowView.setWithReceivedGiftItem((ReceivedGiftItem) receivedGifts.get(row));
			ret = rrowView;
		}else if(section == 1){//part requests
			PartRequestRowView prrv = null;
			if (convertView == null)
				prrv = new PartRequestRowView(context);
			else
				prrv = (PartRequestRowView)convertView;
			prrv.setWithRequestItem((StormHashMap) partRequests.get(row));
			ret = prrv;
		}else{ //news feed
			NewsFeedRowView nfrv = null;
			if (convertView == null)
				nfrv = new NewsFeedRowView(context);
			else
				nfrv = (NewsFeedRowView)convertView;
			if (!loaded) {
				// The placeholder passes an empty profile id and zero time, so the row hides its
				// name and arrow and leaves the date blank.
				nfrv.setUp("", "", "", CallCenter.getGameActivity().getString(R.string.S_BASE_LOADING), "", 0);
			} else if ((commentList == null) || (commentList.size() == 0)) {
				nfrv.setUp("", "", "", CallCenter.getGameActivity().getString(R.string.S_BASE_NO_NEWS), "", 0);
			} else {
				StormHashMap comment = (StormHashMap)commentList.get(row);
				// The stored profileId, not the sender, becomes the row's profile id; the row
				// shows its remove button only when that value is "me".
				nfrv.setUp(profileId, comment.getName("fromName"), comment.getString("fromId"), comment.getString("content"), comment.getString("storyId"), comment.getInt("createdTime"));
			}
			ret = nfrv;
		}
		return ret;
	}
}
