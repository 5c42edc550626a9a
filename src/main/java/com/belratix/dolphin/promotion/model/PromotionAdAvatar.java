package com.belratix.dolphin.promotion.model;

import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.DownloadManager;

/**
 * A cross-promotion from the server carried by an avatar on the board: a dragon wears its icon
 * (iconImageUrl, drawn as a texture), or a promoter avatar of type avatarId walks in; tapping it
 * opens the ad's dialog.
 */
public class PromotionAdAvatar extends ModelObject implements DownloadManager.DownloadDelegate
{
    public int avatarId;
    public String iconImageUrl;
    public PromotionAdDialog dialog;

    private boolean iconLoaded;

    /**
     * Ready once its icon is downloaded and its dialog is ready, so no avatar shows a missing icon.
     * Each call until then asks for the download, which also joins one that another ad started.
     */
    public boolean isReady()
    {
        DownloadManager downloadManager = DownloadManager.instance();
        if (!iconLoaded) {
            downloadManager.loadFile(iconImageUrl, this);
        }
        return iconLoaded && (dialog == null || dialog.isReady());
    }

    public void downloadComplete(DownloadManager.Download download)
    {
        iconLoaded = true;
    }
}
