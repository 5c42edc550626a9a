package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A tab of the market tab bar: the category it opens and the image of its button.
 */
public class MarketTab extends ModelObject {
    public int category;
    public String imagePath;
}
