package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The data table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DataTable {
    private int id;
    /** The cells set by setCell and setInt, keyed by (row, column). */
    private final Map<Object, Object> cellByKey = new HashMap<>();
    /** The values set by setValue, keyed by their index. */
    private final Map<Object, Object> valueAtByKey = new HashMap<>();
    private final Map<Object, Object> cacheByKey = new HashMap<>();

    public Object getCell(int row, int column) {
        return cellByKey.get(Arrays.asList(row, column));
    }

    /** The value recorded at (row, column), or null where there is none (PasteValidator reads a row until a null). */
    public Integer getValue(int row, int column) {
        Object v = cellByKey.get(Arrays.asList(row, column));
        return v instanceof Integer ? (Integer) v : null;
    }

    public void setInt(int row, int column, int value) {
        cellByKey.put(Arrays.asList(row, column), value);
    }

    public Object getValueAt(int index) {
        return valueAtByKey.get(Arrays.asList((Object) index));
    }

    public void setValue(int index, Object value) {
        valueAtByKey.put(Arrays.asList((Object) index), value);
    }

    public int getId() {
        return id;
    }

    public Object getCache(int row, int column) {
        return cacheByKey.get(Arrays.asList(row, column));
    }

    public void setCell(int row, int column, Object value) {
        cellByKey.put(Arrays.asList(row, column), value);
    }

    /** Records the answer {@link #getCache} gives for these arguments. */
    public void putCache(int row, int column, Object value) {
        cacheByKey.put(Arrays.asList(row, column), value);
    }
}
