package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.KarmaRowViewBase;

/**
 * A row of the karma board of this app; KarmaRowViewBase holds its behaviour.
 */
public class KarmaRowView extends KarmaRowViewBase {
    public KarmaRowView(Context context) {
        super(context);
    }
}
