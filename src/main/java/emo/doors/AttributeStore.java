package emo.doors;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribute store of the spreadsheet: entries of a sheet by kind (the door ranges, kind 213).
 */
public class AttributeStore {
    /** The entries of each kind (213: the door ranges of a sheet), in order. */
    private final Map<Integer, java.util.List<Object>> entries = new HashMap<>();

    /** The entries of kind n. */
    public Object[] getValues(int n) {
        java.util.List<Object> list = entries.get(n);
        return list == null ? new Object[0] : list.toArray();
    }

    public int size(int n) {
        return getCount(n);
    }

    /** The number of entries of kind n. */
    public int getCount(int n) {
        java.util.List<Object> list = entries.get(n);
        return list == null ? 0 : list.size();
    }

    /** Inserts the range as entry {@code index} of kind {@code kind} (at the end when {@code index} is past it). */
    public void insert(int kind, int index, CellRange cellRange, int flags) {
        java.util.List<Object> list = entries.computeIfAbsent(kind, k -> new java.util.ArrayList<>());
        list.add(Math.max(0, Math.min(index, list.size())), cellRange);
    }

    /** Replaces the entries of kind n with the given ones (null slots left out). */
    public void setValues(int n, Object[] values) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        if (values != null) {
            for (Object v : values) {
                if (v != null) {
                    list.add(v);
                }
            }
        }
        entries.put(n, list);
    }

}
