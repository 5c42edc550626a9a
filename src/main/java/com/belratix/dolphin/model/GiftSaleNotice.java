package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * A gem sale that comes with a gift item.
 */
public class GiftSaleNotice extends DisplayNotice {
    public int itemId;
    public String notice;
    public int expiredTime;
    public String displayPts;
}
