package com.belratix.base.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * The view that shows ContextMenu's menus. Items are the menu's StormHashMaps and are named by
 * their "id".
 */
public abstract class ContextMenuInterface extends RelativeLayout
{
    public ContextMenuInterface(Context context)
    {
        super(context);
    }

    /**
     * Replaces the shown items and shows the menu.
     */
    public abstract void displayMenuItems(ArrayList<StormHashMap> menuItems);
    public abstract void hideMenuItem(StormHashMap menuItem);
    public abstract void showMenuItem(StormHashMap menuItem);
    public abstract void disableMenuItem(StormHashMap menuItem);
    public abstract void enableMenuItem(StormHashMap menuItem);
    /**
     * Sets a shown property ("details", "level", "bounceArrow"...) of the item with that id.
     */
    public abstract void setAttribute(String property, Object value, String item);
    /**
     * A part of the shown item with that id, by name ("buttonFrame", "locked"...).
     */
    public abstract Object attribute(String property, String item);
    public abstract void setMenuTitle(String title);
    public abstract void hide();
    public abstract boolean isHidden();
    /**
     * The views of the shown items.
     */
    public abstract ArrayList getCurrentItemViews();
}
