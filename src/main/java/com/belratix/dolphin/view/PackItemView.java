/*
 * A market item view whose only work is finding the info button; the setup, dealloc, button-press
 * and pack-info hooks it overrides or adds do nothing.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.base.view.S8AutoResizeButton;

public class PackItemView extends MarketItemView {
    private S8AutoResizeButton infoButton;

    public PackItemView(Context context) {
        super(context);
    }

    protected void initOutlets() {
        this.infoButton = (S8AutoResizeButton) findViewById(R.id.info_button);
    }

    protected void dealloc() {
    }

    protected void setupWithObject(Item item) {
    }

    @Override
    public void itemButtonPressed(View button) {
    }

    public void showPackInfo() {
    }
}
