/*
 * An overlay that shows a guide image with an optional speech-bubble message, and that can be
 * hidden and shown again without being dismissed. The image is loaded once in init from the name
 * passed to the constructor. setMessage then controls whether the bubble and label are visible.
 * hideOnly and showAgain only flip the view's own visibility, while hide tears it down through
 * dismiss.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;

public class GuideOverlayView extends DialogView {
	protected S8ImageView guideImageView;
	protected View bubbleImage;
	protected S8AutoResizeTextView messageLabel;
	
	public View guideView;
	public View fullScreenImageExplanationView;
	
	public GuideOverlayView(Context context, String image) {
		super(context);
		
		// Clears the inherited eatTouches flag before the layout is built.
		this.eatTouches = false;
		
		this.init(image);
	}

	protected void init(String image) {
		LayoutInflater li = S8LayoutInflater.getInflater(this.getContext());
		li.inflate(this.getLayout(), this, true);
		
		this.guideImageView = (S8ImageView) this.findViewById(R.id.guide_image_view);
		this.bubbleImage = this.findViewById(R.id.bubble_image);
		this.messageLabel = (S8AutoResizeTextView) this.findViewById(R.id.message_label);
		this.guideView = this.findViewById(ResourceHelper.getId("guide_view"));
		
		this.guideImageView.setImageUrl(image);
	}
	
	protected int getLayout() {
		return ResourceHelper.getLayout("guide_overlay_view");
	}
	
	public String message() {
		return this.messageLabel.getText().toString();
	}
	
	public void setMessage(String message) {
		// A null or empty message hides the bubble along with the label and clears the text, so
		// message() then returns an empty string.
		if (message == null || message.length() == 0) {
			if (this.messageLabel.getText() != null) {
				this.bubbleImage.setVisibility(View.INVISIBLE);
				this.messageLabel.setVisibility(View.INVISIBLE);
			}

			this.messageLabel.setText(null);
		} else if (!message.equals(this.messageLabel.getText())) {
			this.bubbleImage.setVisibility(View.VISIBLE);
			this.messageLabel.setVisibility(View.VISIBLE);
			this.messageLabel.setText(message);
		}
	}

	public void display() {
		super.display();
	}
	
	public void hide() {
	    dismiss();
	}
	
	public void hideOnly() {
	    this.setVisibility(View.INVISIBLE);
	}

	public void showAgain() {
	    this.setVisibility(View.VISIBLE);
	}
	
	public static GuideOverlayView viewWithGuideImage(Context context, String guideImageFileName) {
		return new GuideOverlayView(context, guideImageFileName);
	}
}
