package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.app.model.GameContext;

/**
 * The small form of AvatarDisplayView, for rows of players.
 */
public class AvatarThumbDisplayView extends AvatarDisplayView {
    public AvatarThumbDisplayView(Context context) {
        super(context);
    }

    public AvatarThumbDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Players pick their avatar in the avatar market only in games that have one; the others
     * show the plain avatar image instead.
     */
    public static boolean shouldShowAvatarThumbnail() {
        GameContext gc = GameContext.instance();
        return gc.avatarMarketTabs != null && !gc.avatarMarketTabs.isEmpty();
    }

    @Override
    protected String suffix() {
        return "_thumb";
    }
}
