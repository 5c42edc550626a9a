package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caltebex.bottomcontextmenu.BottomContextMenuView;

/**
 * The menu at the bottom of the game screen. A menu is shown by name, with a target, parameters
 * and items built by the caller, which follow the items defined for that name below. An item is a
 * StormHashMap: "id", "image", "action" (a public method of its "target", by default the target
 * the menu is shown with), "params" (its arguments) and the shown texts "title", "details",
 * "notifier", "progress", "level", plus "position" ("left" or "right"). A target or argument
 * written "<name>", such as "<cell>", stands for the parameter of that name the item's menu was
 * shown with: it is bound when the menu is shown, so an item pressed after another menu has
 * replaced its own (the tutorial moving on, say) still acts on its own cell.
 */
public class ContextMenu
{
    private static ContextMenu instance;

    // The items defined for each menu name, shown before the items a caller adds.
    private static final StormHashMap definitions = new StormHashMap();

    static
    {
        // Home board with nothing selected; the target is the game screen.
        define("main-menu",
                item("menu", "hud_button_menu.png", "left", null, "showMainMenu"),
                item("market", "hud_button_market.png", "right", null, "showCategory"),
                item("storage", "hud_button_storage.png", "right", null, "showStorage", (Object)null),
                item("social", "hud_button_friends.png", "right", null, "socialButtonTapped"));
        // A neighbor's board; the game screen comes as the "gameViewControllerTarget" parameter.
        define("visit-menu",
                item("home", "hud_button_home.png", "left", "<gameViewControllerTarget>", "gotoMyFarm"),
                item("comments", "hud_button_comments.png", "right", "<gameViewControllerTarget>", "showProfileComments"),
                item("gift", "hud_button_gift.png", "right", "<gameViewControllerTarget>", "giftingButtonTapped"));
        // Placing a dragon or choosing an expansion.
        define("cancel-menu",
                item("cancel", "hud_button_cancel.png", "right", null, "menuClickCancel"));
        // Moving an item.
        define("modify-menu",
                item("sell", "hud_button_sell.png", "right", null, "sellItem", "<cell>"),
                item("store", "hud_button_storage.png", "right", null, "storeCell", "<cell>"),
                item("info", "hud_button_info.png", "right", null, "clickMenuInfo", "<cell>"));
        // The tutorial's way into the market.
        define("market-menu",
                item("market", "hud_button_market.png", "right", null, "showCategory"));
        // Shows no item.
        define("empty-menu");
        define("habitat-menu",
                item("collect_coins", "hud_button_collect.png", "left", "<BoardManager>", "harvestHabitatCell", "<cell>"),
                item("move", "hud_button_move.png", "right", null, "moveItem", "<cell>"),
                item("info", "hud_button_info.png", "right", null, "clickMenuInfo", "<cell>"));
        // A farm growing food: one of the two is hidden, depending on whether the food is ready.
        define("farm-contract-menu",
                item("collect_food", "hud_button_harvest.png", "left", "<BoardManager>", "harvestContractCell", "<cell>"),
                item("speedup", "hud_button_speedup.png", "left", null, "fertilizeContract", "<cell>"));
        define("building-menu",
                item("move", "hud_button_move.png", "right", null, "moveItem", "<cell>"),
                item("info", "hud_button_info.png", "right", null, "clickMenuInfo", "<cell>"));
    }

    /**
     * The items last shown under each menu name.
     */
    public StormHashMap menus = new StormHashMap();
    public String currentMenu;

    /**
     * The view last made by menuView().
     */
    public ContextMenuInterface menuView;

    public static synchronized ContextMenu menu()
    {
        if (instance == null) {
            instance = new ContextMenu();
        }
        return instance;
    }

    /**
     * The view of the current game screen, made anew for a new game screen.
     */
    public ContextMenuInterface menuView()
    {
        if (menuView == null || menuView.getContext() != CallCenter.getGameActivity()) {
            menuView = new BottomContextMenuView(CallCenter.getGameActivity());
        }
        return menuView;
    }

    public void showMenuWithTarget(String name, Object target)
    {
        showMenuWithTarget(name, target, new StormHashMap(), null);
    }

    public void showMenuWithTarget(String name, Object target, StormHashMap params)
    {
        showMenuWithTarget(name, target, params, null);
    }

    public void showMenuWithParams(String name, StormHashMap params)
    {
        showMenuWithTarget(name, null, params, null);
    }

