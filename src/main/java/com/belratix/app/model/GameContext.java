package com.belratix.app.model;

import com.belratix.base.StormHashMap;
import com.belratix.base.util.ProductInfo;
import com.belratix.dolphin.model.CurrentBoardType;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.UserAchievement;

import java.util.ArrayList;

/**
 * The game's state as the server sends it. Every result is merged in by key name (see
 * GameContextBase.mergeChanges), so each key the server sends has a public field of its name here
 * or in the base classes.
 */
public class GameContext extends GameContextBase {
    private static GameContext instance;

    /**
     * Gem packages for sale in the market's billing, with their prices and discounts.
     */
    public ArrayList<ProductInfo> androidMarketProductInfos;
    /**
     * The packages BuyGemsView falls back to without products: price by number of gems.
     */
    public StormHashMap androidPointPackages;
    /**
     * Version of the content on the CDN that texture downloads are taken from.
     */
    public String contentCdnVersion;
    /**
     * The news feed of the last getNewsFeed: "content", "receivedGifts" and "partRequests".
     */
    public StormHashMap news;

    /**
     * The game starts on the player's own board.
     */
    public GameContext() {
        boardType = CurrentBoardType.Home;
    }

    /**
     * Created on the first call; AppConfig.init registers it as "GameContext" before any result
     * arrives.
     */
    public static GameContext instance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    /**
     * Created on first use, like the collections of the base: the achievements keep nothing of
     * their own (their ranks are in userInfo), so the server sends none.
     */
    public UserAchievement userAchievements() {
        if (userAchievements == null) userAchievements = new UserAchievement();
        return userAchievements;
    }
}
