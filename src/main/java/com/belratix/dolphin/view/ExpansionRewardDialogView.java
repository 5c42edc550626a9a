/*
 * Holds references to the child views of an expansion reward dialog: the header and message
 * labels, a host image, the cash and experience labels with their icons, a container view, and an
 * item view with its image. The constructor only runs the DialogView constructor. The reference
 * fields stay null until initOutlets binds them by resource name once the layout is part of this
 * view.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

public class ExpansionRewardDialogView extends DialogView {
	private int expansionId;
	private boolean needShowInstantCompleteDialog;
	private S8AutoResizeTextView expansionRewardHeaderLabel;
	private S8AutoResizeTextView expansionRewardDialogLabel;
	private S8ImageView expansionRewardHostImage;
	private S8AutoResizeTextView expansionRewardCashLabel;
	private S8AutoResizeTextView expansionRewardXPLabel;
    private ImageView expansionRewardCashImageView;
    private ImageView expansionRewardXPImageView;	
	private View expansionRewardContainerView;
	private View expansionRewardItemView;
	private S8ImageView expansionRewardItemImageView;
	
	public ExpansionRewardDialogView(Context context) {
		super(context);
	}
	
	public static ExpansionRewardDialogView viewWithId(Context context, int expansionId, boolean needShow) {
		return null;		
	}
	
	/**
	 * Looks each view up by name among this view's children. findViewById returns null for an id
	 * it cannot find, and the casts pass that null through, so a layout that lacks a view leaves
	 * that field null.
	 */
	protected void initOutlets() {
	    expansionRewardHeaderLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("expansion_reward_header_label"));
	    expansionRewardDialogLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("expansion_reward_dialog_label"));
	    expansionRewardHostImage = (S8ImageView) findViewById(ResourceHelper.getId("expansion_reward_host_image"));
	    expansionRewardCashLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("expansion_reward_cash_label"));
	    expansionRewardXPLabel = (S8AutoResizeTextView) findViewById(ResourceHelper.getId("expansion_reward_xp_label"));
	    expansionRewardCashImageView = (ImageView) findViewById(ResourceHelper.getId("expansion_reward_cash_image_view"));
	    expansionRewardXPImageView = (ImageView) findViewById(ResourceHelper.getId("expansion_reward_xp_image_view"));
	    expansionRewardContainerView = findViewById(ResourceHelper.getId("expansion_reward_container_view"));
	    expansionRewardItemView = findViewById(ResourceHelper.getId("expansion_reward_item_view"));
	    expansionRewardItemImageView = (S8ImageView) findViewById(ResourceHelper.getId("expansion_reward_item_image_view"));
	}
	
    protected void dealloc() {
    }
    
	protected Object initWithId(int expansionId, boolean needShow) {
		return null;
	}
	
	protected void accepted(Object sender) {
	}

	protected void dismissed(Object sender) {
	}
}
