package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/**
 * An item offered until expiredTime.
 */
public class LimitedTimeItemNotice extends DisplayNotice {
    public int itemId;
    public String details;
    public int expiredTime;
}
