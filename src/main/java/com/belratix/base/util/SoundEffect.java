package com.belratix.base.util;

import com.belratix.base.RootAppBase;
import com.belratix.base.view.ImageUtil;

/**
 * Sound effects by name, played through the app's sound pool. Names found in R.raw are bundled;
 * any other sound is fetched from the content server and joins the pool once downloaded.
 */
public class SoundEffect {
    /**
     * A sound not loaded yet starts loading and is skipped this time (see RootAppBase.getSoundId).
     */
    public static void play(String name) {
        RootAppBase.instance().playSound(name);
    }

    /**
     * Downloads "<name>.wav" and loads it into the sound pool under name. A download already on
     * its way is not started again.
     */
    public static void loadFile(final String name) {
        String url = ImageUtil.contentUrlWithFileName("sounds", name + ".wav");
        DownloadManager downloadManager = DownloadManager.instance();
        if (!downloadManager.isDownloadStarted(url)) {
            downloadManager.loadFile(url, new DownloadManager.DownloadDelegate() {
                public void downloadComplete(DownloadManager.Download download) {
                    RootAppBase.instance().loadSoundFromCache(DownloadManager.instance().getCachedFile(download.url), name);
                }
            });
        }
    }
}
