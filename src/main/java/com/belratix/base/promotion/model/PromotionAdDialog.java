package com.belratix.base.promotion.model;

import com.belratix.base.ModelObject;
import com.belratix.base.util.DownloadManager;

/**
 * A full-screen cross-promotion from the server: a background image with a text, a close button
 * and a main button that opens the game (packageName) or page (url) the ad is for. Positions and
 * sizes are in density-independent pixels, text colour components 0-255, closeDelay in seconds.
 */
public class PromotionAdDialog extends ModelObject implements DownloadManager.DownloadDelegate
{
    public String packageName;
    public String url;

    public String backgroundImageUrl;
    public int width;
    public int height;

    public String text;
    public int textX;
    public int textY;
    public int textW;
    public int textH;
    public int textA;
    public int textR;
    public int textG;
    public int textB;

    public String closeButtonImageUrl;
    public int closeX;
    public int closeY;
    public int closeW;
    public int closeH;
    public float closeDelay;

    public int buttonX;
    public int buttonY;
    public int buttonW;
    public int buttonH;
    /**
     * A tap anywhere on the dialog counts, not only on the main button.
     */
    public boolean isScreenTappable;

    private boolean imageLoaded;

    /**
     * Ready once its background image is downloaded, so the dialog never shows without it. Each
     * call until then asks for the download, which also joins one that another ad started.
     */
    public boolean isReady()
    {
        if (backgroundImageUrl == null || backgroundImageUrl.length() == 0) {
            return true;
        }
        DownloadManager downloadManager = DownloadManager.instance();
        if (!imageLoaded) {
            downloadManager.loadFile(backgroundImageUrl, this);
        }
        return imageLoaded;
    }

    public void downloadComplete(DownloadManager.Download download)
    {
        imageLoaded = true;
    }

    public void executeTouchAction()
    {
        PromotionAdSocialRow.open(packageName, url);
    }
}
