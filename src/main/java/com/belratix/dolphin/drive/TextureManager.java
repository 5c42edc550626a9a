/*
 * Java side of a native texture cache, used through one shared instance. texKeyForTexFile maps a
 * file name to a native key and, when the native side creates a new texture, asks DownloadManager
 * for the file with the key attached. downloadComplete reads that key back, points the native
 * texture at the bundled file or the cached download, and hands texture-coordinate .txt files to a
 * thread pool that parses them into texCoordsMap. texCoordsFromFile reads from that map and starts
 * a download on a miss. Both sides lock the map while they touch it.
 */
package com.belratix.dolphin.drive;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Rect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TextureManager implements DownloadManager.DownloadDelegate
{
    private static final int MAX_WORKER_NUMBER = 5;
    public static final int TextureNotFound = -1;
    public static final int TextureDataPathNotSet = 1;
    public static final int TextureDataNotLoaded = 2;
    public static final int TextureDataLoadError = 3;
    public static final int TextureDataLoaded = 4;
    public static final int TextureDataParseError = 5;
    
    public static final int LoadPriorityBackground = 100;
    public static final int LoadPriorityCurrent = 200;
    public static final int LoadPriorityPreload = 300;
    
    public static final String kTexCoordsExtension = ".txt";
        
    // Singleton
    public static TextureManager instance = new TextureManager();

    private static ThreadPoolExecutor pool;
    private static HashSet<String> bigFileList = new HashSet<String>();
    
    private StormHashMap texCoordsMap = new StormHashMap( );
    
    public static boolean useLowResTextures = false;
    
    public int currentLoadPriority;
    //--- Static init
    static {
        // Passes the installed APK path to the native side.
        ApplicationInfo info = AppBase.instance().getApplicationInfo();
        setApkFile(info.sourceDir);
        // Core and maximum sizes are both MAX_WORKER_NUMBER and the queue is unbounded, so extra
        // parse tasks wait instead of adding threads.
        pool = new ThreadPoolExecutor(MAX_WORKER_NUMBER, MAX_WORKER_NUMBER, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    
    //--- Private methods
    private TextureManager() {
        // The private constructor runs once for the singleton and starts a thread that calls the
        // native deflateTextures in a loop with no exit condition.
        Thread worker = new Thread("TextureManager") {

            public void run() {
                while (true) {
                    deflateTextures();
                }
            }
        };
        worker.start();
    }
    
    
    //--- JNI Method
    private native void initTextureManager();
    private native void releaseAllTextures();
    private native void deflateTextures();    
    private static native void setApkFile(String path);
    private native int getTexKey(String fileName);
    private native boolean createTexture(String texFile);
    private native boolean loadTexture(int texKey);
    private native boolean useTexture(int texKey, boolean updateTimestamp);
    private native void setTexturePath(int texKey, String texFile, boolean fromApk);
    private native void removeAllTextures();
    private native int getTextureStatus(int texKey);
    
    public native void unloadAllTextures();
    public native void releaseUnusedTexture();
    public native int memoryUsed();
    public native void setTextureCacheSize(int mb);
    public native void setTextureGPUCacheTimeout(float time);
    public native void setShouldKeepTexInGPU(int texKey, boolean shouldKeep);
    public native void setCacheTextureInMemory(int texKey, boolean shouldCache);
    public native boolean isTextureReady(int texKey);
    public native boolean getTextureUVPixelMask(int texKey, float u, float v);

    //--- Public methods
    public void init() {
        initTextureManager();
        releaseAllTextures();
    }
    
    public void releaseResource() {
        releaseAllTextures();
    }

    public void addBigTextureFile(String file) {
        bigFileList.add(file);
    }
    
    private boolean isValidTextureFile( String fileName )
    {
        // Null, the empty string and the name "empty" all count as no texture, so texKeyForTexFile
        // returns 0 for them.
        return fileName != null && fileName.length() > 0 && !fileName.equals( "empty" );
    }
    
    public int texKeyForTexFile( String texFile )
    {
        int texKey = 0;
        
        if( isValidTextureFile( texFile ) )
        {
            // for .s8i files, use the language-specific version if one is bundled
            if (texFile.endsWith(".s8i")) {
                // Example: for a language code fr, map.s8i becomes map_fr.s8i. The new name is
                // used only when it is bundled; otherwise the original name stays.
                int lastDot = texFile.lastIndexOf(".");
                String extension = texFile.substring(lastDot);
                String newTexFile = texFile.substring(0, lastDot) + "_" + AppBase.getLanguage()
                        + extension;
                if (DownloadManager.instance().isBundled(newTexFile)) {
                    texFile = newTexFile;
                }
            }

            texKey = getTexKey( texFile );
            // The file is fetched only when the native createTexture returns true. The key is
            // returned either way.
            if( createTexture( texFile ) )
            {
                load( texFile, texKey );
            }
        }

        return texKey;
    }

    public boolean use( int texKey){
        return use(texKey, true);
    }

    public boolean use(int texKey, boolean updateTimeStamp){
        return useTexture(texKey, updateTimeStamp);
    }
    
    
    private void load(String texFile, Integer texKeyInteger){
        // With low-res textures on, names added through addBigTextureFile get a low_res_ prefix
        // before any URL is built, so the download and its callback see the prefixed name.
        if( useLowResTextures && bigFileList.contains( texFile ) ) {
            texFile = "low_res_" + texFile;
        }
        String url = texFile;
        if (ConfigManager.instance().boolValue("ENV_DOLPHIN")
                && !texFile.startsWith("http://")) {
            url = ImageUtil.itemImageUrlWithFileName(texFile);
        }

        StormHashMap data = new StormHashMap();
        // The key rides along in the download's data map, and downloadComplete reads it back to
        // learn which texture the file belongs to.
        data.put("texKey", texKeyInteger);
        DownloadManager.instance().loadFile(url, this, data);
    }

    public void downloadComplete(DownloadManager.Download download) {
        // Downloads started without data, such as those from texCoordsFromFile, leave the key at 0
        // and skip the texture path step.
        Integer texKey = 0;
        StormHashMap data = download.data(this);
        if(data != null)
        {
        	texKey = data.getInt("texKey");
        }
        if( texKey != 0 ) {
            String path;
            boolean onApk = false;
            // The bundled check runs only when no content CDN version is set or it equals the
            // fixed string. Otherwise the cached download is used, even for bundled names.
            if (GameContext.instance().contentCdnVersion == null
                    || GameContext.instance().contentCdnVersion.equals("1020")) {
                onApk = DownloadManager.instance().isBundled(download.filename);
            }
            if (onApk) {
                path = download.filename;
            } else {
                path = DownloadManager.instance().getCachedFile(download.url);
            }
            setTexturePath( texKey, path, onApk );
        }
        
        String file = download.filename;
        if (file != null) {
            // The extension is matched against kTexCoordsExtension without regard to case. Parsing
            // then moves to the pool, so this callback does not read the file itself.
            String lastDot = file.substring(file.lastIndexOf('.'), file.length());
            if (lastDot.equalsIgnoreCase(kTexCoordsExtension)) {
                pool.execute( new Runnable( ) {
                    public void run( ) {
                        processTexDownload( download );
                    }
                } );
            }
        }        
    }
    
    private void processTexDownload( DownloadManager.Download download ) {
        String file = download.filename;
        /* read the image positions and sizes */
        StormHashMap dict = new StormHashMap();
        InputStream stream = null;
        try {
            stream = DownloadManager.instance().getIuputStream(download);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 4096);
            // The first line is the image count, followed by a name line and an "x y w h" line for
            // each image, split on single spaces. A missing line or fewer than four values ends
            // the loop early, and the entries read so far are kept.
            int numImages = Integer.parseInt(reader.readLine());
            for (int i = 0; i < numImages; i++) {
                String imgName = reader.readLine();
                String imgOffsetAndSize = reader.readLine();
                if (imgName == null || imgOffsetAndSize == null)
                    break;
                String[] values = imgOffsetAndSize.split(" ");
                if (values.length < 4)
                    break;
                float x = Float.parseFloat(values[0]);
                float y = Float.parseFloat(values[1]);
                float w = Float.parseFloat(values[2]);
                float h = Float.parseFloat(values[3]);
                // Fix the data so that y is in OpenGL coordinate system
                Rect val = new Rect(x, 1 - (y + h), w, h);
                dict.put(imgName, val);

            }
            /* Insert into the map */
            synchronized (texCoordsMap) {
                // The map is keyed by the download's file name, and the new entry replaces any
                // earlier one for that name.
                texCoordsMap.put(file, dict);
            }
        } catch (IOException e) {
            // A read or parse failure is thrown before the put, so nothing is stored for this
            // file.
            Log.e("Storm8", "Fail to read file:" + file, e);
        } catch (NumberFormatException e) {
            Log.e("Storm8", "Unable to parse value.", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("Storm8", "Fail to read file:" + file, e);
                }
            }
        }
    }
    
    /**
     * Will get the tex coords map from a file name.  If not found it will try to download the file.
     * @param file Animation file name.
     * @return Texture Coords dictionary or null if not yet loaded.
     */
    public StormHashMap texCoordsFromFile( String file ) {
        // First check if map is loaded into our HashMap 
        StormHashMap map = null;
        synchronized (texCoordsMap) {
            map = (StormHashMap) texCoordsMap.get( file );
            if (map != null)
                return map;
        }
        
        // Get download manager instance
        String url = ImageUtil.animationUrlWithFileName(file);
        DownloadManager dm = DownloadManager.instance();

        // If not try downloading the file
        if (!dm.isDownloadStarted(url)) {
            // A download is started only when none has been started for the URL. The second lookup
            // finds a map only if parsing has already finished; otherwise null comes back and the
            // caller must ask again later.
            dm.loadFile(url, this);
            // Get the downloaded file (or null if missing)
            synchronized (texCoordsMap) {
                map = (StormHashMap) texCoordsMap.get( file );
            }
        }

        // return result
        return map;
    }

    
}
