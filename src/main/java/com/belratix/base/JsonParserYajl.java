package com.belratix.base;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the server's JSON text into the game's data: objects become StormHashMaps, arrays
 * ArrayLists, whole numbers Integer (Long when too big), other numbers Double, and null stays
 * JSONObject.NULL. An object that names its class in a "__class" member, as in
 * {"__class":"Item","id":7}, is built as that class of RootAppConfig.nameClassMap (the member
 * itself is dropped); an unknown class name leaves the map.
 */
public class JsonParserYajl
{
    private static final String CLASS_KEY = "__class";

    private static JsonParserYajl instance;

    private final ModelObjectManager modelObjectManager = new ModelObjectManager();

    public static synchronized JsonParserYajl instance()
    {
        if (instance == null) {
            instance = new JsonParserYajl();
        }
        return instance;
    }

    /**
     * Reads the field tables of every registered model class up front (the game calls this behind
     * the title screen), so the large login result is not held up by it.
     */
    private JsonParserYajl()
    {
        for (Class<?> cls : RootAppConfig.nameClassMap.values()) {
            ModelObjectManager.fieldTable(cls);
        }
    }

    /**
     * The map of a JSON object, or null when the text is not valid JSON or not a plain object.
     */
    public StormHashMap parse(String json)
    {
        try {
            Object value = value(new JSONTokener(json).nextValue());
            return value instanceof StormHashMap ? (StormHashMap)value : null;
        } catch (JSONException e) {
            Log.e("Storm8", "invalid JSON", e);
            return null;
        }
    }

    private Object value(Object json) throws JSONException
    {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject)json;
            StormHashMap map = new StormHashMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, value(object.get(key)));
            }
            Object className = map.remove(CLASS_KEY);
            return className == null ? map : modelObjectManager.objectWithClassName(className.toString(), map);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray)json;
            ArrayList<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.get(i)));
            }
            return list;
        }
        return json;
    }
}
