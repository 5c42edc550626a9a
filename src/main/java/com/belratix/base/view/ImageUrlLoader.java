package com.belratix.base.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.S8Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * setImageUrl of S8ImageView and S8ImageButton. A bundled drawable named like the image wins;
 * any other image comes from S8Bitmap or, the first time, through DownloadManager, and is shown
 * when its download completes unless the view has been given another image meanwhile.
 */
class ImageUrlLoader implements DownloadManager.DownloadDelegate {
    private final ImageView view;
    private String url;

    ImageUrlLoader(ImageView view) {
        this.view = view;
    }

    /**
     * null clears the image.
     */
    void setImageUrl(String newUrl) {
        url = null;
        int resourceId = ImageUtil.getResourceIdByName(view.getContext(), newUrl);
        if (resourceId != 0) {
            view.setImageResource(resourceId);
            return;
        }
        Bitmap bitmap = newUrl != null ? S8Bitmap.bitmapWithUrl(newUrl) : null;
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // The previous picture goes while the new one loads.
            view.setImageDrawable(null);
            if (newUrl != null) {
                url = newUrl;
                DownloadManager.instance().loadFile(newUrl, this);
            }
        }
    }

    /**
     * Comes on the main thread (DownloadManager).
     */
    public void downloadComplete(DownloadManager.Download download) {
        if (!download.url.equals(url)) {
            return;
        }
        try {
            InputStream stream = DownloadManager.instance().getIuputStream(download);
            view.setImageBitmap(S8Bitmap.bitmapWithStream(download.url, stream));
            stream.close();
        } catch (IOException e) {
            Log.e("Storm8", "Fail to read image:" + download.url, e);
        }
    }
}
