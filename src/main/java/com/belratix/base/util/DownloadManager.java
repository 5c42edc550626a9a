package com.belratix.base.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads content files (textures, tex-coords, animations) over HTTP into the app's cache
 * directory and hands them to their requesters on the main thread. A file already in the cache is
 * handed over without downloading; requests for a file being downloaded join that download. The
 * index of cached files is kept on disk by save().
 */
public class DownloadManager
{
    public interface DownloadDelegate
    {
        public void downloadComplete(Download download);
    }

    public static class Download
    {
        public String url;
        /**
         * The last part of the url's path, e.g. "tree.s8i".
         */
        public String filename;
        // Each requester with the data it passed, in request order.
        private final Map<DownloadDelegate, StormHashMap> requesters = new LinkedHashMap<DownloadDelegate, StormHashMap>();

        Download(String url)
        {
            this.url = url;
            String path = url.split("\\?")[0];
            this.filename = path.substring(path.lastIndexOf('/') + 1);
        }

        /**
         * The data owner passed with its request, or null.
         */
        public StormHashMap data(Object owner)
        {
            return requesters.get(owner);
        }
    }

    private static DownloadManager instance;

    private final File cacheDir;
    private final File indexFile;
    // Cached file name by url.
    private final Properties index = new Properties();
    // Downloads in progress by url.
    private final Map<String, Download> downloads = new HashMap<String, Download>();
    // Urls requested in this run, unless their download failed.
    private final Set<String> started = new HashSet<String>();
    private final Set<String> bundled = new HashSet<String>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager instance()
    {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager()
    {
        RootAppBase app = RootAppBase.instance();
        cacheDir = new File(app.getCacheDir(), "downloads");
        cacheDir.mkdirs();
        indexFile = new File(cacheDir, "index");
        try {
            InputStream in = new FileInputStream(indexFile);
            try {
                index.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // No index yet: nothing is cached.
        }
        // The system may have cleared the cache since the index was saved.
        for (String url : index.stringPropertyNames()) {
            if (!new File(cacheDir, index.getProperty(url)).exists()) {
                index.remove(url);
            }
        }
        try {
            bundled.addAll(Arrays.asList(app.getAssets().list("")));
        } catch (IOException e) {
            Log.e("Storm8", "unable to list the bundled files", e);
        }
    }

    /**
     * True when the file is shipped in the APK's assets.
     */
    public boolean isBundled(String filename)
    {
        return bundled.contains(filename);
    }

    public void loadFile(String url, DownloadDelegate delegate)
    {
        loadFile(url, delegate, null);
    }

    public synchronized void loadFile(String url, DownloadDelegate delegate, StormHashMap data)
    {
        started.add(url);
        Download download = downloads.get(url);
        if (download != null) {
            download.requesters.put(delegate, data);
            return;
        }
        download = new Download(url);
        download.requesters.put(delegate, data);
        if (index.containsKey(url)) {
            deliver(download);
        } else {
            downloads.put(url, download);
            final Download newDownload = download;
            pool.execute(new Runnable() {
                public void run() {
                    fetch(newDownload);
                }
            });
        }
    }

    public synchronized boolean isDownloadStarted(String url)
    {
        return started.contains(url);
    }

    /**
     * The path of the cached file, or null when url is not cached.
     */
    public synchronized String getCachedFile(String url)
    {
        String name = index.getProperty(url);
        return name == null ? null : new File(cacheDir, name).getPath();
    }

    /**
     * The cached file, or the bundled one when it is not cached.
     */
    public InputStream getIuputStream(Download download) throws IOException
    {
        String path = getCachedFile(download.url);
        if (path != null) {
            return new FileInputStream(path);
        }
        return RootAppBase.instance().getAssets().open(download.filename);
    }

    public synchronized void save()
    {
        try {
            OutputStream out = new FileOutputStream(indexFile);
            try {
                index.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("Storm8", "unable to save the download index", e);
        }
    }

    private void fetch(Download download)
    {
        // The url's hash keeps names apart; the file name stays readable.
        String name = Integer.toHexString(download.url.hashCode()) + "_" + download.filename;
        File file = new File(cacheDir, name);
        File part = new File(cacheDir, name + ".part");
        boolean done = false;
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(download.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    done = part.renameTo(file);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("Storm8", "download of " + download.url + " failed", e);
        }
        synchronized (this) {
            downloads.remove(download.url);
            if (done) {
                index.setProperty(download.url, name);
                deliver(download);
            } else {
                // A later request tries again.
                started.remove(download.url);
                part.delete();
            }
        }
    }

    private void deliver(final Download download)
    {
        mainHandler.post(new Runnable() {
            public void run() {
                for (DownloadDelegate delegate : download.requesters.keySet()) {
                    delegate.downloadComplete(download);
                }
            }
        });
    }
}
