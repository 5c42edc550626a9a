package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.JsonParserYajl;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps the system data of the last login (items, categories, quests...) on disk as the JSON the
 * server sent, so a login whose system data version has not changed can go without it.
 */
public class GameContextOfflineCacheManager
{
    private static GameContextOfflineCacheManager instance;

    public static synchronized GameContextOfflineCacheManager instance()
    {
        if (instance == null) {
            instance = new GameContextOfflineCacheManager();
        }
        return instance;
    }

    // In the app's files, which the system does not clear as it may clear caches.
    private File file()
    {
        return new File(RootAppBase.instance().getFilesDir(), "gamecontext.json");
    }

    /**
     * False when there is nothing to write or the write failed.
     */
    public boolean writeJsonToDisk(String json)
    {
        if (json == null) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(file());
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("Storm8", "unable to write the offline cache", e);
            return false;
        }
    }

    /**
     * Null when there is no cache or it cannot be read.
     */
    public StormHashMap readJsonFromDisk()
    {
        File file = file();
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int)file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            return JsonParserYajl.instance().parse(new String(bytes, "UTF-8"));
        } catch (IOException e) {
            Log.e("Storm8", "unable to read the offline cache", e);
            return null;
        }
    }
}
