package emo.doors;

import java.util.HashMap;
import java.util.Map;

/**
 * The data store of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataStore {
    private final Map<Long, Object> values = new HashMap<>();

    public Object get(int paragraph, int index) {
        return values.get((long) paragraph << 32 | (index & 0xffffffffL));
    }

    public void put(int paragraph, int index, Object value) {
        values.put((long) paragraph << 32 | (index & 0xffffffffL), value);
    }
}
