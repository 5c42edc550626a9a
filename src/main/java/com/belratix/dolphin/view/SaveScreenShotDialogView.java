/*
 * Previews a screenshot bitmap and reports the player's choice to a Delegate: save to photos,
 * publish to Facebook, discard, or send to friends. Each button handler first dismisses, which
 * releases the image, and then calls the matching delegate method. The Facebook and
 * send-to-friends buttons are optional in the layout. The Facebook button is wired but then hidden
 * with GONE.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;

public class SaveScreenShotDialogView extends DialogView {
	/**
	 * Each button press calls exactly one of these methods, after the dialog has already been
	 * dismissed.
	 */
	public interface Delegate {
	    void saveToPhotos();
	    void publishToFacebook();
	    void discard();
	    void sendToFriends();
	}

	/**
	 * The delegate must be non-null, because every handler calls it without a check.
	 */
	public static SaveScreenShotDialogView dialogWithImage(Context context, Bitmap image, Delegate delegate) {
		SaveScreenShotDialogView view = new SaveScreenShotDialogView(context, image, delegate);
		return view;
	}
	
	public SaveScreenShotDialogView(Context context, Bitmap image, Delegate delegate) {
		super(context);
		mDelegate = delegate;
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
	    li.inflate(R.layout.save_screen_shot_dialog_view, this, true);
	    screenShotImageView = (ImageView)findViewById(R.id.screen_shot_image_view);
	    closeButton= (ImageButton)findViewById(R.id.close_button);
	    closeButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View sender) {
	    		closeButtonTapped(sender);
	    	}
	    });
	    saveToPhotosButton = (S8AutoResizeButton)findViewById(R.id.save_to_photos_button);
	    saveToPhotosButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View sender) {
	    		saveToPhotosTapped(sender);
	    	}
	    });
	    publishToFacebookButton = (S8AutoResizeButton)findViewById(R.id.publish_to_facebook_button);
	    // The Facebook button may be missing from the layout, so it is null-checked both here and
	    // below.
	    if (publishToFacebookButton != null) {
	        publishToFacebookButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View sender) {
	                publishToFacebookTapped(sender);
	            }
	        });
	    }
	    sendToFriendsButton = (ImageButton)findViewById(R.id.send_to_friends_button);
	    if (sendToFriendsButton != null) {
	        sendToFriendsButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View sender) {
	                sendToFriendsTapped(sender);
	            }
	        });
	    }
	    
	    
	    screenShotImageView.setImageBitmap(image);
	    // GONE removes the Facebook button from layout entirely, so only the other buttons stay
	    // reachable.
	    if (publishToFacebookButton != null) {
	        publishToFacebookButton.setVisibility(View.GONE);
	    }
	}
	
	
	@Override
	public void dismiss() {
		// Clearing the drawable's callback and the image drops the view's hold on the screenshot.
		// Nulling the field makes a repeated dismiss skip this block.
		if (screenShotImageView != null) {
			Drawable drawable = screenShotImageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
			screenShotImageView.setImageDrawable(null);
			screenShotImageView = null;
		}
		super.dismiss();
	}
	
	public void closeButtonTapped(View sender) {
		dismiss();
	    // Because dismiss runs first, the image is already released when the delegate is called.
	    this.mDelegate.discard();
	}
	
	public void saveToPhotosTapped(View sender) {
		dismiss();
	    this.mDelegate.saveToPhotos();
	}
	
	public void publishToFacebookTapped(View sender) {
		dismiss();
	    this.mDelegate.publishToFacebook();
	}

	private void sendToFriendsTapped(View sender) {
		dismiss();
		this.mDelegate.sendToFriends();
	}

	private Delegate mDelegate;
	
	private ImageView screenShotImageView;
	private ImageButton closeButton;
	private S8AutoResizeButton saveToPhotosButton;
	private S8AutoResizeButton publishToFacebookButton;
	private ImageButton sendToFriendsButton;
}
