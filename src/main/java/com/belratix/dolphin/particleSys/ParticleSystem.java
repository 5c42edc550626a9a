package com.belratix.dolphin.particleSys;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.motionLib.MotionSystem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared state of all particle billboards: the parsed scheme files and the global throttle that
 * thins out emission when the frame rate drops.
 */
public class ParticleSystem {

    public static ParticleSystem instance = new ParticleSystem();

    // At this frame rate and above particles are emitted at their full rate. Below it the rate
    // falls in proportion, but never under kMinThrottle of it.
    private static final float kFullRateFps = 24.0f;
    private static final float kMinThrottle = 0.25f;

    float throttle = 1.0f;

    private final HashMap<String, ArrayList<ParticleScheme>> schemes = new HashMap<String, ArrayList<ParticleScheme>>();

    public void updateGlobalParticleThrottle(float fps) {
        throttle = Math.max(kMinThrottle, Math.min(1.0f, fps / kFullRateFps));
    }

    /**
     * The emitters of a scheme file, or null while the file is not loaded yet (ask again on a
     * later frame).
     */
    ArrayList<ParticleScheme> schemesFromFile(String file) {
        synchronized (schemes) {
            ArrayList<ParticleScheme> list = schemes.get(file);
            if (list != null) {
                return list;
            }
        }
        StormHashMap json = MotionSystem.instance.jsonFromFile(file);
        if (json == null) {
            return null;
        }
        ArrayList<ParticleScheme> list = new ArrayList<ParticleScheme>();
        for (Object emitter : json.getArray("emitters")) {
            ParticleScheme scheme = new ParticleScheme();
            scheme.mergeChanges((StormHashMap)emitter);
            list.add(scheme);
        }
        synchronized (schemes) {
            schemes.put(file, list);
        }
        return list;
    }

    public void clearCache() {
        synchronized (schemes) {
            schemes.clear();
        }
    }
}
