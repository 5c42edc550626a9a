package com.belratix.dolphin.promotion.view;

import android.content.Context;

import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;
import com.belratix.dolphin.view.KarmaRowViewBase;

/**
 * A cross-promotion row among the karma rows of the social page, laid out like a karma row.
 */
public class PromotionAdSocialRowView extends PromotionAdSocialRowViewBase {
    private final KarmaRowViewBase karmaRow;

    public PromotionAdSocialRowView(Context context) {
        super(context);
        karmaRow = new KarmaRowViewBase(context);
    }

    @Override
    public SocialModelRowProtocol modelRow() {
        return karmaRow;
    }
}
