package com.belratix.base.view;

import android.content.Context;
import android.widget.ImageView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.util.S8Bitmap;

/**
 * Image names and urls. Bundled images are the drawables named like the file without its
 * extension; the others are fetched from the content server at
 * http://host/content/CLIENT_CONTENT_CDN_VERSION/folder/file, on the game server's host (StormApiBase.host()).
 */
public class ImageUtil {
    private static final ImageUtil instance = new ImageUtil();

    public static ImageUtil instance() {
        return instance;
    }

    /**
     * Lets go of the decoded pictures kept for image views (views showing one keep it).
     */
    public void releaseImages() {
        S8Bitmap.clearBitmapCache();
    }

    public static int getResourceIdByName(String name) {
        return getResourceIdByName(RootAppBase.instance(), name);
    }

    /**
     * The drawable named by an image file name or url ("coins_small.png",
     * "http://host/images/coins_small.png"), or 0 when none is bundled or name is null.
     */
    public static int getResourceIdByName(Context context, String name) {
        if (name == null) {
            return 0;
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.indexOf('.') >= 0) {
            name = name.substring(0, name.indexOf('.'));
        }
        // getIdentifier would take a number ("1001.png") for an id itself.
        if (name.length() == 0 || !Character.isLetter(name.charAt(0))) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String contentUrlWithFileName(String folder, String fileName) {
        return "http://" + StormApiBase.host() + "/content/" + ConfigManager.instance().getValue("CLIENT_CONTENT_CDN_VERSION") + "/" + folder + "/" + fileName;
    }

    public static String itemImageUrlWithFileName(String fileName) {
        return contentUrlWithFileName("images", fileName);
    }

    /**
     * Animation files: texture coordinates (.txt) and motion data.
     */
    public static String animationUrlWithFileName(String fileName) {
        return contentUrlWithFileName("animations", fileName);
    }

    /**
     * Lets go of the picture an image view shows, and of any download it still waits for.
     */
    public static void deallocImageView(ImageView view) {
        if (view instanceof S8ImageView) {
            ((S8ImageView) view).setImageUrl(null);
        } else if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
