package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

/**
 * A market category; subcategories maps each subcategory id to its tab data.
 */
public class CategorySlot extends ModelObject {
    public int id;
    public String iconImagePath;
    public String headerImagePath;
    public StormHashMap subcategories;

    /**
     * Category slots are keyed by the id as a decimal string; an unknown id gives null.
     */
    public static CategorySlot loadById(int id) {
        GameContext gc = GameContext.instance();
        return gc.categorySlots == null ? null : gc.categorySlots.get(String.valueOf(id));
    }
}
