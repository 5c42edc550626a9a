/*
 * Feeds one table section of a profile's wall comments: a WallCommentHeader, then one WallRowView
 * per comment. When there are no comments it shows a single placeholder row. A null list shows a
 * loading message and an empty list shows a no-messages message.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.TableViewAdapter;

import java.util.ArrayList;

class ProfileCommentsViewAdapter extends TableViewAdapter
{
	private Context context;
	private String profileId;
	/**
	 * Stays null until setcommentList is called; getRows and getView treat null and empty
	 * differently.
	 */
	private ArrayList<StormHashMap> commentList;
	
	public ProfileCommentsViewAdapter(Context context, String profileId)
	{
		this.context = context;
		this.profileId = profileId;
	}
	
	/**
	 * Only stores the reference; what the table shows depends on whether the list is null, empty
	 * or filled.
	 */
	public void setcommentList(ArrayList<StormHashMap> commentList)
	{
		this.commentList = commentList;
	}
	
	@Override
	protected int getSections()
	{
		return 1;
	}
	
	@Override
	protected View getHeader(int section, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = new WallCommentHeader(this.context, profileId);
		}
		return convertView;
	}
	
	@Override
	protected int getRows(int section)
	{
		if (commentList == null || commentList.isEmpty()) {
			// Returns one row even with no comments so the placeholder row has a place.
			return 1;
		}
		else return commentList.size();
	}
	
	@Override
	protected View getView(int section, int row, View convertView, ViewGroup parent)
	{
		WallRowView wallRowView;
		if (commentList == null || commentList.isEmpty()) {
			
			// A recycled view is reused only if it is a WallRowView; otherwise a new row is
			// created.
			if(convertView != null && convertView instanceof WallRowView){
				wallRowView = (WallRowView) convertView;
			}
			else {
				wallRowView = new WallRowView(this.context);
			}
			
			if (commentList == null) {
				// Placeholder rows pass empty ids and a time of 0, with only the message text
				// filled.
				wallRowView.setWithProfileId("", "", "", CallCenter.getGameActivity().getString(R.string.S_BASE_LOADING), "", 0);
			} else {
				wallRowView.setWithProfileId("", "", "", CallCenter.getGameActivity().getString(R.string.S_BASE_NO_MESSAGES), "", 0);
			}
		} 
		else {
			if(convertView != null && convertView instanceof WallRowView){
				wallRowView = (WallRowView) convertView;
			}
			else {
				wallRowView = new WallRowView(this.context);
			}

			// Row indexes map directly onto list positions, because the section holds exactly
			// commentList.size() rows.
			StormHashMap wallItem = this.commentList.get(row);
			wallRowView.setWithProfileId(profileId, 
									     wallItem.getName("fromName"),
										 wallItem.getString("fromId"),
										 wallItem.getString("richText"),
										 wallItem.getString("storyId"), 
										 wallItem.getInt("createdTime"));
		}
		return wallRowView;
	}
}
