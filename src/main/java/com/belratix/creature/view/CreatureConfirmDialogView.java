/*
 * Builds a confirmation dialog showing an item's thumbnail, name and price, and calls a named
 * method on a target when the user confirms. dialogWithItem picks the price: it prefers favorCost
 * with the gem icon and falls back to the coin cost when favorCost is zero. Both
 * dialogWithItemName forms always show coins. The twelve-argument constructor delegates to the
 * nine-argument one and then sets the prompt and button texts. Confirm resolves the action by
 * reflection on the target, and both buttons dismiss the dialog.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ConfirmDialogView;

import java.lang.reflect.Method;

public class CreatureConfirmDialogView extends ConfirmDialogView {

	/**
	 * A field initializer runs after the ConfirmDialogView constructor returns and before this
	 * class's constructor body, so the view is looked up in time for the image setup below.
	 */
	protected S8ImageView itemImageView = (S8ImageView)findViewById(ResourceHelper.getId("item_image_view"));
	protected S8AutoResizeTextView itemNameLabel;
	protected View coinsView;
	protected S8ImageView coinsIcon;
	protected S8AutoResizeTextView amountLabel;
	protected S8AutoResizeTextView promptLabel;
	
	protected int getLayout() {
		return R.layout.creature_confirm_dialog_view;
	}
	
	public static CreatureConfirmDialogView dialogWithItem(Context context, 
														   Item item, 
														   String prompt, 
														   String yesButtonText,
														   String noButtonText,
														   Object target,
														   String action,
														   Object objectToAction,
														   Class<?> objectClass) {
		
		// For example, favorCost 0 and cost 500 give price 500 with coins, while favorCost 3 gives
		// 3 with the gem icon whatever the cost is.
		long price = item.favorCost;
		boolean isFavor = true;
		
		if (price == 0) {
			price = item.cost;
			isFavor = false;
		}
		
		return new CreatureConfirmDialogView(context, 
											 item.name, 
											 price, 
											 item.imagePath, 
											 prompt, 
											 yesButtonText, 
											 noButtonText, 
											 target, 
											 action, 
											 objectToAction, 
											 objectClass,
											 isFavor);
		
	}
	
	public static CreatureConfirmDialogView dialogWithItemName(Context context, 
			String itemName, 
			long priceAmount, 
			String imagePath, 
			Object target,
			String action,
			Object objectToAction,
			Class<?> objectClass) {
		// This form sets no prompt or button texts, and isFavor is false, so the coin icon from
		// the layout is kept.
		return new CreatureConfirmDialogView(context, itemName, priceAmount, imagePath, target, action, objectToAction, objectClass, false);
	}

	public static CreatureConfirmDialogView dialogWithItemName(Context context, 
															   String itemName, 
															   long priceAmount, 
															   String imagePath,
															   String prompt, 
															   String yesButtonText,
															   String noButtonText,
															   Object target,
															   String action,
															   Object objectToAction,
															   Class<?> objectClass) {
		return new CreatureConfirmDialogView(context, itemName, priceAmount, imagePath, prompt, yesButtonText, noButtonText, target, action, objectToAction, objectClass, false);
	}
	
	/* Show coins */
	public CreatureConfirmDialogView(Context context, 
			String itemName, 
			long priceAmount, 
			String imagePath,
			String prompt, 
			String yesButtonText,
			String noButtonText,
			Object target,
			String action,
			Object objectToAction,
			Class<?> objectClass,
			boolean isFavor) {
	
		// The shorter constructor runs first, so the buttons already have their click listeners
		// when their labels are set here.
		this(context, itemName, priceAmount, imagePath, target, action, objectToAction, objectClass, isFavor);
		promptLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("prompt_label"));
		if (promptLabel != null) {
			promptLabel.setText(prompt);
		}
		if (yesButton != null) {
			yesButton.setText(yesButtonText);
		}
		if (noButton != null) {			
			noButton.setText(noButtonText);
		}
	}

	/* Show coins */
	public CreatureConfirmDialogView(Context context, 
			String itemName, 
			long priceAmount, 
			String imagePath,
			Object target,				
			String action,
			Object objectToAction,
			Class<?> objectClass,
			boolean isFavor) {
				
		// The item name and an empty string go to the base dialog, along with the target, action,
		// argument object and its class, which the confirm handler later reads.
		super(context, itemName, "", target, action, objectToAction, objectClass);
		
		// Without an image path, the image view keeps its layout default; a given path is turned
		// into a thumbnail URL before loading.
		if(itemImageView!=null && imagePath!=null)
		{
			String imagePathUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(imagePath);
			itemImageView.setImageUrl(imagePathUrl);
		}
		
		itemNameLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("item_name_label"));
		if(itemNameLabel!=null)
		{
			itemNameLabel.setText(itemName);
		}
		
		coinsView = findViewById(ResourceHelper.getId("coins_view"));
		coinsIcon = (S8ImageView)findViewById(ResourceHelper.getId("coins_icon"));
		// coinsIcon is used without a null check, so a layout used with isFavor true must contain
		// coins_icon. When isFavor is false, the icon stays as the layout draws it.
		if (isFavor ) {
            coinsIcon.setImageResource(R.drawable.gem_small);
		}
		
		amountLabel = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("amount_label"));
		if(amountLabel!=null)
		{
			amountLabel.setText(String.valueOf(priceAmount));
		}
		// Taps on either button go to this class's handlers; a button missing from the layout
		// simply gets no listener.
		if (yesButton != null) {
			yesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmYesButtonTapped();
				}
			});
		}
		if (noButton != null) {			
			noButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmNoButtonTapped();					
				}
			});
		}
		
	}
	
	/**
	 * With an object set, calls action(object) using paraType; without one, calls the no-argument
	 * action. getMethod finds only public methods. Any exception is only logged, and the dialog is
	 * dismissed either way.
	 */
	public void confirmYesButtonTapped(){
		try{
			Method method;
			if(this.object!=null)
			{
				// getMethod matches the declared parameter type exactly, so paraType must be that
				// type and not a subclass. A mismatch throws NoSuchMethodException, which the
				// catch below logs.
				method = this.target.getClass().getMethod(this.action,this.paraType);
				method.invoke(this.target, new Object[]{object});
			}
			else
			{
				method = this.target.getClass().getMethod(this.action);
				method.invoke(this.target, (Object[]) null);
			}			
		}
		catch(Exception e){
			Log.e("Storm8", "CreatureConfirmDialogView: confirm action " + this.action + " failed", e);
		}
		
		this.dismiss();
	}
	
	public void confirmNoButtonTapped(){
		this.dismiss();
	}
}
