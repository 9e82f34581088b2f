package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The attr library of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttrLibrary {
    /** The attribute arrays of each kind; the index of an array is its position plus 1 (0 is none). */
    private final Map<Integer, java.util.List<short[]>> attrsByKind = new HashMap<>();
    private final Map<Object, Object> dataByKey = new HashMap<>();

    /** The attribute array of kind {@code kind} at index {@code value} (as add gave it), or null. */
    public short[] getAttrs(int kind, Object value) {
        java.util.List<short[]> list = attrsByKind.get(kind);
        int index = value instanceof Number ? ((Number) value).intValue() : 0;
        return list == null || index < 1 || index > list.size() ? null : list.get(index - 1);
    }

    public int removeAttr(int kind, int index, int key) {
        return 0;
    }

    public Object getData(int kind, int index) {
        return dataByKey.get(Arrays.asList(kind, index));
    }

    /** The index in {@code target} of the kind {@code kind} attributes that index {@code sourceIndex} names in {@code source}. */
    public static int mapIndex(AttrLibrary source, AttrLibrary target, int kind, Integer sourceIndex, int flags) {
        int index = sourceIndex == null ? 0 : sourceIndex;
        short[] attrs = source == null ? null : source.getAttrs(kind, index);
        return attrs == null || target == null || source == target ? index : target.add(attrs, kind);
    }

    public void setRetained(int kind, int index, boolean flag) {
    }

    /** The index of the attribute array in kind {@code kind}: an equal one's, else that of the array added. */
    public int add(short[] attrs, int kind) {
        if (attrs == null) {
            return 0;
        }
        java.util.List<short[]> list = attrsByKind.computeIfAbsent(kind, k -> new java.util.ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (Arrays.equals(list.get(i), attrs)) {
                return i + 1;
            }
        }
        list.add(attrs.clone());
        return list.size();
    }

    /** Records the answer {@link #getData} gives for these arguments. */
    public void putData(int kind, int index, Object value) {
        dataByKey.put(Arrays.asList(kind, index), value);
    }
}
