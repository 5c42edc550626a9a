package com.belratix.dolphin.model;

/**
 * Something a board has beyond its cells, looked up by type through
 * BoardBase.boardFeatureForType.
 */
public abstract class BoardFeature {
    public enum FeatureType {
        WALL_FEATURE_TYPE
    }

    public abstract FeatureType featureType();
}
