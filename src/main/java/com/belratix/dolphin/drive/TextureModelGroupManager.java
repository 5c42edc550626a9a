package com.belratix.dolphin.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Keeps one TextureModelGroup per texture, so all models with the same texture are drawn in one
 * call, and draws the groups in layer order.
 */
public class TextureModelGroupManager {
    private static TextureModelGroupManager instance;

    /** Set when a group's layer changes; the next draw re-sorts. */
    public boolean isSortDirty;

    private final HashMap<Integer, TextureModelGroup> groupsByTexKey = new HashMap<Integer, TextureModelGroup>();
    private final ArrayList<TextureModelGroup> groups = new ArrayList<TextureModelGroup>();

    private static final Comparator<TextureModelGroup> layerComparator = new Comparator<TextureModelGroup>() {
        @Override
        public int compare(TextureModelGroup g1, TextureModelGroup g2) {
            return g1.layer < g2.layer ? -1 : (g1.layer == g2.layer ? 0 : 1);
        }
    };

    public static synchronized TextureModelGroupManager instance() {
        if (instance == null) {
            instance = new TextureModelGroupManager();
        }
        return instance;
    }

    /**
     * The group for the texture, made on first request.
     */
    public synchronized TextureModelGroup modelGroupForTexKey(int texKey) {
        TextureModelGroup group = groupsByTexKey.get(texKey);
        if (group == null) {
            group = new TextureModelGroup();
            group.setTexKey(texKey);
            groupsByTexKey.put(texKey, group);
            groups.add(group);
            isSortDirty = true;
        }
        return group;
    }

    /**
     * Lower layers first; groups in the same layer keep the order they were made in.
     */
    public synchronized void draw() {
        if (isSortDirty) {
            Collections.sort(groups, layerComparator);
            isSortDirty = false;
        }
        for (TextureModelGroup group : groups) {
            group.draw();
        }
    }
}
