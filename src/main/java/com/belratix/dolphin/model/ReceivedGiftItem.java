package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A gift a neighbor sent to the player, until it is accepted or ignored.
 */
public class ReceivedGiftItem extends ModelObject {
    public String giftId;
    public int itemId;
    public String senderName;
    public int senderAccountId;
    public String senderProfileId;
    public int receivedTime;
    public boolean hasAcceptedGift;
}
