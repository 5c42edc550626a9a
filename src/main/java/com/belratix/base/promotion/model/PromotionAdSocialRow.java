package com.belratix.base.promotion.model;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belratix.base.ModelObject;
import com.belratix.base.RootAppBase;

/**
 * A cross-promotion entry from the server shown as a row among the neighbors: another game
 * (packageName) or a web page (url), with its icon and text. Its button plays the game when it is
 * installed and installs it otherwise.
 */
public class PromotionAdSocialRow extends ModelObject
{
    public String packageName;
    public String url;
    public String iconImageUrl;
    public String description;
    public String playButtonText;
    public String installButtonText;

    /**
     * True when the game is installed, so the entry can start it.
     */
    public boolean launchable()
    {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        return !RootAppBase.instance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public String actionButtonText()
    {
        return launchable() ? playButtonText : installButtonText;
    }

    public void executeTouchAction()
    {
        open(packageName, url);
    }

    /**
     * Starts the game, or its store page when it is not installed; without a game, opens the url.
     */
    static void open(String packageName, String url)
    {
        RootAppBase app = RootAppBase.instance();
        if (packageName != null && packageName.length() > 0) {
            app.startGameApp(packageName);
        } else if (url != null && url.length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
}
