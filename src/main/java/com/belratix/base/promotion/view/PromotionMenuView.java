/*
 * Menu overlay listing the promotion ads, owned by the PromotionButtonView that opens and closes
 * it. refresh reloads the "menu" ad list from the game context into the list adapter. Pressing any
 * row or the close button goes through closeButtonPressed, which asks the owner to slide the menu
 * out.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.app.R;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeButton;

import java.util.List;

/**
 * The sub-menu when you tap on top of the store.
 *
 */
public class PromotionMenuView extends FrameLayout implements Refreshable, PromotionMenuItemView.PromotionMenuItemViewActionDelegate {

    protected ListView promotionListTable;
    public S8AutoResizeButton closeButton;

    protected PromotionButtonView owner;

    public PromotionMenuView(Context androidContext, PromotionButtonView promotionButton) {
        super(androidContext);
        this.owner = promotionButton;
        init();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_menu_view, this, true);

        promotionListTable = (ListView) this.findViewById(R.id.promotion_list_table);
        promotionListTable.setAdapter(new PromotionMenuViewAdapter(this.getContext(), this));

        closeButton = (S8AutoResizeButton) this.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PromotionMenuView.this.closeButtonPressed();
            }
        });
    }

    PromotionMenuViewAdapter getAdapter() {
        return (PromotionMenuViewAdapter) promotionListTable.getAdapter();
    }

    /**
     * A missing ads hash or "menu" dictionary passes null to setupData instead of throwing;
     * notifyDataSetChanged then redraws the list.
     */
    public void reloadData() {
        RootGameContext gameContext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        StormHashMap adsHash = gameContext.ads;
        StormHashMap menuDictionary = (adsHash != null) ? adsHash.getDictionary("menu") : null;

        List<PromotionAdMenuItem> adsData = (menuDictionary != null) ? (List<PromotionAdMenuItem>) menuDictionary.get("ads") : null;
        getAdapter().setupData(adsData);

        getAdapter().notifyDataSetChanged();
    }

    // Fulfill the "Refreshable" contract
    @Override
    public void refresh() {
        this.reloadData();
    }

    /**
     * Pressing any item's button closes the whole menu.
     */
    @Override
    public void actionButtonPressed(View sender) {
        this.closeButtonPressed();
    }

    /**
     * Synchronized with the enabled check so that repeat presses do nothing. The button is
     * disabled here and enabled again only when a slide-down animation ends.
     * owner.showPromotionMenu(false, true) starts the slide-out, and the drawables are unbound
     * right after.
     */
    synchronized
    public void closeButtonPressed() {
        // block re-entrancy
        if (closeButton.isEnabled()) {
            closeButton.setEnabled(false);

            owner.showPromotionMenu(false, true);

            S8ActivityBase.unbindDrawables(this);
            System.gc();
        }
    }
}
