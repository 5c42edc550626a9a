/*
 * Extends the tutorial guide overlay with a second message label and a continue button. setMessage
 * mirrors each message into the second label. The continue button advances the tutorial, closes
 * the overlay and opens the market menu.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ContextMenu;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.dolphin.view.GuideOverlayView;

public class CreatureGuideOverlayView extends GuideOverlayView {

	protected S8AutoResizeTextView messageLabel2;
	protected S8AutoResizeButton continueButton;
	public boolean explanationStyle;

	public CreatureGuideOverlayView(Context context, String guideImageName) {
		super(context, guideImageName);
	}

	public static CreatureGuideOverlayView viewWithGuideImage(Context context, String guideImage) {
		return new CreatureGuideOverlayView(context, guideImage);
	}

	protected void init(String guideImage) {
		super.init(guideImage);
		// fullScreenImageExplanationView is a base field, assigned here from this layout.
		fullScreenImageExplanationView = findViewById(ResourceHelper.getId("full_screen_image_explanation_view"));
		messageLabel2 = (S8AutoResizeTextView)findViewById(ResourceHelper.getId("message_label2"));
		continueButton = (S8AutoResizeButton)findViewById(ResourceHelper.getId("continue_button"));
		if(this.continueButton!=null)
		{
			this.continueButton.setOnClickListener(new OnClickListener() {
                public void onClick(View sender) {
                    pressContinueButton(sender);
                }
            }); 			
		}
		
	}

	protected int getLayout() {
		return ResourceHelper.getLayout("creature_guide_overlay_view");
	}

	public void setMessage(String message) {
		super.setMessage(message);
		// messageLabel2 is used without a null check, so the layout must provide message_label2.
		// Null or empty text clears it; other text is written only when it differs, so repeating a
		// message leaves the view untouched.
		if (message == null || message.length()==0)
			messageLabel2.setText(null); 
		else
		{
			if(!message.equals(messageLabel2.getText().toString()))
				messageLabel2.setText(message);
		}
				
    }

	public void pressContinueButton(View sender)
	{		
		// The tutorial step is recorded before the overlay is dismissed, and the market menu opens
		// last, with the game activity as its target.
		TutorialParser.instance().tappedOnAcceptButton();
        this.dismiss();
        ContextMenu.menu().showMenuWithTarget("market-menu", CallCenter.getGameActivity());
       
	}

}
