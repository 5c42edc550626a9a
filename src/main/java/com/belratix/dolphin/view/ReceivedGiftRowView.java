/*
 * A row that shows one received gift: the item thumbnail, sender name, how long ago it arrived and
 * two message lines, plus accept, ignore, gift-back and use buttons. setWithReceivedGiftItem
 * copies the gift into the public fields and then calls updateButtonsState. That method shows one
 * button pair or the other based on hasAcceptedGift and recomputes canSendGift from GameContext
 * group members. Accept and ignore are handed to ProfileActivity; gift-back and use store page
 * parameters with CallCenter.set before AppBase.jumpToPage navigates. An optional PageSource
 * supplies return page names and the dismiss callback; without it the handlers fall back to fixed
 * page names or to a hosting ProfileActivity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.Iterator;

public class ReceivedGiftRowView extends FrameLayout {
	public String giftId;
	public boolean hasAcceptedGift;
	public int itemId;
	public String senderName;
	public String senderProfileId;
	public int senderAccountId;
	/**
	 * Within this class it is written only by updateButtonsState, so giftBackButtonPressed depends
	 * on that method having run for the current sender.
	 */
	public boolean canSendGift;
	/**
	 * Compared against GameContext.instance().now(), so it must use the same time units; zero or
	 * less means the time is unknown.
	 */
	public int serverCreatedTime;
	/**
	 * Optional host callback; when null, each handler uses its own default return page or checks
	 * whether the context is a ProfileActivity.
	 */
	public PageSource pageSource;
	
	/**
	 * Passed to PageSource.pageNameToReturn so the host can return a different page for each
	 * button.
	 */
	public enum ActionType 
	{
	  Use,
	  GiftBack,
	}
	
	/**
	 * Lets the screen that holds this row choose where navigation returns to and react when the
	 * row leaves for a friend's board.
	 */
	public interface PageSource 
	{
		public abstract String pageNameToReturn(View sender, ActionType actionType);
		public abstract void dismissed(View sender);
	};
	
	protected S8ImageView itemImageView;
	protected S8AutoResizeTextView firstMessageLabel;
	protected S8AutoResizeTextView secondMessageLabel;
	protected S8AutoResizeTextView dateLabel;
	protected S8AutoResizeButton nameButton;
	protected S8AutoResizeButton arrowImage;
	protected View acceptGiftButton;
	protected View giftBackButton;
	protected View ignoreGiftButton;
	protected View useGiftButton;

	
	/**
	 * init must run before any setter, because setWithReceivedGiftItem and updateButtonsState use
	 * the child views it looks up.
	 */
	public ReceivedGiftRowView(Context context) 
	{
		super(context);
		this.init();
		this.setClickable(true);
	}

	/**
	 * Inflates the layout directly into this FrameLayout, then caches its children and wires their
	 * click handlers.
	 */
	protected void init()
	{
		S8LayoutInflater.getInflater(this.getContext()).inflate(R.layout.received_gift_row_view, this, true);
		
		this.acceptGiftButton = this.findViewById(R.id.accept_gift_button);
		if (this.acceptGiftButton instanceof ImageView)
		{
			ImageView acceptImage = (ImageView)this.acceptGiftButton;
			if (acceptImage != null && acceptImage.getDrawable() != null)
			{
				// mutate() gives this button its own drawable state, so the alpha changes in
				// updateButtonsState do not spread to other views that load the same resource.
				acceptImage.getDrawable().mutate();
			}
		}
				
		this.giftBackButton = this.findViewById(R.id.gift_back_button);
		if (this.giftBackButton instanceof ImageView)
		{
			ImageView giftBackImage = (ImageView)this.giftBackButton;
			if (giftBackImage != null && giftBackImage.getDrawable() != null)
			{
				giftBackImage.getDrawable().mutate();
			}
		}
				
		this.ignoreGiftButton = this.findViewById(R.id.ignore_gift_button);
		if (this.ignoreGiftButton instanceof ImageView)
		{
			ImageView ignoreImage = (ImageView)this.ignoreGiftButton;
			if (ignoreImage != null && ignoreImage.getDrawable() != null)
			{
				ignoreImage.getDrawable().mutate();
			}
		}
				
		this.useGiftButton = this.findViewById(R.id.use_gift_button);
		if (this.useGiftButton instanceof ImageView)
		{
			ImageView useImage = (ImageView)this.useGiftButton;
			if (useImage != null && useImage.getDrawable() != null)
			{
				useImage.getDrawable().mutate();
			}
		}
		// The name button and the four action buttons are used without null checks, so the layout
		// must contain them; the two message labels and the date label are optional and are
		// checked wherever they are used.
		this.itemImageView = (S8ImageView)this.findViewById(R.id.item_image);
		this.firstMessageLabel = (S8AutoResizeTextView)this.findViewById(R.id.gift_send_label);
		this.secondMessageLabel = (S8AutoResizeTextView)this.findViewById(R.id.second_message_label);
		this.dateLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("time_label"));
		this.nameButton = (S8AutoResizeButton)this.findViewById(R.id.name_button);
		this.nameButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				gotoFriendsFarm(view);
			}
		});
		// The arrow is optional in the layout and, like the name button, leads to the sender's
		// board.
		this.arrowImage = (S8AutoResizeButton)this.findViewById(R.id.arrow_button);
		if (this.arrowImage != null)
		{
			this.arrowImage.setOnClickListener(new OnClickListener() {
				public void onClick(View view)
				{
					gotoFriendsFarm(view);
				}
			});
		}
		this.acceptGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				acceptGiftButtonPressed(view);
			}
		});
		this.giftBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				giftBackButtonPressed(view);
			}
		});
		this.ignoreGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				ignoreGiftButtonPressed(view);
			}
		});
		this.useGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view)
			{
				useGiftButtonPressed(view);
			}
		});
	}

	/**
	 * Takes a snapshot of the gift: later changes to receivedGiftItem are not seen until this
	 * method is called again.
	 */
	public void setWithReceivedGiftItem(ReceivedGiftItem receivedGiftItem)
	{
		this.giftId = receivedGiftItem.giftId;
		this.hasAcceptedGift = receivedGiftItem.hasAcceptedGift;
		this.itemId = receivedGiftItem.itemId;
		this.senderName = receivedGiftItem.senderName;
		this.senderAccountId = receivedGiftItem.senderAccountId;
		this.senderProfileId = receivedGiftItem.senderProfileId;
		this.serverCreatedTime = receivedGiftItem.receivedTime;
		
		// The item must exist for this id, because its image path and name are read without a
		// check.
		Item item = Item.loadById(this.itemId);
		String imagePath = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
		this.itemImageView.setImageUrl(imagePath);
		
		// "today" stays when the created time is missing or is not in the past. Example: with now
		// at 1000 and a created time of 400, the interval is 600 and is formatted by
		// StringUtil.friendlyStringForTimeInterval.
		String when = "today";
        if(this.serverCreatedTime >0) 
        {
        	int timeInterval = GameContext.instance().now()-this.serverCreatedTime;
        	if (timeInterval > 0)
        	{
              when = StringUtil.friendlyStringForTimeInterval(timeInterval);
        	}
        }
        
        this.nameButton.setText(this.senderName);
        if(this.hasAcceptedGift) 
        {
        	 if(this.firstMessageLabel != null) {
             	this.firstMessageLabel.setText(getResources().getString(ResourceHelper.getString("S_GIFT_FIRST_MSG_USE")));
             }
             if(this.secondMessageLabel != null) {
             	this.secondMessageLabel.setText(getResources().getString(ResourceHelper.getString("S_GIFT_SECOND_MSG")));
             }
        } else {
        	if(this.firstMessageLabel != null) {
             	this.firstMessageLabel.setText(getResources().getString(ResourceHelper.getString("S_GIFT_FIRST_MSG")));
             }
             if(this.secondMessageLabel != null) {
             	this.secondMessageLabel.setText(getResources().getString(R.string.S_BASE_OBJ_EXCLAMATION,item.name));
             }
        }
        if(this.dateLabel != null) {
        	this.dateLabel.setText(when);
        }

        // Sets which buttons are visible and the gift-back state; it also writes both message
        // labels again.
        this.updateButtonsState();
	}
	
	/**
	 * Call this after stored items or group members change, so the use and gift-back buttons match
	 * the new counts.
	 */
	public void refresh()
	{
		this.updateButtonsState();	
	}

	/**
	 * Accepting is passed to the host ProfileActivity when there is one; otherwise the static
	 * variant is used with a null second argument.
	 */
	public void acceptGiftButtonPressed(View sender)
	{
		if (this.hasAcceptedGift)
		{
			MessageDialogView.getView(this.getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "").show();
		}
		else
		{
			Context currentContext = this.getContext();
			if (currentContext instanceof ProfileActivity)
			{
				((ProfileActivity)currentContext).acceptGift(this.giftId);
			}
			else
			{
				ProfileActivity.staticAcceptGift(this.giftId, null);
			}
			
			// GiftActivity parameters are set in advance with the sender as recipient, so a later
			// gift-back from the profile page can find them.
			CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);
			CallCenter.set("GiftActivity", "onClosePageName", "ProfileActivity");
			CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
			// Marked locally at once, so the update below swaps the accept and ignore buttons for
			// gift-back and use without waiting for the server.
			this.hasAcceptedGift = true;
		}
		
		this.updateButtonsState();			
	}
	
	/**
	 * canSendGift comes from updateButtonsState; when it is false, only a dialog naming the sender
	 * is shown.
	 */
	public void giftBackButtonPressed(View sender)
	{	
		if (this.canSendGift == true) 
		{
			// With exactly one gift item there is nothing to choose, so the loop keeps that single
			// value and the code goes straight to the recipient page.
			if(GameContext.instance().giftItems.size() == 1) 
			{
				// check if there is only one gift item
				GiftItem item = null;
				for (String giftItemKey: GameContext.instance().giftItems.keySet())
				{
					item = GameContext.instance().giftItems.get(giftItemKey);
				}
				if(item != null) 
				{
					CallCenter.set("GiftRecipientActivity", "itemId", item.id);
					CallCenter.set("GiftRecipientActivity", "accountId", this.senderAccountId);
					// The return page is MessageCenterActivity by default; a PageSource overrides
					// it, and a hosting ProfileActivity comes next.
					String onBackClosePageName = "MessageCenterActivity";
					if (this.pageSource != null)
					{
						onBackClosePageName = this.pageSource.pageNameToReturn(this, ActionType.GiftBack);
					}
					else if (this.getContext() instanceof ProfileActivity)
					{
						onBackClosePageName = "ProfileActivity";
					}
					CallCenter.set("GiftRecipientActivity", "onClosePageName", onBackClosePageName);
				    CallCenter.set("GiftRecipientActivity", "onBackPageName", onBackClosePageName);
					CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_out_from_right);
					AppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_right, 0, 0);
				}
			} 
			else 
			{
				// With zero or several gift items, the GiftActivity picker opens with the sender
				// as recipient; the return page defaults to ProfileActivity.
				String onBackClosePageName;
				if (this.pageSource != null)
				{
					onBackClosePageName = this.pageSource.pageNameToReturn(this, ActionType.GiftBack);
				}
				else
				{
					onBackClosePageName = ("ProfileActivity");
				}
				CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);
			    CallCenter.set("GiftActivity", "onClosePageName", onBackClosePageName);
			    CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			    CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
			    CallCenter.set("GiftActivity", "onBackPageName", onBackClosePageName);
			    CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.slide_right);
			    CallCenter.set("GiftActivity", "onBackExitAnimation", R.anim.slide_in_to_right);
			    AppBase.jumpToPage("GiftActivity", R.anim.slide_out_from_right, R.anim.slide_left,  AppBase.menuSlideInSound);
			}
		} else {
			MessageDialogView.getView(this.getContext(), "header_failure.png", getResources().getString(R.string.S_GIFT_ALREADY_SENT, this.senderName), "", "", "").show();
		}
		
	}
	
	/**
	 * Uses the same guard as accept; it leaves hasAcceptedGift and the buttons unchanged, so the
	 * host is expected to update or remove the row.
	 */
	public void ignoreGiftButtonPressed(View sender)
	{
		if (this.hasAcceptedGift)
		{
			MessageDialogView.getView(this.getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "").show();
		}
		else
		{
			Context currentContext = this.getContext();
			if (currentContext instanceof ProfileActivity)
			{
				((ProfileActivity)currentContext).ignoreGift(this.giftId);
			}
			else
			{
				ProfileActivity.staticIgnoreGift(this.giftId, null);
			}
		}
	}
	
	public void useGiftButtonPressed(View sender)
	{	
		// Stored items are keyed by the item id as a string; at least one copy is needed before
		// navigating.
		UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(this.itemId));
		if ((userItem != null) && (userItem.count >= 1))
		{
			this.updateButtonsState();

			// StorageActivity is the destination unless FASHION_STORY is set, in which case
			// OrderSlotActivity is used.
			String destPageName = "StorageActivity";
			if (AppBase.FASHION_STORY())
			{
				destPageName = "OrderSlotActivity";
			}
			
			String onBackClosePageName;
			if (this.pageSource != null)
			{
				onBackClosePageName = this.pageSource.pageNameToReturn(this, ActionType.Use);
			}
			else
			{
				// Without a PageSource, the listed story flags return to ProfileActivity and every
				// other build returns to GameActivity.
				if(AppBase.RESTAURANT_STORY() || AppBase.BAKERY_STORY() || AppBase.TREASURE_STORY() || AppBase.NIGHTCLUB_STORY() || AppBase.FASHION_STORY())	{
					onBackClosePageName = ("ProfileActivity");
				}
				else {
					onBackClosePageName = ("GameActivity");
				}
			}
			
			CallCenter.set(destPageName, "onBackPageName", onBackClosePageName);
			CallCenter.set(destPageName, "onBackEnterAnimation", R.anim.slide_right);
			CallCenter.set(destPageName, "onBackExitAnimation", R.anim.slide_in_to_right);
			CallCenter.set(destPageName, "onClosePageName", onBackClosePageName);
			CallCenter.set(destPageName, "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set(destPageName, "onCloseExitAnimation", R.anim.slide_in_to_right);
			
			AppBase.jumpToPage(destPageName,R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
		}
		else
		{
			// Used when nothing is stored; the dialog names the item.
			Item item = Item.loadById(this.itemId);
			MessageDialogView.getView(this.getContext(), "header_failure.png", getResources().getString(R.string.S_BASE_NONE_IN_STORAGE, item.name), "", "", "").show();
		}
		
	}
	
	/**
	 * Tells the host it is being dismissed before opening the sender's board by profile id; the
	 * board is opened whether or not a host was notified.
	 */
	public void gotoFriendsFarm(View sender)
	{
		if (this.pageSource != null)
		{
			this.pageSource.dismissed(sender);
		}
		else
		{
			Context currentContext = this.getContext();
			if (currentContext instanceof ProfileActivity)
			{
				ProfileActivity profileActivity = ((ProfileActivity)currentContext);
				profileActivity.dismissed(sender);
			}
		}
		(CallCenter.getGameActivity()).gotoFriendsBoard(this.senderProfileId);
	}

	/**
	 * Accepted gifts show gift-back and use; unaccepted gifts show accept and ignore. Hidden
	 * buttons use INVISIBLE, so the row layout does not shift.
	 */
	public void updateButtonsState()
	{
		Resources resource = this.getContext().getResources();
		if (this.hasAcceptedGift)
		{
			this.acceptGiftButton.setVisibility(View.INVISIBLE);
			this.ignoreGiftButton.setVisibility(View.INVISIBLE);
			this.giftBackButton.setVisibility(View.VISIBLE);
			this.useGiftButton.setVisibility(View.VISIBLE);
			UserItem userItem = GameContext.instance().storedItems().get(String.valueOf(this.itemId));
			// The use button is enabled at full alpha 255 with at least one stored copy; otherwise
			// it is disabled and drawn at 128. An ImageView has its image alpha set, any other
			// view has its background alpha set.
			if ((userItem != null) && (userItem.count >= 1))
			{
				this.useGiftButton.setEnabled(true);
				if (this.useGiftButton instanceof ImageView)
				{
					 ImageView imageView = (ImageView)useGiftButton;
					 imageView.setAlpha(255);
				}
				else
				{
					Drawable drawable = this.useGiftButton.getBackground();
					if (drawable != null)
					{
						drawable.mutate();
						drawable.setAlpha(255);
					}
				}
			}
			else
			{
				this.useGiftButton.setEnabled(false);
				if (this.useGiftButton instanceof ImageView)
				{
					 ImageView imageView = (ImageView)useGiftButton;
					 imageView.setAlpha(128);
				}
				else
				{
					Drawable drawable = this.useGiftButton.getBackground();
					if (drawable != null)
					{
						drawable.mutate();
						drawable.setAlpha(128);
					}
				}
			}
			
			// Reset before the search so a sender who is no longer eligible is dimmed. Example:
			// sender 42 with a member {accountId 42, canSendGift true} gives true and alpha 255; a
			// null list or no match leaves false and 127.
			this.canSendGift = false;
			int alpha = 127;
			if(GameContext.instance().groupMembers != null) 
			{
				for(Iterator<StormHashMap> i = GameContext.instance().groupMembers.iterator();i.hasNext();) 
				{
					StormHashMap neighborItem=i.next();
					if(this.senderAccountId == neighborItem.getInt("accountId") && neighborItem.getBoolean("canSendGift")) 
					{
						this.canSendGift = true;
						alpha = 255;
						break;
					}
				}
			}			
			// Only the alpha changes here; the button stays enabled, and when canSendGift is false
			// the click shows a dialog.
			if (this.giftBackButton instanceof ImageView)
			{
				 ImageView imageView = (ImageView)giftBackButton;
				 imageView.setAlpha(alpha);
			}
			else
			{
				Drawable drawable = this.giftBackButton.getBackground();
				if (drawable != null)
				{
					drawable.mutate();
					drawable.setAlpha(alpha);					
				}
			}
			 
			 if(this.firstMessageLabel != null) {
	             	this.firstMessageLabel.setText(resource.getString(R.string.S_GIFT_FIRST_MSG_USE));
	            }
	            if(this.secondMessageLabel != null) {
	             	this.secondMessageLabel.setText(resource.getString(R.string.S_GIFT_SECOND_MSG));
	            }
		}
		else
		{
			this.acceptGiftButton.setVisibility(View.VISIBLE);
			this.ignoreGiftButton.setVisibility(View.VISIBLE);
			this.giftBackButton.setVisibility(View.INVISIBLE);
			this.useGiftButton.setVisibility(View.INVISIBLE);

			// canSendGift is not recomputed in this branch; the item must exist because its name
			// is read.
			Item item = Item.loadById(this.itemId);
			if(this.firstMessageLabel != null) {
	             	this.firstMessageLabel.setText(resource.getString(R.string.S_GIFT_FIRST_MSG));
	            }
	            if(this.secondMessageLabel != null) {
	             	this.secondMessageLabel.setText(getResources().getString(R.string.S_BASE_OBJ_EXCLAMATION,item.name));
	            }				
		}
	}
}
