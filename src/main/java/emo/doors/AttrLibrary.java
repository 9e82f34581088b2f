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

    /** The attribute array of kind n at index value (as add gave it), or null. */
    public short[] getAttrs(int n, Object value) {
        java.util.List<short[]> list = attrsByKind.get(n);
        int index = value instanceof Number ? ((Number) value).intValue() : 0;
        return list == null || index < 1 || index > list.size() ? null : list.get(index - 1);
    }

    public int removeAttr(int n1, int n2, int n3) {
        return 0;
    }

    public Object getData(int n1, int n2) {
        return dataByKey.get(Arrays.asList(n1, n2));
    }

    /** The index in attrLibrary2 of the kind n1 attributes that index integer names in attrLibrary1. */
    public static int mapIndex(AttrLibrary attrLibrary1, AttrLibrary attrLibrary2, int n1, Integer integer, int n2) {
        int index = integer == null ? 0 : integer;
        short[] attrs = attrLibrary1 == null ? null : attrLibrary1.getAttrs(n1, index);
        return attrs == null || attrLibrary2 == null || attrLibrary1 == attrLibrary2 ? index : attrLibrary2.add(attrs, n1);
    }

    public void setRetained(int n1, int n2, boolean flag) {
    }

    /** The index of the attribute array in kind n: an equal one's, else that of the array added. */
    public int add(short[] shorts, int n) {
        if (shorts == null) {
            return 0;
        }
        java.util.List<short[]> list = attrsByKind.computeIfAbsent(n, k -> new java.util.ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (Arrays.equals(list.get(i), shorts)) {
                return i + 1;
            }
        }
        list.add(shorts.clone());
        return list.size();
    }

    /** Records the answer {@link #getData} gives for these arguments. */
    public void putData(int n1, int n2, Object value) {
        dataByKey.put(Arrays.asList(n1, n2), value);
    }
}
