/*
 * A reusable row listing one game app: setup fills the name, the icon URL and a play or download
 * button. Pressing that button asks the current game activity to start the app by its launch URL.
 * Layout and view ids are resolved by name through ResourceHelper rather than through generated
 * constants.
 */
package com.belratix.dolphin.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.model.GameAppDescription;

public class GameAppRowView extends RelativeLayout {

	protected S8ImageView gameAppImageView;
	protected S8AutoResizeTextView gameAppNameLabel;
	protected ImageButton actionButton;
	protected GameAppDescription appDescription;
	
	public GameAppRowView(Context context) {
		super(context);
		
		this.init();
	}
	
	protected void init() {
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(ResourceHelper.getLayout("game_app_row_view"), this, true);
		
		this.gameAppImageView = (S8ImageView) this.findViewById(ResourceHelper.getId("game_app_image_view"));
		this.gameAppNameLabel = (S8AutoResizeTextView) this.findViewById(ResourceHelper.getId("game_app_name_label"));
		this.actionButton = (ImageButton) this.findViewById(ResourceHelper.getId("action_button"));
		
		this.actionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				actionButtonPressed();
			}
		});
	}
	
	public void setup(GameAppDescription desc) {
		this.appDescription = desc;
		
		this.gameAppNameLabel.setText(desc.name);
		this.gameAppImageView.setImageUrl(desc.iconImagePath);
		// Visibility and enabled state are reset on every setup, so a row reused after a failed
		// lookup becomes usable again.
		this.actionButton.setVisibility(View.VISIBLE);
		this.actionButton.setEnabled(true);
		
		try {
			if (desc.launchable(this.getContext())) {
				this.actionButton.setImageResource(R.drawable.dialog_button_play);
			} else {
				this.actionButton.setImageResource(R.drawable.dialog_button_download);
			}
		} catch (ActivityNotFoundException e) {
			this.actionButton.setEnabled(false);
		}
	}
	
	protected void actionButtonPressed() {
		// Uses the description from the latest setup, so setup must run before the button can be
		// pressed.
		CallCenter.getGameActivity().startGameApp(this.appDescription.appLaunchUrl);
	}
}
