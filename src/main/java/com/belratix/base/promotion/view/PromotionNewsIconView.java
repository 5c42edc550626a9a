package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belratix.app.R;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;

import java.util.List;

/**
 * The news icon of the game screen's header: it shows the first ad of the server's "news" ads,
 * and a tap opens what that ad points to and uses it up. The game screen decides when the icon
 * may be visible; isIconShown tells whether there is news to show.
 */
public class PromotionNewsIconView extends FrameLayout implements Refreshable
{
    protected S8ImageView iconImageView;

    private PromotionAdMenuItem ad;

    public PromotionNewsIconView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_news_icon_view, this, true);
        iconImageView = (S8ImageView)findViewById(R.id.icon_image_view);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                iconTapped();
            }
        });
    }

    public void refresh()
    {
        List<?> newsAds = newsAds();
        PromotionAdMenuItem first = newsAds != null && !newsAds.isEmpty() ? (PromotionAdMenuItem)newsAds.get(0) : null;
        if (first != ad) {
            ad = first;
            if (ad != null) {
                iconImageView.setImageUrl(ad.iconImageUrl);
            }
        }
    }

    public boolean isIconShown()
    {
        return ad != null;
    }

    protected void iconTapped()
    {
        if (ad != null) {
            ad.executeTouchAction();
            // The ads may have been replaced by newer ones since the icon was set.
            List<?> newsAds = newsAds();
            if (newsAds != null) {
                newsAds.remove(ad);
            }
            refresh();
            setVisibility(isIconShown() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private List<?> newsAds()
    {
        StormHashMap ads = RootGameContext.instance().ads;
        StormHashMap news = ads != null ? ads.getDictionary("news") : null;
        return news != null ? news.getArray("ads") : null;
    }
}
