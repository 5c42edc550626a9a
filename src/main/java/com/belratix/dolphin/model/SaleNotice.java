package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * A gem sale: the discount percent (it names the sale tag image), the end time, and the gem
 * amounts to show, comma separated.
 */
public class SaleNotice extends DisplayNotice {
    public int discount;
    public int expiredTime;
    public String displayPts;
}
