package com.belratix.dolphin.model;

import com.belratix.base.JsonParserYajl;
import com.belratix.base.ModelObject;
import com.belratix.base.ModelObjectManager;
import com.belratix.base.StormHashMap;

/**
 * A player's avatar as profiles carry it in JSON: {"gender":"female","index":5}.
 */
public class ProfileAvatar extends ModelObject {
    public String gender;
    public int index;

    /**
     * Fields the text lacks stay unset; an empty text gives an empty avatar.
     */
    public static ProfileAvatar profileAvatarFromJson(String json) {
        ProfileAvatar avatar = new ProfileAvatar();
        if (json != null && json.length() > 0) {
            StormHashMap dict = JsonParserYajl.instance().parse(json);
            if (dict != null) {
                new ModelObjectManager().setTypedJSONObject(dict, avatar);
            }
        }
        return avatar;
    }
}
