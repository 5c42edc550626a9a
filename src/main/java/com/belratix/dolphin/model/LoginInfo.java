package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

/**
 * What the login handed out: the daily bonus (bonusCash is cleared once it has been shown), and
 * the suggestions to make at start.
 */
public class LoginInfo extends ModelObject {
    public int bonusCash;
    public int baseBonusCash;
    public int dailyBonusCount;
    public boolean suggestsFertilizeAll;
    public StormHashMap dailyGiftSuggestion;
}
