/*
 * A full-screen tutorial dialog that shows a guide image, a message and two exits: continue calls
 * accepted() and close calls dismiss(). The one-argument constructor inflates the layout from
 * getLayout and binds the views. The message and image are applied afterwards through
 * setupWithMessage, called by the three-argument constructor, the static factory or
 * setupWithDictionary.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class FullScreenGuideOverlayView extends TutorialDialogView {
	protected S8ImageView guideImageView;
	protected S8AutoResizeTextView messageLabel;
	protected S8AutoResizeButton continueButton;
	protected View closeButton;
	
	public FullScreenGuideOverlayView(Context context, String message, String image){
		this(context);
		setupWithMessage(message, image);
	}
	
	public FullScreenGuideOverlayView(Context context) {
		super(context);
				
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());		
		// getLayout is overridable and called from the constructor, so a subclass override runs
		// before that subclass's own fields are initialized.
		li.inflate(this.getLayout(), this, true);
		
		tutorialArrowImageView = (ImageView) findViewById(R.id.tutorial_arrow_image_view);
		guideImageView = (S8ImageView) findViewById(R.id.guide_image_view);
		messageLabel = (S8AutoResizeTextView) findViewById(R.id.message_label);
		continueButton = (S8AutoResizeButton) findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				accepted();
			}
		});

		closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});	
		
	}


	public void setupWithMessage(String message, String image) {
		// The image view may be absent from a subclass layout. The message label has no such check
		// and must exist.
		if (guideImageView != null) {
			String url = ImageUtilExtensions.guideFullScreenImageUrl(image);		
			guideImageView.setImageUrl(url);
		}
		
		messageLabel.setText(message);
	}
		
	public static FullScreenGuideOverlayView viewWithMessage(Context context, String message, String image) {
		return new FullScreenGuideOverlayView(context, message, image);
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("full_screen_guide_overlay_view");
	}

	@Override
	public void setupWithDictionary(StormHashMap dict) {
		// The image file name comes from the "guide" key and the text from "message".
		setupWithMessage(dict.getString("message"), dict.getString("guide"));
		
	}
}
