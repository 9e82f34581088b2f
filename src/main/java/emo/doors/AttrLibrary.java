package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The attr library of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class AttrLibrary {
    private final Map<Object, short[]> attrsByKey = new HashMap<>();
    private final Map<Object, Object> dataByKey = new HashMap<>();

    public short[] getAttrs(int n, Object value) {
        return attrsByKey.get(Arrays.asList(n, value));
    }

    public int removeAttr(int n1, int n2, int n3) {
        return 0;
    }

    public Object getData(int n1, int n2) {
        return dataByKey.get(Arrays.asList(n1, n2));
    }

    public static int mapIndex(AttrLibrary attrLibrary1, AttrLibrary attrLibrary2, int n1, Integer integer, int n2) {
        return 0;
    }

    public void setRetained(int n1, int n2, boolean flag) {
    }

    public int add(short[] shorts, int n) {
        return 0;
    }

    /** Records the answer {@link #getAttrs} gives for these arguments. */
    public void putAttrs(int n, Object value, short[] shorts) {
        attrsByKey.put(Arrays.asList(n, value), shorts);
    }

    /** Records the answer {@link #getData} gives for these arguments. */
    public void putData(int n1, int n2, Object value) {
        dataByKey.put(Arrays.asList(n1, n2), value);
    }
}
