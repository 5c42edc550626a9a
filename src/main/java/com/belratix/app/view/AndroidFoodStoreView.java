/*
 * Dialog that shows up to three food packages from the game's item table in three fixed row views.
 * The constructor inflates the layout, binds the rows and fills them at once through refresh.
 * refresh can be called again to pick up changes in the item table.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

import java.util.ArrayList;
import java.util.List;

public class AndroidFoodStoreView extends DialogView
{
    protected AndroidFoodStoreItemView[] itemViews;

    public AndroidFoodStoreView(Context context)
    {
        super(context);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.android_food_store_view, this, true);
        itemViews = new AndroidFoodStoreItemView[3];
        itemViews[0] = (AndroidFoodStoreItemView) findViewById(R.id.item_view_1);
        itemViews[1] = (AndroidFoodStoreItemView) findViewById(R.id.item_view_2);
        itemViews[2] = (AndroidFoodStoreItemView) findViewById(R.id.item_view_3);
        refresh();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    @Override
    public void refresh()
    {
        // Keeps only items of category 99 with reward type 15, then sorts them by display order,
        // so the rows follow that order rather than the map's iteration order.
        List<Object> items = new ArrayList<Object>();
        for (Item item : GameContext.instance().items.values())
        {
            // Food packages: category 99, reward type 15
            if (item.category == 99 && item.rewardType == 15)
            {
                items.add(item);
            }
        }
        Item.sortByDisplayOrder(items);
        int itemCount = 0;
        for (; itemCount < itemViews.length && itemCount < items.size(); ++itemCount)
        {
            itemViews[itemCount].setVisibility(VISIBLE);
            itemViews[itemCount].setItem((Item)items.get(itemCount));
        }
        
        // Leftover rows are hidden with INVISIBLE, which keeps their space in the layout. For
        // example, one matching item fills row 0 and hides rows 1 and 2, while four items show
        // only the first three.
        for (; itemCount < itemViews.length; ++itemCount)
        {
            itemViews[itemCount].setVisibility(INVISIBLE);
        }
    }
    
    public void playTapSound()
    {
        //Play Tap Sound
        AppBase.instance().playTapSound();       
        
    }
}
