package com.belratix.base.util;

import com.belratix.base.ModelObject;

import java.util.Locale;

/**
 * A gem package sold through the market: its product id, the gems it gives and its prices in
 * dollars. discount is the percentage off normalPrice, 0 when not on sale.
 */
public class ProductInfo extends ModelObject
{
    public String id;
    public int points;
    public float price;
    public float normalPrice;
    public int discount;

    /**
     * For example "$9.99".
     */
    public String getRegularPrice()
    {
        return String.format(Locale.US, "$%.2f", normalPrice);
    }

    public String getSalePrice()
    {
        return String.format(Locale.US, "$%.2f", price);
    }
}
