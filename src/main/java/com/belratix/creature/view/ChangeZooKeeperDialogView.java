/*
 * Shows a dialog for picking the player's avatar from image buttons and highlights the current
 * choice. Construction inflates the layout, wires the buttons, then highlights the avatar stored
 * in the user info when one is set. An avatar is stored as a JSON string with an index field.
 * Tapping a button builds that string from the button's tag, hands it to the game activity,
 * dismisses the dialog and refreshes the current activity.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8AutoResizeButton;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeZooKeeperDialogView extends DialogView {

	protected S8AutoResizeButton firstAnimalButton;
	protected S8AutoResizeButton secondAnimalButton;
	protected S8AutoResizeButton thirdAnimalButton;
	protected S8AutoResizeButton fourthAnimalButton;
	protected S8AutoResizeButton fifthAnimalButton;
	protected S8AutoResizeButton sixthAnimalButton;
	protected S8AutoResizeButton cancelButton;
	/**
	 * Positional list where slot i holds the button for avatar index i + 1; slots whose button is
	 * not found stay null.
	 */
	protected ArrayList<S8AutoResizeButton> avatarButtons;

	public ChangeZooKeeperDialogView(Context context) {
		super(context);

		this.init();
		if (GameContext.instance().userInfo.isAvatarSet())
		{
			this.setSelectedAvatar(GameContext.instance().userInfo.avatar);
		}
		else
		{
			this.setSelectedAvatar(null);
		}
	}
	
	protected void init() {
		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(R.layout.change_zoo_keeper_dialog_view, this, true);
		// only the second and fifth avatar buttons are present in the layout
		secondAnimalButton = (S8AutoResizeButton) findViewById(R.id.second_animal_button);
		fifthAnimalButton = (S8AutoResizeButton) findViewById(R.id.fifth_animal_button);
		
		avatarButtons = new ArrayList<S8AutoResizeButton>();
		avatarButtons.add(firstAnimalButton);
		avatarButtons.add(secondAnimalButton);
		avatarButtons.add(thirdAnimalButton);
		avatarButtons.add(fourthAnimalButton);
		avatarButtons.add(fifthAnimalButton);
		avatarButtons.add(sixthAnimalButton);

		// Click listeners are attached only to buttons that exist.
		for (int i = 0; i < avatarButtons.size(); i ++) {
			Button selectedButton = avatarButtons.get(i);
			if (selectedButton != null) {
				selectedButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						avatarButtonTapped(v);
					}
				});
			}
		}
		
		cancelButton = (S8AutoResizeButton) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public static ChangeZooKeeperDialogView dialog(Context context) {
		ChangeZooKeeperDialogView view = new ChangeZooKeeperDialogView(context);

		return(view);
	}
	
	/**
	 * Both buttons are first reset to their unselected images, so at most one shows as selected; a
	 * null or empty string leaves them all unselected.
	 */
	public void setSelectedAvatar(String avatarString) {	
		secondAnimalButton.setBackgroundResource(R.drawable.avatar_2);
		fifthAnimalButton.setBackgroundResource(R.drawable.avatar_5);

		if (avatarString == null || avatarString.length() == 0) {
			return;
		}

		// Unparseable JSON is only logged and leaves avatarDict null, which falls back to index 1.
		JSONObject avatarDict = null;
		try {
			avatarDict = new JSONObject(avatarString);				
		} catch (JSONException e) {
			Log.d("Storm8", e.toString(), e.getCause());
		}
		
		// A missing or zero index also falls back to 1. For {"index":5}, the drawable
		// "avatar_5_selected" is used on list slot 4.
		int idx = 1;
		if (avatarDict != null && avatarDict.optInt("index") != 0) {
			idx = avatarDict.optInt("index");
		}
		
		// Resolves the drawable by name at runtime, so a drawable named avatar_N_selected must
		// exist for each index in use; getIdentifier returns 0 when none matches.
		int selectedResId = getResources().getIdentifier(String.format("avatar_%d_selected", idx), "drawable", getContext().getPackageName());
		
		// Converts the 1-based index to a list position; a null slot is left unchanged.
		Button selectedButton = avatarButtons.get(idx - 1);
		if(selectedButton != null) {
			selectedButton.setBackgroundResource(selectedResId);
		}
		
	}
	
	public void avatarButtonTapped(View sender) {
		// The button tag must parse as an integer, otherwise parseInt throws
		// NumberFormatException; tag 2 yields {"gender":"female","index":2}.
		String avatarString = String.format("{\"gender\":\"female\",\"index\":%d}", Integer.parseInt(sender.getTag().toString()));		
		CallCenter.getGameActivity().setUserAvatar(avatarString);
		
		// Dismisses before asking the current activity to refresh, so the refresh runs after the
		// dialog is gone.
		this.dismiss();
		
		AppBase.instance().currentActivity().refresh();
	}
	
}
