/*
 * Keeps one map of untyped values under string keys, reached through a single instance created
 * when the class loads, so any code can put, read and remove entries.
 */
package cn.renridex.streamer.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * This class hold data for the preferences of the app.
 */
public final class DataHolder
{
    public static final String EDITED_CONNECTION = "edited_connection";
    public static final String EDITED_LAYER = "edited_layer";

    /**
     * A second put with the same key replaces the value, and get or remove returns null for a key
     * never put.
     */
    private final Map<String, Object> data = new HashMap<>();
    static private final DataHolder holder = new DataHolder();
    public String postWizardNotice = null;

    static public DataHolder getInstance()
    {
        return holder;
    }

    public Object get(String key)
    {
        return data.get(key);
    }

    public void put(String key, Object value)
    {
        data.put(key, value);
    }

    public Object remove(String key)
    {
        return data.remove(key);
    }

}
