package emo.sheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sheet style table of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class SheetStyleTable {
    private final Map<Object, Integer> styleByKey = new HashMap<>();
    public void storeName(String text1, String text2) {
    }

    public boolean flush(boolean flag) {
        return false;
    }

    public boolean containsName(String text) {
        return false;
    }

    public int getStyle(int n) {
        Integer value = styleByKey.get(Arrays.asList((Object) n));
        return value == null ? 0 : value;
    }

    public Object stripStyle(int n, short s) {
        return null;
    }

    public int mergeStyle(int n1, int n2, short s) {
        return 0;
    }

    public int deriveStyle(int n1, int n2) {
        return 0;
    }

    /** Records the answer {@link #getStyle} gives for these arguments. */
    public void putStyle(int n1, int n2) {
        styleByKey.put(Arrays.asList((Object) n1), n2);
    }
}
