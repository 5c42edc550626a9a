/*
 * Sets an image view's picture from a profile avatar: the drawable name is "avatar_", gender, "_",
 * index, then suffix(), which subclasses override to pick another size of the same picture.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.dolphin.model.ProfileAvatar;

/**
 * Shows a player's avatar picture, named after its gender and index: {"gender":"female",
 * "index":5} shows avatar_female_5.
 */
public class AvatarDisplayView extends ImageView {
    public AvatarDisplayView(Context context) {
        super(context);
    }

    public AvatarDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, so the full-size image is used; AvatarThumbDisplayView returns "_thumb".
     */
    protected String suffix() {
        return "";
    }

    public void setupWithAvatar(ProfileAvatar avatar) {
        // For example, gender "male", index 2 and suffix "_thumb" give avatar_male_2_thumb.
        setImageResource(ResourceHelper.getDrawable("avatar_" + avatar.gender + "_" + avatar.index + suffix()));
    }
}
