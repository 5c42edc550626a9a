package com.belratix.base.util;

import com.belratix.base.RootAppBase;
import com.belratix.base.view.ImageUtil;

/**
 * Resource ids looked up by name in the app's own package, for code that names its layouts,
 * views, strings, images and animations instead of using R. An unknown name gives 0: for an
 * image that is "none" to setImageResource and setBackgroundResource, while inflating or reading
 * a string by 0 throws Resources.NotFoundException.
 */
public class ResourceHelper {
    /**
     * Told the path of the installed package (ApplicationInfo.sourceDir) at start. The lookups here
     * go through the app's Resources, which read the package themselves, so the path is not needed.
     */
    public static void setApkFile(String path) {
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getString(String name) {
        return getIdentifier(name, "string");
    }

    public static int getAnim(String name) {
        return getIdentifier(name, "anim");
    }

    /**
     * Also takes an image file name or url: "coins_small.png" and
     * "http://host/images/coins_small.png" both give the drawable coins_small.
     */
    public static int getDrawable(String name) {
        return ImageUtil.getResourceIdByName(RootAppBase.instance(), name);
    }

    private static int getIdentifier(String name, String type) {
        RootAppBase app = RootAppBase.instance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
