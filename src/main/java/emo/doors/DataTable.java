package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The data table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataTable {
    private int id;
    /** The cells set by setCell and setInt, keyed by (n1, n2). */
    private final Map<Object, Object> cellByKey = new HashMap<>();
    /** The values set by setValue, keyed by their index. */
    private final Map<Object, Object> valueAtByKey = new HashMap<>();
    private final Map<Object, Object> cacheByKey = new HashMap<>();

    public Object getCell(int n1, int n2) {
        return cellByKey.get(Arrays.asList(n1, n2));
    }

    /** The value recorded at (n1, n2), or null where there is none (PasteValidator reads a row until a null). */
    public Integer getValue(int n1, int n2) {
        Object v = cellByKey.get(Arrays.asList(n1, n2));
        return v instanceof Integer ? (Integer) v : null;
    }

    public void setInt(int n1, int n2, int n3) {
        cellByKey.put(Arrays.asList(n1, n2), n3);
    }

    public Object getValueAt(int n) {
        return valueAtByKey.get(Arrays.asList((Object) n));
    }

    public void setValue(int n, Object value) {
        valueAtByKey.put(Arrays.asList((Object) n), value);
    }

    public int getId() {
        return id;
    }

    public Object getCache(int n1, int n2) {
        return cacheByKey.get(Arrays.asList(n1, n2));
    }

    public void setCell(int n1, int n2, Object value) {
        cellByKey.put(Arrays.asList(n1, n2), value);
    }

    /** Records the answer {@link #getCache} gives for these arguments. */
    public void putCache(int n1, int n2, Object value) {
        cacheByKey.put(Arrays.asList(n1, n2), value);
    }
}
