/*
 * Sets up the app-wide configuration for this game in one static step. init first runs the base
 * setup, then registers each model, motion-library, particle and promotion class under its simple
 * name in the inherited nameClassMap, so code elsewhere can resolve a class from a string name. It
 * then stores a default camera view and several shared singleton objects in ConfigManager under
 * fixed string keys, and turns on the ENV_DOLPHIN flag. Readers of those keys depend on init
 * having run first.
 */
package com.belratix.dolphin;

import com.belratix.app.controllers.GameController;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppConfig;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.model.Achievement;
import com.belratix.dolphin.model.AchievementRank;
import com.belratix.dolphin.model.AvatarMarketTab;
import com.belratix.dolphin.model.BoardRating;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.DjSet;
import com.belratix.dolphin.model.Ensemble;
import com.belratix.dolphin.model.EnsembleMastery;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.ExpansionCost;
import com.belratix.dolphin.model.GameAppDescription;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.OnBoardBlockExpansion;
import com.belratix.dolphin.model.OptionalNotice;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserEnsembleMastery;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.motionLib.MotionBitmapInstance;
import com.belratix.dolphin.motionLib.MotionComposition;
import com.belratix.dolphin.motionLib.MotionFrame;
import com.belratix.dolphin.motionLib.MotionLayer;
import com.belratix.dolphin.motionLib.MotionSymbolInstance;
import com.belratix.dolphin.motionLib.MotionSymbolItem;
import com.belratix.dolphin.particleSys.ParticleScheme;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.belratix.dolphin.utilities.DialogManager;

/**
 * Extends RootAppConfig to reuse its static nameClassMap and its base init, adding the entries and
 * settings this game needs.
 */
public class AppConfigBase extends RootAppConfig
{
    /**
     * This is a compile-time constant, so classes that read it get the value inlined when they are
     * compiled and must be recompiled if it changes.
     */
    public final static String MEMORY = "S8Memory";

    /**
     * Static and not guarded against repeat calls, so a second call repeats the base setup and
     * writes every registration and setting again.
     */
    static public void init()
    {
        // Runs the base setup before the registrations below, so these entries are added on top of
        // whatever the base init left in nameClassMap.
        RootAppConfig.init();

        // Each key is exactly the simple class name, so a lookup by any other spelling finds no
        // entry for that class.
        nameClassMap.put("Achievement", Achievement.class);
        nameClassMap.put("AchievementRank", AchievementRank.class);
        nameClassMap.put("AnnouncementNotice", AnnouncementNotice.class);
        nameClassMap.put("AvatarMarketTab", AvatarMarketTab.class);
        nameClassMap.put("Board", Board.class);
        nameClassMap.put("BoardRating", BoardRating.class);
        nameClassMap.put("CategorySlot", CategorySlot.class);
        nameClassMap.put("DjSet", DjSet.class);
        nameClassMap.put("Ensemble", Ensemble.class);
        nameClassMap.put("EnsembleMastery", EnsembleMastery.class);
        nameClassMap.put("Expansion", Expansion.class);
        nameClassMap.put("ExpansionCost", ExpansionCost.class);
        nameClassMap.put("GameAppDescription", GameAppDescription.class);
        nameClassMap.put("GiftItem", GiftItem.class);
        nameClassMap.put("GiftSaleNotice", GiftSaleNotice.class);
        nameClassMap.put("Item", Item.class);
        nameClassMap.put("ItemMastery", ItemMastery.class);
        nameClassMap.put("LoginInfo", LoginInfo.class);
        nameClassMap.put("MarketTab", MarketTab.class);

        // The motion-library classes are registered under these names alongside the model classes,
        // in the same map and the same naming scheme.
        nameClassMap.put("MotionBitmapInstance", MotionBitmapInstance.class);
        nameClassMap.put("MotionComposition", MotionComposition.class);
        nameClassMap.put("MotionFrame", MotionFrame.class);
        nameClassMap.put("MotionLayer", MotionLayer.class);
        nameClassMap.put("MotionSymbolInstance", MotionSymbolInstance.class);
        nameClassMap.put("MotionSymbolItem", MotionSymbolItem.class);
        nameClassMap.put("OnBoardBlockExpansion", OnBoardBlockExpansion.class);
        nameClassMap.put("OptionalNotice", OptionalNotice.class);
        nameClassMap.put("ParticleScheme", ParticleScheme.class);

        nameClassMap.put("ProfileInfo", ProfileInfo.class);
        nameClassMap.put("Quest", Quest.class);
        nameClassMap.put("QuestTask", QuestTask.class);
        nameClassMap.put("ReceivedGiftItem", ReceivedGiftItem.class);
        nameClassMap.put("SaleNotice", SaleNotice.class);
        nameClassMap.put("UserEnsembleMastery", UserEnsembleMastery.class);
        nameClassMap.put("UserInfo", UserInfo.class);
        nameClassMap.put("UserItem", UserItem.class);
        nameClassMap.put("UserItemMastery", UserItemMastery.class);
        nameClassMap.put("PromotionAdAvatar", PromotionAdAvatar.class);
        
        // The social-row promotion class comes from the base promotion package, unlike the avatar
        // and billboard classes, but is registered the same way.
        nameClassMap.put("PromotionAdBillboard", PromotionAdBillboard.class);
        nameClassMap.put("PromotionAdSocialRow", PromotionAdSocialRow.class);
        
        // Stores the enum's ordinal as the value, not the constant itself, so reordering the
        // CameraType constants changes which camera this default selects.
        ConfigManager.instance().setValue("CameraView", Camera.CameraType.CameraIsometric.ordinal());
        
        // Each instance() result is stored at the moment init runs, so later readers of these keys
        // receive those same objects.
        ConfigManager.instance().setValue("GameContext", GameContext.instance());
        ConfigManager.instance().setValue("AppBase", AppBase.instance());
        ConfigManager.instance().setValue("GameController", GameController.instance());
        ConfigManager.instance().setValue("StormApi", StormApi.instance());
        ConfigManager.instance().setValue("DialogManager", DialogManager.instance());
        // Flags the environment for code that checks whether ENV_DOLPHIN is on.
        ConfigManager.instance().turnOn("ENV_DOLPHIN");
    }
}
