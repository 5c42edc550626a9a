/*
 * Presents up to three cash-store items in three fixed slots from its layout. refresh picks the
 * items with category 99 and reward type 2 from GameContext, sorts them by display order and fills
 * the slots in that order. It runs once on construction and can be called again to redraw.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;
import java.util.List;

public class CashStoreView extends DialogView {
    protected CashStoreItemView[] itemViews;

    public CashStoreView(Context context) {
        super(context);

        LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
        inflater.inflate(R.layout.cash_store_view, this, true);

        // There are exactly three slots, so at most three matching items are ever shown.
        itemViews = new CashStoreItemView[3];
        itemViews[0] = (CashStoreItemView) findViewById(R.id.item_view1);
        itemViews[1] = (CashStoreItemView) findViewById(R.id.item_view2);
        itemViews[2] = (CashStoreItemView) findViewById(R.id.item_view3);

        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        refresh();
    }

    public void dismiss() {
        super.dismiss();
    }

    public void refresh() {
        List<Object> displayItems = new ArrayList<Object>();
        for (Item item : GameContext.instance().items.values()) {
            if ((item.category == 99) && (item.rewardType == 2)) {
                displayItems.add(item);
            }
        }
        Item.sortByDisplayOrder(displayItems);

        int i = 0;
        for (; i < itemViews.length && i < displayItems.size(); i++) {
            itemViews[i].setVisibility(View.VISIBLE);
            itemViews[i].setItem((Item) displayItems.get(i));
        }
        // Unused slots become INVISIBLE rather than GONE, so the layout keeps its spacing. With
        // two matches, slots 0 and 1 show items and slot 2 is hidden.
        for (; i < itemViews.length; i++) {
            itemViews[i].setVisibility(View.INVISIBLE);
        }
    }

    public void playTapSound(){
        AppBase.instance().playTapSound();
    }
}
