/*
 * Holds game-wide configuration values in public fields, plus a few accessors that substitute a
 * fallback when a value is missing. characterImagePath is private and is written through
 * setCharacterImagePath and read through characterImagePath(), which falls back to a fixed local
 * URL. tutorialGuide() falls back to the gameGuide field, whereas gameGuide() ignores that field
 * and reads the current user's avatar from GameContext, which guideImagePath() then passes to
 * ImageUtilExtensions. defaultImagePath() reports itemImagePath as the default image location.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class AppGameConstants extends AppConstantsBase {
	public int newbieLevel;
	public int guestbookFirstQuestId;
	
	/**
	 * Overrides the base default so images resolve against itemImagePath; returns null while that
	 * field is unset.
	 */
	@Override
	public String defaultImagePath() {
		return this.itemImagePath;
	}
	
	public String serverImagePathRoot;
	/**
	 * Kept private so reads go through characterImagePath(), which applies the empty-value
	 * fallback.
	 */
	private String characterImagePath;
	public String colorButtonImagePath;

	public String itemCategoryImagePath;
	public String itemImagePath;
	public String itemThumbnailImagePath;
	public String itemPreviewImagePath;	

	public String areaImagePath;
	public String animationsImagePath;
	public String achievementImagePath;
	public String questThumbnailImagePath;

	public int defaultGroundTileItemId;
	public int defaultWallTileItemId;

	public int expansionPermitId;

	public int cancelFactoryContractRefundPercentage;

	public int defaultMaxEnergy;
	public int energyIncrement;
	public int maxEnergyLevelIncrement;
	public int energyRecoveryTime;
	public int maxPartsPerDay;

	public int storedItemTimeout;

	public int changeEventSyncInterval;

	public int questMenuItemLimit;

	public String tutorialProfileId;
	public String tutorialGuide;
	public String gameGuide;	
	public ArrayList<String> mandatoryAvatarItemLocations;
	public int tutorialInitZoom;
	public int tutorialItemId;
	public int tutorialFinishState;

	public float avatarStepSize;
	public int avatarStepFrequency;

	public int wallItemIdOffset;
	public int wallDecorationItemIdOffset;
	public int groundTileItemIdOffset;

	public String fbApiKey;
	public String fbConnectProxy;
	public String fbPermissions;

	public int streetCredId;

	public int loginTimeout;
	public boolean showFarmBorder;
	public boolean isCollectionEnabled;
	public String defaultAvatar;

	public int fpStoreCategory;
	public int fpStoreSubcategory;
	public int cashStoreCategory;
	public int cashStoreSubcategory;
	
	public int changeNameCost;

	public int crossPromoteInterval;
	public int expansionGroundTileItemId;

	public int questIntroDialogDelay;
	public int slotUnlockCost;

	public int cashRewardPileAmount;

	public int energyPurchaseItemId;
	public int adRefreshSeconds;

	public boolean isAarkiOffersEnabled;

	public boolean isTutorialDisabled;

	public boolean unlockedMode;

	public boolean giftRecipientPreSelect;

	public ArrayList<Object> karmaRatingSchedule;

	public int rewardEnableFlags;
	public float rewardShowingPeriod;
	public float rewardMassCollectionDelay;	
	public int rewardCollectionRadius;
	public int rewardTapFallThruRadius;

	public long waterActionCashBonus;
	public int waterActionKarmaBonus;
	public int waterActionExpBonus;
	public int waterHarvestCashBonus;
	public int waterHarvestKarmaBonus;
	public int waterHarvestExperienceBonus;

	public boolean isProratedFertilizeCost;
	public int proratedTimeInterval;
	public List<Integer> hiddenQuestIds;

	public int fertilizerItemId;
	public int fertilizeAllItemId;

	public int gatherAllAnimalsTreesItemId;
	public int gatherAllWateredBuildingItemId;	

	public int fbLevelMinLevel;
	public boolean isFacebookEnabled;

	public int masteryPointsForPlantingItem;
	public int masteryPointsForHarvestingItem;

	public String appSpecificAppStoreUrlPrefix;
	public String appSpecificAppStoreUrlPostfix;
	public int maxFpSuggestion;

	public int maxNumberMicroTappable;
	public int microtappableInterval;

	public boolean showMessageCenterAtLogin;	

	public StormHashMap uiImagePaths;
	public ArrayList<String> achievementRankNames;

	public boolean facebookFeedEnabled;
	public String invitationTextBody;
	public String invitationEmailSubject;
	public String invitationEmailBody;
	public boolean allowFacebookInvite;

	public int saleEndTime;	

	public int minimumLevelForItemMastery;
	
	public StormHashMap ratingSchedule;
	
	public float zoomMinRatio;
	public float zoomMaxModifier;
	
	public float happinessVeryHappy;
	public float happinessHappy;
	public float happinessNeutral;
	public float happinessSad;

	public int sellItemCostConfirmThreshold;
	
	public int homeFavorButtonMinLevel;
	
	public int newbieHelpTextDelayMultiplier;
	
	public int minimumLevelForBuyFood;
	
	public void setCharacterImagePath(String path) {
		characterImagePath = path;
	}

	/**
	 * Treats null and the empty string alike: either one returns the fixed fallback URL, so
	 * callers never receive null here.
	 */
	public String characterImagePath() {
		return characterImagePath == null || characterImagePath.length() == 0 ? "http://localhost/" : characterImagePath;
	}

	/**
	 * Falls back to the gameGuide field, not the gameGuide() method, when tutorialGuide is null or
	 * empty; for example, tutorialGuide "" with gameGuide "g1" returns "g1".
	 */
	public String tutorialGuide() {
		return tutorialGuide == null || tutorialGuide.length() == 0 ? gameGuide : tutorialGuide;
	}

	/**
	 * Ignores the gameGuide field and returns the logged-in user's avatar, or null when
	 * GameContext has no userInfo yet.
	 */
	public String gameGuide() {		
		return GameContext.instance().userInfo != null ? GameContext.instance().userInfo.avatar : null;
	}

	/**
	 * Passes the avatar from gameGuide() straight through, so with no userInfo the image helper
	 * receives null.
	 */
	public int guideImagePath() {		
		return ImageUtilExtensions.avatarProfileImageWithAvatar(gameGuide());
	}

	/**
	 * Used whenever the configured value is zero or negative, so an unset field (0) yields 0.13.
	 */
	private static final float DEFAULT_AVATAR_DISTANCE_PER_ANIMATION = 0.13f;
	public float avatarDistancePerAnimation;
	public float avatarDistancePerAnimation() {
		return avatarDistancePerAnimation <= 0 ? DEFAULT_AVATAR_DISTANCE_PER_ANIMATION : avatarDistancePerAnimation;
	}
}
