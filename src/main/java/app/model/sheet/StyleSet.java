/*
 * Keeps a workbook's print settings in a map by string key; get returns null for a key never put.
 */
package app.model.sheet;

import java.util.HashMap;
import java.util.Map;

/**
 * Print settings of a workbook, by key.
 */
public class StyleSet {

    private final Map<String, Object> settings = new HashMap<>();

    public Object get(String key) { return settings.get(key); }
    public void put(String key, Object value) { settings.put(key, value); }
    public boolean isEmpty() { return settings.isEmpty(); }
}
