package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.ProfileActivity;

/**
 * Lets the user pick the avatar of the profile from the avatar buttons of the layout. Each
 * button's tag is the index of its avatar.
 */
public class ChangeAvatarDialogView extends DialogView {
    private static final String[] AVATAR_BUTTONS = { "avatar_button_1", "avatar_button_2", "avatar_button_3" };

    public ChangeAvatarDialogView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(ResourceHelper.getLayout("change_avatar_dialog_view"), this, true);

        for (String name : AVATAR_BUTTONS) {
            findViewById(ResourceHelper.getId(name)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    avatarButtonTapped(v);
                }
            });
        }
        findViewById(ResourceHelper.getId("close_button")).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The avatar is recorded as {"gender":"female","index":n}, as in the other avatar choosers.
     */
    public void avatarButtonTapped(View sender) {
        ProfileActivity.setAvatar(getContext(), String.format("{\"gender\":\"female\",\"index\":%s}", sender.getTag()));
        dismiss();
    }
}
