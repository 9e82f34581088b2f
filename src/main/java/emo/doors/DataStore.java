package emo.doors;

import java.util.HashMap;
import java.util.Map;

/**
 * The data store of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataStore {
    private final Map<Long, Object> values = new HashMap<>();

    public Object get(int n1, int n2) {
        return values.get((long) n1 << 32 | (n2 & 0xffffffffL));
    }

    public void put(int n1, int n2, Object value) {
        values.put((long) n1 << 32 | (n2 & 0xffffffffL), value);
    }
}
