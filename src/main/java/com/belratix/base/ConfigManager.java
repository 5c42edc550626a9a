package com.belratix.base;

import com.belratix.app.model.Cell;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of shared objects and feature flags by name ("AppBase", "GameContext",
 * "USE_BLOCK_EXPANSION", ...). A flag is on only when it was turned on or set to true; unknown
 * names read as null or false.
 */
public class ConfigManager
{
    /**
     * What GameActivityBase needs of the view registered as "ItemMoveView".
     */
    public interface ItemMoveViewProtocol
    {
        public void update(Cell cell, String info);
        public void show();
    }

    private static ConfigManager instance;

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public static synchronized ConfigManager instance()
    {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public Object getValue(String name)
    {
        return values.get(name);
    }

    /**
     * Setting null removes the name.
     */
    public void setValue(String name, Object value)
    {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    public void turnOn(String name)
    {
        values.put(name, Boolean.TRUE);
    }

    public boolean boolValue(String name)
    {
        return Boolean.TRUE.equals(values.get(name));
    }
}
