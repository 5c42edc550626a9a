/*
 * A list row view for one neighbor that shows their avatar, name, level and karma, plus gift,
 * visit and delete buttons. setUp binds the row from a StormHashMap and keeps the profile id,
 * account id and gift flag that the click handlers read later. setEditing switches the row between
 * normal mode (gift and visit shown) and editing mode (only delete shown). Visit and delete are
 * passed to the hosting SocialActivity. A gift tap either opens GiftActivity through CallCenter
 * parameters or shows an already-sent dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.controllers.helpers.KarmaHelper;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborRowViewBase extends FrameLayout {
	/**
	 * Kept so that setUp, which may run again on a recycled row, applies the same button
	 * visibility that setEditing last chose.
	 */
	protected boolean editing;
	protected String profileId;
	protected int accountId;
	/**
	 * Filled by setUp; it decides whether a gift tap opens GiftActivity or a dialog, and whether
	 * the gift button is drawn dimmed.
	 */
	protected boolean canSendGift;
	protected S8ImageView avatarImageView;
	protected S8AutoResizeTextView nameLabel;
	protected S8AutoResizeTextView levelLabel;
	protected S8AutoResizeTextView karmaLabel;
	protected View karmaView;
	protected View giftButton;
	protected S8AutoResizeButton visitButton;
	protected S8AutoResizeButton deleteButton;
	
	public NeighborRowViewBase(Context context) {
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// The layout is attached to this frame, so the findViewById calls below search its
		// children.
		inflater.inflate(R.layout.neighbor_row_view, this, true);
		
		avatarImageView = (S8ImageView)findViewById(R.id.avatar_image_view);
		nameLabel = (S8AutoResizeTextView)findViewById(R.id.name_label);
		levelLabel = (S8AutoResizeTextView)findViewById(R.id.level_label);
		karmaView = findViewById(R.id.karma_view);
		karmaLabel = (S8AutoResizeTextView)findViewById(R.id.karma_label);
		giftButton = findViewById(R.id.gift_button);
		if (null != giftButton) {
			// The drawable is mutated so that the alpha setUp applies later changes only this
			// row's copy and not other views loaded from the same resource.
			if (giftButton instanceof ImageView && null!=((ImageView)giftButton).getDrawable())
				((ImageView)giftButton).getDrawable().mutate();
			else
				giftButton.getBackground().mutate();
		}
		giftButton.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						giftButtonTapped();
					}
				}
			);
		visitButton = (S8AutoResizeButton)findViewById(R.id.visit_button);
		visitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				visit();
			}
		});
		deleteButton = (S8AutoResizeButton)findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				remove();
			}
		});
	}
	protected void visit() {
		// Nothing happens unless the row sits in a SocialActivity.
		if (getContext() instanceof SocialActivity) {
			SocialActivity fdc = (SocialActivity)getContext();
			fdc.visit(profileId);
		}
	}
	
	protected void giftButtonTapped() {
		if(canSendGift) {
			// The recipient and the return page and animations are stored under the GiftActivity
			// key before its intent is built.
			CallCenter.set("GiftActivity", "recipientAccountId", accountId);
			CallCenter.set("GiftActivity", "onClosePageName", "SocialActivity");
			CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
			
			Intent intent = CallCenter.getActivityIntent(getContext(), "GiftActivity");
	    	// The host context is cast to S8Activity, so this path requires the row to be created
	    	// with an S8Activity context.
	    	S8Activity activity = (S8Activity)getContext();
            activity.transitToActivity(intent,  R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
		}
		else {
			// The failure message is formatted with the name currently shown in nameLabel.
			MessageDialogView.getView(
					getContext(), 
					"header_failure.png",
					getResources().getString(R.string.S_GIFT_ALREADY_SENT, nameLabel.getText()),
					"",
					"",
					"").show();
		}
	}
	
	protected void remove() {
		if (getContext() instanceof SocialActivity) {
			SocialActivity fdc = (SocialActivity)getContext();
			fdc.removeGroupMember(profileId);
		}
	}
	
	/**
	 * INVISIBLE keeps the hidden buttons' space, so the row layout does not shift when the mode
	 * changes.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;
		if (editing) {
			giftButton.setVisibility(View.INVISIBLE);
			visitButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else {
			giftButton.setVisibility(View.VISIBLE);
			visitButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Must run before any button is tapped, because the handlers use the profileId, accountId and
	 * canSendGift stored here.
	 */
	public void setUp(StormHashMap group) {
		this.profileId = group.getString("profileId");
		this.accountId = group.getInt("accountId");
		String name =group.getName("name");
		int level = group.getInt("level");
		int karmaNumber = group.getInt("karmaAmount");
		String avatar = group.getString("avatar");
		this.canSendGift = group.getBoolean("canSendGift");
		// The avatar and karma views are optional in the layout, hence the null checks.
		if(avatarImageView != null)
			avatarImageView.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatar));
		nameLabel.setText(name);
		levelLabel.setText(getResources().getString(R.string.S_BASE_LEVEL, level));
		if(karmaLabel != null) {
			// The raw karma amount is converted to a level by KarmaHelper before it is shown.
			karmaLabel.setText(String.valueOf(KarmaHelper.getKarmaLevel(karmaNumber)));
		}
		if (editing) {
			giftButton.setVisibility(View.INVISIBLE);
			visitButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
		else {
			giftButton.setVisibility(View.VISIBLE);
			visitButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			// Alpha 0x80 is 128 of 255, about half opaque, so a neighbor who can't get a gift gets
			// a faded button that still shows the dialog when tapped. The else branch restores 255
			// so a reused row does not stay faded.
			if(!canSendGift){
				if(giftButton instanceof ImageView)
					((ImageView)giftButton).setAlpha(0x80);
				else 
					giftButton.getBackground().setAlpha(0x80);
			} else {
				if(giftButton instanceof ImageView)
					((ImageView)giftButton).setAlpha(255);
				else 
					giftButton.getBackground().setAlpha(255);
			}
		}
	}
}
