package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A stack of one item in the player's storage, keyed by the unrotated item id as a string.
 * giftName names the sender when the stack came as a gift.
 */
public class UserItem extends ModelObject {
    public int itemId;
    public int count;
    public String giftName;
    public int lastStoredTime;
}
