package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/**
 * The owner of the board being visited: who it is, and how many waterings the visitor has left
 * there.
 */
public class ProfileInfo extends ModelObject {
    public String profileId;
    public int accountId;
    public String name;
    public String avatar;
    public int level;
    public int happiness;
    public int water;
}
