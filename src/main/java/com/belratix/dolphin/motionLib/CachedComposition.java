package com.belratix.dolphin.motionLib;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Rect;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;

/**
 * A composition baked for drawing: every frame as triangles in composition units (the stage's mean
 * side is 2 units, centred on the stage origin, which sits at the billboard's position). The stage
 * is laid in the plane the camera faces, x along right and y along up.
 */
public class CachedComposition {
    public int numFrames;
    public float frameRate;
    public ArrayList<CachedMotionFrame> cachedFrames;

    /**
     * texCoords maps bitmap names to their rectangles on the texture sheet (see
     * TextureManager.texCoordsFromFile). A bitmap missing from it is discarded like a hidden one.
     */
    public CachedComposition(MotionComposition motion, StormHashMap texCoords, Vertex right, Vertex up) {
        numFrames = motion.numFrames();
        frameRate = motion.frameRate;
        cachedFrames = new ArrayList<CachedMotionFrame>(numFrames);
        float unit = 4.0f / (motion.width + motion.height);

        int slots = 0;
        for (int f = 0; f < numFrames; f++) {
            slots = Math.max(slots, motion.quadCount(f));
        }

        // Per frame and slot: what the slot shows (layer, instance, bitmap, symbol) and whether its
        // keyframe tweens, to decide below which quads may be tweened into the next frame.
        String[][] keys = new String[numFrames][slots];
        boolean[][] tweens = new boolean[numFrames][slots];
        float[] m = new float[6];
        float[] corners = new float[8];

        for (int f = 0; f < numFrames; f++) {
            CachedMotionFrame frame = new CachedMotionFrame(slots * 6);
            int q = 0;
            for (int l = 0; l < motion.layers.size(); l++) {
                MotionLayer layer = motion.layers.get(l);
                MotionFrame key = layer.frameAt(f);
                if (key == null) {
                    continue;
                }
                MotionFrame next = key.tween ? layer.frameAt(key.index + key.duration) : null;
                float t = (f - key.index) / (float)key.duration;
                for (int i = 0; i < key.instances.size(); i++) {
                    MotionSymbolInstance instance = key.instances.get(i);
                    MotionSymbolInstance to = instance;
                    if (next != null && i < next.instances.size() && instance.symbol.equals(next.instances.get(i).symbol)) {
                        to = next.instances.get(i);
                    }
                    instance.tweenMatrix(to, t, m);
                    float alpha = instance.alpha + (to.alpha - instance.alpha) * t;
                    ArrayList<MotionBitmapInstance> bitmaps = motion.symbol(instance.symbol).bitmaps;
                    for (int b = 0; b < bitmaps.size(); b++, q++) {
                        MotionBitmapInstance bitmap = bitmaps.get(b);
                        Rect rect = (Rect)texCoords.get(bitmap.bitmap);
                        if (rect == null) {
                            frame.discard(q * 6, 6);
                            continue;
                        }
                        keys[f][q] = l + "/" + i + "/" + b + "/" + instance.symbol;
                        tweens[f][q] = to != instance;
                        // A hidden quad keeps its place, so the frame before can tween toward it.
                        if (alpha <= 0) {
                            frame.discard(q * 6, 6);
                        }
                        // bitmap rectangle -> symbol space -> stage pixels
                        float[] local = { 0, 0, bitmap.width, 0, bitmap.width, bitmap.height, 0, bitmap.height };
                        for (int k = 0; k < 8; k += 2) {
                            float x = bitmap.a * local[k] + bitmap.c * local[k + 1] + bitmap.tx;
                            float y = bitmap.b * local[k] + bitmap.d * local[k + 1] + bitmap.ty;
                            corners[k] = m[0] * x + m[2] * y + m[4];
                            corners[k + 1] = m[1] * x + m[3] * y + m[5];
                        }
                        // The sheet's rectangles have their origin at the bottom (GL), bitmaps at the top.
                        float s0 = rect.x, s1 = rect.x + rect.width;
                        float t0 = rect.y + rect.height, t1 = rect.y;
                        float[] st = { s0, t0, s1, t0, s1, t1, s0, t1 };
                        int v = q * 6 * 5;
                        for (int corner : TRIANGLES) {
                            // stage y points down, the camera's up vector points up
                            float x = corners[corner * 2] * unit;
                            float y = -corners[corner * 2 + 1] * unit;
                            frame.vertices[v++] = x * right.x + y * up.x;
                            frame.vertices[v++] = x * right.y + y * up.y;
                            frame.vertices[v++] = x * right.z + y * up.z;
                            frame.vertices[v++] = st[corner * 2];
                            frame.vertices[v++] = st[corner * 2 + 1];
                        }
                    }
                }
            }
            if (q < slots) {
                frame.discard(q * 6, (slots - q) * 6);
            }
            cachedFrames.add(frame);
        }

        // A quad tweens into the next frame (frame 0 after the last one) only when its keyframe
        // tweens and the slot still shows the same bitmap of the same instance there.
        for (int f = 0; f < numFrames; f++) {
            int n = (f + 1) % numFrames;
            for (int s = 0; s < slots; s++) {
                boolean same = keys[f][s] != null && keys[f][s].equals(keys[n][s]);
                cachedFrames.get(f).vtTweened[s] = (tweens[f][s] && same) ? 1.0f : 0.0f;
            }
        }
    }

    private static final int[] TRIANGLES = { 0, 1, 2, 0, 2, 3 };
}
