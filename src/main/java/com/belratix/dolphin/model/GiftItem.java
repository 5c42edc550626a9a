package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * An item that can be sent as a gift, keyed in GameContext.giftItems by its id.
 */
public class GiftItem extends ModelObject {
    public int id;
}
