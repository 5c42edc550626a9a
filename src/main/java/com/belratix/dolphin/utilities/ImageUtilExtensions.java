package com.belratix.dolphin.utilities;

import com.belratix.app.model.AppConstants;
import com.belratix.app.model.GameContext;
import com.belratix.base.view.ImageUtil;

import org.json.JSONObject;

/**
 * The game's image names and urls. Server images live under the folders appConstants names
 * (itemThumbnailImagePath, questThumbnailImagePath...), each given as a url prefix ending in '/';
 * an image bundled as a drawable of the file's name is shown without being fetched.
 */
public class ImageUtilExtensions extends ImageUtil
{
    private static AppConstants constants()
    {
        return GameContext.instance().appConstants;
    }

    public static String itemThumbnailImageUrlWithFileName(String fileName)
    {
        return constants().itemThumbnailImagePath + fileName;
    }

    public static String itemCategoryImageUrlWithFileName(String fileName)
    {
        return constants().itemCategoryImagePath + fileName;
    }

    public static String itemPreviewImageUrlWithFileName(String fileName)
    {
        return constants().itemPreviewImagePath + fileName;
    }

    public static String colorButtonImageUrlWithFileName(String fileName)
    {
        return constants().colorButtonImagePath + fileName;
    }

    public static String questThumbnailImageUrlWithFileName(String fileName)
    {
        return constants().questThumbnailImagePath + fileName;
    }

    public static String achievementImageUrl(String fileName)
    {
        return constants().achievementImagePath + fileName;
    }

    /**
     * Area 3 gives "area3_small.png".
     */
    public static String areaSmallImageUrlWithAreaId(int areaId)
    {
        return constants().areaImagePath + "area" + areaId + "_small.png";
    }

    /**
     * The guide character (appConstants.tutorialGuide, e.g. "guide1") drawn over the whole screen:
     * "guide1_full.png".
     */
    public static String guideFullScreenImageUrl(String guide)
    {
        return constants().characterImagePath() + guide + "_full.png";
    }

    /**
     * The same guide in the tutorial's speech-bubble overlay: "guide1_tutorial.png".
     */
    public static String guideTutorialImageUrl(String guide)
    {
        return constants().characterImagePath() + guide + "_tutorial.png";
    }

    /**
     * The drawable of a player's avatar, given as the avatar JSON the avatar picker stores
     * ({"gender":"female","index":5} is avatar_female_5). Anything else, null included, is
     * avatar_boy.
     */
    public static int avatarProfileImageWithAvatar(String avatar)
    {
        return getResourceIdByName(avatarName(avatar));
    }

    /**
     * The small version, avatar_female_5_thumb.
     */
    public static int avatarThumbnailImageWithAvatar(String avatar)
    {
        return getResourceIdByName(avatarName(avatar) + "_thumb");
    }

    private static String avatarName(String avatar)
    {
        try {
            JSONObject description = new JSONObject(avatar);
            return "avatar_" + description.getString("gender") + "_" + description.getInt("index");
        } catch (Exception e) {
            return "avatar_boy";
        }
    }
}
