/*
 * Shows a yes/no confirmation dialog. On yes it calls a named method on a target object by
 * reflection, passing the stored argument when there is one. The constructor inflates the layout,
 * sets the title image and description, stores the target, action name, argument and parameter
 * type, and wires both buttons; no just dismisses. show adds a guide image when the game guide
 * setting is non-empty, then lets the superclass show the dialog.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.base.view.S8AutoResizeTextView;

import java.lang.reflect.Method;

public class ConfirmDialogView extends DialogView {
	
    protected ImageView titleImage;
    protected ImageView guideImageView;
    protected S8AutoResizeTextView descriptionLabel;
    protected S8AutoResizeButton yesButton;
    protected S8AutoResizeButton noButton;
    protected Object target;
    protected String action;
    protected Object object;
    protected Class<?> paraType;
    
    public ConfirmDialogView(Context context, String title, String description, Object target, String action, Object object, Class<?> paraType){
    	super(context);
    	LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
    	View view = inflater.inflate( getLayout(), this, true);
    	
    	titleImage = (ImageView)view.findViewById( ResourceHelper.getId("confirm_dialog_title") );
    	guideImageView = (ImageView) findViewById( ResourceHelper.getId("guide_image_view") );
    	descriptionLabel = (S8AutoResizeTextView)view.findViewById( ResourceHelper.getId("confirm_dialog_description") );
    	yesButton = (S8AutoResizeButton)view.findViewById( ResourceHelper.getId("confirm_dialog_yes_button") );
    	noButton = (S8AutoResizeButton)view.findViewById( ResourceHelper.getId("confirm_dialog_no_button") );
    	
    	// Each view may be missing from the layout, so each one is null-checked before use.
    	if (titleImage != null)
    		titleImage.setImageResource( ResourceHelper.getDrawable("header_confirm") );
    	if (descriptionLabel != null)
    		descriptionLabel.setText( description );
    	
    	this.target = target;
    	this.action = action;
    	this.object = object;
    	this.paraType = paraType;

    	//Register listeners on yes/no buttons.
    	if( yesButton != null ){
	    	yesButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmed();
				}
			});
    	}
    	if( noButton != null){
    		noButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			} );
    	}
    }
    
    protected int getLayout(){
    	return ResourceHelper.getLayout( "confirm_dialog_view" );
    }
    
    public void confirmed(){
		//Call target's confirm action.
		dismiss();
		try {
			// With an argument, the lookup uses the action name and paraType: action "buy" with
			// Integer.class needs a public buy(Integer) on the target. Without one, it needs a
			// public method that takes no parameters.
			if (object != null) {
				Method method = target.getClass().getMethod(this.action, this.paraType);
				method.invoke(target, this.object);
			} else {
				Method method = target.getClass().getMethod(this.action);
				method.invoke(target, null);
			}
    	} catch (Exception e) {
    		// Any lookup or invocation failure is only logged, and the dialog is already gone.
    		Log.e("Storm8", "Confirm Dialog Error!", e);
    	}
    }
    
    public void show() {
        if (GameContext.instance().appConstants.gameGuide() != null &&
        GameContext.instance().appConstants.gameGuide().length() > 0)
        {
            if (guideImageView != null)
                guideImageView.setImageResource(GameContext.instance().appConstants.guideImagePath());
        }
        super.show();
    }
}
