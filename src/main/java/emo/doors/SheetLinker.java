package emo.doors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shared table of a sheet's linked entries (names, attribute sets) by kind: an entry is
 * kept once and found by its index, and entries of one sheet's table are carried into another's
 * by {@link #link}.
 */
public class SheetLinker {
    private final Map<Integer, List<Object>> entries = new HashMap<>();

    private List<Object> list(int kind) {
        return entries.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The index of the entry in the table of its kind, added when it is not there yet. */
    public synchronized int add(int kind, Object entry) {
        List<Object> l = list(kind);
        for (int i = 0; i < l.size(); i++) {
            Object o = l.get(i);
            if (o == entry || o != null && (o.equals(entry)
                    || o instanceof short[] && entry instanceof short[] && java.util.Arrays.equals((short[]) o, (short[]) entry))) {
                return i;
            }
        }
        l.add(entry);
        return l.size() - 1;
    }

    /** The entry of the kind at the index, or null. */
    public synchronized Object get(int kind, int index) {
        List<Object> l = entries.get(kind);
        return l == null || index < 0 || index >= l.size() ? null : l.get(index);
    }

    /** The attribute set of the kind at the index (an empty one when there is none). */
    public short[] getValue(int kind, int index) {
        Object o = get(kind, index);
        return o instanceof short[] ? ((short[]) o).clone() : new short[0];
    }

    /** Puts an attribute set at the index of the kind's table. */
    public synchronized void putValue(int kind, int index, short[] value) {
        List<Object> l = list(kind);
        while (l.size() <= index) {
            l.add(null);
        }
        l.set(index, value);
    }

    /**
     * Carries the entry at index of the kind from the source table into the target table and
     * gives its index there (the index itself when either table is missing).
     */
    public static int link(SheetLinker from, SheetLinker to, int kind, int index, int sheet) {
        if (from == null || to == null) {
            return index;
        }
        Object entry = from.get(kind, index);
        return entry == null ? index : to.add(kind, entry);
    }

    /**
     * Links a name of the kind into the table and gives its index; count is the number of names
     * the target already has, the base of new indexes when there is no table.
     */
    public static int link(SheetLinker table, int count, int kind, String name, int flags) {
        return table == null ? count : table.add(kind, name);
    }
}
