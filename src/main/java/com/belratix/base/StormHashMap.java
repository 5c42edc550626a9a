package com.belratix.base;

import java.util.HashMap;
import java.util.List;

/**
 * The map every server result and model table travels in. The typed getters never throw on a
 * missing key or a value of another type: numbers may arrive as Integer, Long, Double or as a
 * String ("12", "0.5"), booleans as Boolean, number or "true"/"1", and JSON null (JSONObject.NULL)
 * reads like a missing key.
 */
public class StormHashMap extends HashMap<String, Object>
{
    /**
     * Shared stand-in for "no dictionary"; callers compare against it by identity and must not put
     * anything into it.
     */
    public static final StormHashMap EMPTY_MAP = new StormHashMap();

    /**
     * Missing and null values give null, so callers can tell a missing text from an empty one;
     * anything else gives its text, so 12 gives "12".
     */
    public String getString(String key)
    {
        Object value = value(key);
        return value == null ? null : value.toString();
    }

    /**
     * A player or group name; read like getString.
     */
    public String getName(String key)
    {
        return getString(key);
    }

    /**
     * 0 when missing or unreadable; 2.7 and "2.7" give 2.
     */
    public int getInt(String key)
    {
        return (int)longValue(value(key));
    }

    public long getLong(String key)
    {
        return longValue(value(key));
    }

    public float getFloat(String key)
    {
        return (float)doubleValue(value(key));
    }

    /**
     * True for Boolean true, a nonzero number, and the strings "true" (any case) or a nonzero
     * number such as "1". Missing gives false.
     */
    public boolean getBoolean(String key)
    {
        return booleanValue(value(key));
    }

    /**
     * The stored list itself (callers remove from it), or null when missing or not a list.
     */
    public List<?> getArray(String key)
    {
        Object value = value(key);
        return value instanceof List ? (List<?>)value : null;
    }

    public List<?> getArray(String key, List<?> defaultValue)
    {
        List<?> value = getArray(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The nested map, or null when missing or not a map.
     */
    public StormHashMap getDictionary(String key)
    {
        Object value = value(key);
        return value instanceof StormHashMap ? (StormHashMap)value : null;
    }

    public StormHashMap getDictionary(String key, StormHashMap defaultValue)
    {
        StormHashMap value = getDictionary(key);
        return value == null ? defaultValue : value;
    }

    private Object value(String key)
    {
        Object value = get(key);
        // JSON null is parsed to JSONObject.NULL, whose equals matches null.
        return value == null || value.equals(null) ? null : value;
    }

    static long longValue(Object value)
    {
        if (value instanceof Number) {
            return ((Number)value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String)value).trim());
            } catch (NumberFormatException e) {
                return (long)doubleValue(value);
            }
        }
        return booleanValue(value) ? 1 : 0;
    }

    static double doubleValue(Object value)
    {
        if (value instanceof Number) {
            return ((Number)value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String)value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return booleanValue(value) ? 1 : 0;
    }

    static boolean booleanValue(Object value)
    {
        if (value instanceof Boolean) {
            return (Boolean)value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase(((String)value).trim()) || doubleValue(value) != 0;
        }
        return value instanceof Number && ((Number)value).doubleValue() != 0;
    }
}
