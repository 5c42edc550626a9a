/*
 * Builds a redeem dialog from a string map. The constructor inflates the layout and wires the
 * buttons, and init then fills the labels and chooses between a gold panel and a cash panel.
 * getView is the entry point: it constructs the view and calls init(dict), which reads nine string
 * keys and passes them on in order to the positional init. The main button and the optional
 * get-gold button both go to mainButtonClicked. The action string is the only state kept between
 * init and a click.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.utilities.DialogManager;

public class RedeemDialogView extends DialogView {
	/**
	 * Construction and init happen together here. A view built only through the constructor has a
	 * null action, so its main button would simply dismiss.
	 */
	static public RedeemDialogView getView(Context context, StormHashMap dict) {
		RedeemDialogView mdv = new RedeemDialogView(context);
		mdv.init(dict);
		return mdv;
	}
	
	protected ImageView headerImageView;
	protected S8AutoResizeTextView descriptionLabel;
	protected S8AutoResizeTextView offerTitleLabel;
	protected S8AutoResizeTextView offerDescriptionLabel;
	
	protected S8AutoResizeButton mainButton;
	protected ImageButton closeButton;
	protected S8AutoResizeButton getGoldButton;
	
	protected View redeemGoldView;
	protected View newCashView;
	protected S8AutoResizeTextView cashNeededLabel;
    protected S8AutoResizeTextView cashToBePurchasedLabel;
    protected S8AutoResizeTextView favorsNeededLabel;
 	
	protected String action;
    
	public RedeemDialogView(Context context) {
		super(context);
		
		// Inflated with no parent and attached only by addView at the end of the constructor, so
		// every lookup below searches this detached tree.
		View view = S8LayoutInflater.getInflater(getContext()).inflate(R.layout.redeem_dialog_view, null, false);
		
		headerImageView = (ImageView)view.findViewById(R.id.header_image);
		descriptionLabel = (S8AutoResizeTextView)view.findViewById(R.id.description_label);
		
		// Views found through ResourceHelper.getId by name can be absent from the layout, which is
		// why init null-checks each of them. The main and close buttons are dereferenced without a
		// check.
		offerTitleLabel =  (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("offer_title_label"));
		
		offerDescriptionLabel = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("offer_description_label"));
		
		mainButton = (S8AutoResizeButton)view.findViewById(R.id.main_button);
		closeButton = (ImageButton)view.findViewById(R.id.close_button);
		
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mainButtonClicked();
			}
		});
		
		getGoldButton = (S8AutoResizeButton)view.findViewById(ResourceHelper.getId("get_gold_button"));
		// The get-gold button is optional and shares the main button's handler, so the two buttons
		// behave identically.
		if (getGoldButton != null) {
			getGoldButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mainButtonClicked();
				}
			});
		}
		
		redeemGoldView = view.findViewById(ResourceHelper.getId("redeem_gold_view"));
		newCashView = view.findViewById(ResourceHelper.getId("new_cash_view"));
		
		cashNeededLabel = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("cash_needed_label"));
        cashToBePurchasedLabel = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("cash_to_be_purchased_label"));
        favorsNeededLabel = (S8AutoResizeTextView)view.findViewById(ResourceHelper.getId("favors_needed_label"));
				
		addView(view);
	}
	
	/**
	 * Every label write is guarded, so a layout that lacks a view just skips that field. The
	 * action is stored for mainButtonClicked.
	 */
	protected void init(String headerImage, String description, String offerTitle, String offerDescription, String actionValue, String buttonImage, String cashNeeded, String cashToBePurchased, String favorsNeeded) {
		int headerResource = ImageUtil.getResourceIdByName(getContext(), headerImage);
		
		if (headerImageView != null) {
			headerImageView.setImageResource(headerResource);
		}
		
		if (descriptionLabel != null) {
			descriptionLabel.setText(description);
		}
		
		if (offerTitleLabel != null) {
			offerTitleLabel.setText(offerTitle);
		}
		
		if (offerDescriptionLabel != null) {
			offerDescriptionLabel.setText(offerDescription);
		}
		
		this.action = actionValue;
		
		// buttonImage is tried first as a drawable name. Only when that lookup yields 0 are the
		// prefixes checked, "setTitle:<text>" and then "setTitleAndImage:<text>;<drawable>". A
		// value that matches none leaves the button unchanged, and a null or empty value skips all
		// of this.
		if (buttonImage != null && buttonImage.length() != 0) {
			int buttonImageResource = ImageUtil.getResourceIdByName(getContext(), buttonImage);
			if (buttonImageResource != 0) {
				mainButton.setBackgroundResource(buttonImageResource);
			} else if (buttonImage.startsWith("setTitle:")) {
				String buttonText = buttonImage.substring("setTitle:".length());
				mainButton.setText(buttonText);
			} else if (buttonImage.startsWith("setTitleAndImage:")) {
				// For "setTitleAndImage:Buy;btn_green", split gives ["Buy", "btn_green"], so the
				// background comes from btn_green and the text is Buy. The text after the prefix
				// must contain a ';' for index 1 to exist.
				String[] titleAndImage = buttonImage.substring("setTitleAndImage:".length()).split(";");
				mainButton.setBackgroundResource(ResourceHelper.getDrawable(titleAndImage[1]));
				mainButton.setText(titleAndImage[0]);
			}
		}
		
		// A non-empty cashNeeded shows the cash panel with its three labels and hides the gold
		// panel. Otherwise the gold panel is shown and the cash panel hidden. INVISIBLE keeps each
		// panel's layout space.
		if (cashNeeded != null && cashNeeded.length() != 0) {
			if (newCashView != null) {
				newCashView.setVisibility(View.VISIBLE);
			}
			
			if (cashNeededLabel != null) {
				cashNeededLabel.setText(cashNeeded);
			}
			
			if (cashToBePurchasedLabel != null) {
				cashToBePurchasedLabel.setText(cashToBePurchased);
			}
			
			if (favorsNeededLabel != null) {
				favorsNeededLabel.setText(favorsNeeded);
			}
			
			if (redeemGoldView != null) {
				redeemGoldView.setVisibility(View.INVISIBLE) ;
			}
			
		} else {
			if (newCashView != null) {
				newCashView.setVisibility(View.INVISIBLE);
			}
			
			if (redeemGoldView != null) {
				redeemGoldView.setVisibility(View.VISIBLE);
			}
		}
	} 
	
	@Override
	public void init(StormHashMap dict) {
		init(dict.getString("headerImage"), 
				dict.getString("description"), 
				dict.getString("offerTitle"),
				dict.getString("offerDescription"),
				dict.getString("action"),
				dict.getString("buttonImage"),
				dict.getString("cashNeeded"),
				dict.getString("cashToBePurchased"),
				dict.getString("favorsNeeded"));
    }
	
	/**
	 * Short-circuit order matters here. An empty or null action dismisses without calling
	 * DialogManager. Otherwise the dialog closes only when handleAction returns true, so an
	 * unhandled action leaves it open.
	 */
	public void mainButtonClicked() {
		if (action == null || action.length() == 0 || DialogManager.instance().handleAction(getContext(), action)) {
		    dismiss();
		}
	}
}
