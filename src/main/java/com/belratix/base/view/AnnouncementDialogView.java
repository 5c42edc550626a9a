package com.belratix.base.view;

import android.content.Context;
import android.view.View;

import com.belratix.base.AnnouncementNotice;

/**
 * A news announcement: the web content of a MandatoryDialogView, but the player can always close
 * it, whether or not the notice asks for a button.
 */
public class AnnouncementDialogView extends MandatoryDialogView {
    public AnnouncementDialogView(Context context, AnnouncementNotice notice) {
        super(context);
        init(notice);
        button.setVisibility(View.VISIBLE);
    }
}
