package com.belratix.base;

import com.belratix.app.model.AppConstants;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.ProductInfo;
import com.belratix.dolphin.model.LimitedTimeItemNotice;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration shared by every game: the names under which JSON objects from the server are
 * built into model classes (see JsonParserYajl). Each game's AppConfig adds its own classes after
 * calling init.
 */
public class RootAppConfig
{
    public static final Map<String, Class<?>> nameClassMap = new HashMap<String, Class<?>>();

    static public void init()
    {
        nameClassMap.put("AppConstants", AppConstants.class);
        nameClassMap.put("LimitedTimeItemNotice", LimitedTimeItemNotice.class);
        nameClassMap.put("MandatoryNotice", MandatoryNotice.class);
        nameClassMap.put("ProductInfo", ProductInfo.class);
        nameClassMap.put("PromotionAdDialog", PromotionAdDialog.class);
        nameClassMap.put("PromotionAdMenuItem", PromotionAdMenuItem.class);
    }
}
