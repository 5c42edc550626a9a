package com.belratix.dolphin.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts gifts received from neighbors: the item goes into storage under the sender's name, and
 * the server hears of it through a ChangeEvent.AcceptGift.
 */
public class GiftReceiver {
    private static GiftReceiver instance;

    public static GiftReceiver instance() {
        if (instance == null) {
            instance = new GiftReceiver();
        }
        return instance;
    }

    /**
     * Looks for the gift among GameContext.receivedGifts and the news feed's received gifts; an
     * unknown or already accepted gift changes nothing.
     */
    public boolean acceptGift(String giftId) {
        GameContext gc = GameContext.instance();
        List<Object> gifts = new ArrayList<Object>();
        if (gc.receivedGifts != null) {
            gifts.addAll(gc.receivedGifts);
        }
        StormHashMap news = gc.news;
        if (news != null && news.getArray("receivedGifts") != null) {
            gifts.addAll(news.getArray("receivedGifts"));
        }
        for (Object giftObject : gifts) {
            if (giftObject instanceof ReceivedGiftItem) {
                ReceivedGiftItem gift = (ReceivedGiftItem)giftObject;
                if (giftId.equals(gift.giftId) && !gift.hasAcceptedGift) {
                    ChangeEvent.AcceptGift changeEvent = new ChangeEvent.AcceptGift();
                    changeEvent.time = gc.now();
                    changeEvent.giftId = giftId;
                    gc.addChangeEvent(changeEvent);

                    gift.hasAcceptedGift = true;
                    BoardManager.instance().storeItem(gift.itemId, 1, gift.senderName);
                    return true;
                }
            }
        }
        return false;
    }
}
