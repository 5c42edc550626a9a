/*
 * Feeds the promotion menu's list: the count and rows come from the ad list given to setupData,
 * and each row is a PromotionMenuItemView set up from its ad, reusing a recycled row when the list
 * passes one, with the menu view as the row's action delegate.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belratix.base.promotion.model.PromotionAdMenuItem;

import java.util.List;

/**
 * The rows of the promotion menu, one PromotionMenuItemView per ad; a row's action is reported to
 * the menu.
 */
public class PromotionMenuViewAdapter extends BaseAdapter
{
    private final Context context;
    private final PromotionMenuView menuView;
    private List<PromotionAdMenuItem> ads;

    public PromotionMenuViewAdapter(Context context, PromotionMenuView menuView)
    {
        this.context = context;
        this.menuView = menuView;
    }

    /**
     * Null shows no rows.
     */
    public void setupData(List<PromotionAdMenuItem> ads)
    {
        this.ads = ads;
    }

    public int getCount()
    {
        // A null list counts as zero rows, so the list asks for no item or view.
        return ads == null ? 0 : ads.size();
    }

    public Object getItem(int position)
    {
        return ads.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are just positions, so they change when the ad list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused only when it is a menu row; any other kind is replaced by a
        // new row.
        PromotionMenuItemView row = convertView instanceof PromotionMenuItemView ? (PromotionMenuItemView)convertView : new PromotionMenuItemView(context);
        row.setup(ads.get(position));
        row.actionDelegate = menuView;
        return row;
    }
}
