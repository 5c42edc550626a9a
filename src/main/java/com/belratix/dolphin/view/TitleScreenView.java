package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;

/**
 * The title screen, the game activity's content from the start until the first login has loaded
 * the game (GameActivityBase.hideTitleScreen).
 */
public class TitleScreenView extends FrameLayout {
    public TitleScreenView(Context context) {
        super(context);
        S8LayoutInflater.getInflater(context).inflate(R.layout.title_screen_view, this, true);
    }
}
