package app.common.spec;

import java.util.HashMap;
import java.util.Map;

/**
 * Named entries of a node registry (for example the named shape styles), looked up by name.
 */
public class EntryTable {

    private final Map<String, Object> entries = new HashMap<>();

    public void put(String name, Object entry) {
        entries.put(name, entry);
    }

    public Object lookup(String name) {
        return entries.get(name);
    }
}
