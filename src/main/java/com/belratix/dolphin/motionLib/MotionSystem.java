package com.belratix.dolphin.motionLib;

import android.util.Log;

import com.belratix.base.JsonParserYajl;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.particleSys.ParticleSystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Loads motion (.json) and particle scheme (.sch) files the way TextureManager loads tex-coords
 * files: the first request starts the download and answers null, later requests get the parsed
 * file. Compositions are baked once per file name and shared by every billboard that plays them.
 */
public class MotionSystem implements DownloadManager.DownloadDelegate {

    public static MotionSystem instance = new MotionSystem();

    private final HashMap<String, StormHashMap> files = new HashMap<String, StormHashMap>();
    private final HashMap<String, CachedComposition> compositions = new HashMap<String, CachedComposition>();

    /**
     * The composition of file, drawn from the texture sheet baseName.s8i whose bitmap rectangles
     * are listed in baseName.txt. Null until both files are loaded and the camera has been set up
     * once (the stage is baked into the plane the camera faces), or when the file holds no frame.
     */
    public CachedComposition compositionFromFile(String file, String baseName) {
        synchronized (compositions) {
            CachedComposition composition = compositions.get(file);
            if (composition != null) {
                return composition;
            }
        }
        StormHashMap json = jsonFromFile(file);
        StormHashMap texCoords = TextureManager.instance.texCoordsFromFile(baseName + TextureManager.kTexCoordsExtension);
        Camera camera = DriveEngine.currentScene.camera;
        if (json == null || texCoords == null
                || (camera.rightVector.x == 0 && camera.rightVector.y == 0 && camera.rightVector.z == 0)) {
            return null;
        }
        CachedComposition composition;
        try {
            MotionComposition motion = new MotionComposition();
            motion.mergeChanges(json);
            composition = new CachedComposition(motion, texCoords, camera.rightVector, camera.upVector);
        } catch (RuntimeException e) {
            Log.e("Storm8", "Unable to read motion file " + file, e);
            return null;
        }
        if (composition.numFrames == 0) {
            return null;
        }
        synchronized (compositions) {
            compositions.put(file, composition);
        }
        return composition;
    }

    /**
     * Frees the baked compositions and parsed particle schemes; they are built again from the
     * loaded files when next asked for.
     */
    public void clearMotionAndParticleCache() {
        synchronized (compositions) {
            compositions.clear();
        }
        ParticleSystem.instance.clearCache();
    }

    /** The parsed JSON file, or null while it is not loaded yet. */
    public StormHashMap jsonFromFile(String file) {
        synchronized (files) {
            StormHashMap json = files.get(file);
            if (json != null) {
                return json;
            }
        }
        String url = ImageUtil.animationUrlWithFileName(file);
        DownloadManager downloads = DownloadManager.instance();
        if (!downloads.isDownloadStarted(url)) {
            downloads.loadFile(url, this);
        }
        return null;
    }

    public void downloadComplete(DownloadManager.Download download) {
        try {
            InputStream stream = DownloadManager.instance().getIuputStream(download);
            String text;
            try {
                text = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
            } finally {
                stream.close();
            }
            StormHashMap json = JsonParserYajl.instance().parse(text);
            synchronized (files) {
                files.put(download.filename, json);
            }
        } catch (Exception e) {
            Log.e("Storm8", "Fail to read file:" + download.filename, e);
        }
    }
}