    public void showMenuWithTarget(String name, Object target, StormHashMap params, List<StormHashMap> menuItems)
    {
        ArrayList<StormHashMap> items = new ArrayList<StormHashMap>();
        List<?> defined = definitions.getArray(name);
        if (defined != null) {
            for (Object item : defined) {
                items.add(shownItem((StormHashMap)item, target, params));
            }
        }
        if (menuItems != null) {
            for (StormHashMap item : menuItems) {
                items.add(shownItem(item, target, params));
            }
        }
        menus.put(name, items);
        currentMenu = name;
        menuView().displayMenuItems(items);
    }

    public void hideMenu()
    {
        menuView().hide();
    }

    public void hideMenuItem(String id)
    {
        StormHashMap item = currentItem(id);
        if (item != null) {
            menuView().hideMenuItem(item);
        }
    }

    public void showMenuItem(String id)
    {
        StormHashMap item = currentItem(id);
        if (item != null) {
            menuView().showMenuItem(item);
        }
    }

    public void disableMenuItem(String id)
    {
        StormHashMap item = currentItem(id);
        if (item != null) {
            menuView().disableMenuItem(item);
        }
    }

    public void enableMenuItem(String id)
    {
        StormHashMap item = currentItem(id);
        if (item != null) {
            menuView().enableMenuItem(item);
        }
    }

    public void setAttribute(String property, Object value, String id)
    {
        menuView().setAttribute(property, value, id);
    }

    public Object objectForAttribute(String property, String id)
    {
        return menuView().attribute(property, id);
    }

    public void setMenuTitle(String title)
    {
        menuView().setMenuTitle(title);
    }

    /**
     * Calls the public method named action of target with args (as bound when the item's menu was
     * shown). The method is the one of that name whose parameters take args. A failure is logged.
     */
    public static void invokeWithTarget(Object target, String action, Object[] args)
    {
        try {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(action) && accepts(method.getParameterTypes(), args)) {
                    method.invoke(target, args);
                    return;
                }
            }
            Log.e("Storm8", "context menu: no method " + action + " with " + args.length + " arguments in " + target.getClass().getSimpleName());
        } catch (Exception e) {
            Log.e("Storm8", "context menu: " + action + " failed", e);
        }
    }

    private static Object resolve(Object value, StormHashMap params)
    {
        if (value instanceof String && ((String)value).startsWith("<") && ((String)value).endsWith(">")) {
            String name = (String)value;
            return params.get(name.substring(1, name.length() - 1));
        }
        return value;
    }

    private static boolean accepts(Class<?>[] types, Object[] values)
    {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (values[i] == null ? types[i].isPrimitive() : !wrapper(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrapper(Class<?> type)
    {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return type;
    }

    private StormHashMap currentItem(String id)
    {
        List<?> items = menus.getArray(currentMenu);
        if (items != null) {
            for (Object item : items) {
                if (id.equals(((StormHashMap)item).getString("id"))) {
                    return (StormHashMap)item;
                }
            }
        }
        return null;
    }

    /**
     * A copy of item as the view shows it: a button without a title is labelled with its id, the
     * other texts it lacks are empty, it sits on the right
     * unless told otherwise, its target is the menu's target unless it names one, and its params
     * are a list, so a single argument such as "<cell>" becomes a list of one; "<name>" in the
     * target or params is replaced by the menu's parameter of that name.
     */
    private static StormHashMap shownItem(StormHashMap item, Object target, StormHashMap menuParams)
    {
        StormHashMap shown = new StormHashMap();
        shown.putAll(item);
        for (String key : new String[] { "title", "details", "notifier", "progress", "level", "image" }) {
            if (shown.get(key) == null) {
                shown.put(key, key.equals("title") ? item.getString("id") : "");
            }
        }
        if (shown.get("position") == null) {
            shown.put("position", "right");
        }
        if (shown.get("target") == null) {
            shown.put("target", target);
        } else {
            shown.put("target", resolve(shown.get("target"), menuParams));
        }
        Object params = shown.get("params");
        List<?> args = params == null ? new ArrayList<Object>() : params instanceof List ? (List<?>)params : Arrays.asList(params);
        ArrayList<Object> values = new ArrayList<Object>();
        for (Object arg : args) {
            values.add(resolve(arg, menuParams));
        }
        shown.put("params", values);
        return shown;
    }

    private static void define(String name, StormHashMap... items)
    {
        definitions.put(name, new ArrayList<StormHashMap>(Arrays.asList(items)));
    }

    private static StormHashMap item(String id, String image, String position, String target, String action, Object... params)
    {
        StormHashMap item = new StormHashMap();
        item.put("id", id);
        item.put("image", image);
        item.put("position", position);
        item.put("target", target);
        item.put("action", action);
        item.put("params", new ArrayList<Object>(Arrays.asList(params)));
        return item;
    }
}
