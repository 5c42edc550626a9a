package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * A music set the server can offer, kept in GameContext.djSets by id; this game plays none
 * (BoardManagerBase.getCurrentDjSet).
 */
public class DjSet extends ModelObject {
    public int id;
    public String name;
}
