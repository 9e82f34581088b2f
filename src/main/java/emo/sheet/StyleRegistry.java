package emo.sheet;

import app.style.CellStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The style registry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleRegistry {
    private final Map<Object, Integer> baseIndexByKey = new HashMap<>();
    public void applyFormatRef(int n, short s) {
    }

    public Object resolveStyleIndex(int n) {
        return null;
    }

    public int getBaseIndex(int n) {
        Integer value = baseIndexByKey.get(Arrays.asList((Object) n));
        return value == null ? 0 : value;
    }

    public int deriveStyle(int n1, int n2) {
        return 0;
    }

    public int indexOf(int n) {
        return 0;
    }

    public void replaceStyle(int n, CellStyle cellStyle) {
    }

    /** Records the answer {@link #getBaseIndex} gives for these arguments. */
    public void putBaseIndex(int n1, int n2) {
        baseIndexByKey.put(Arrays.asList((Object) n1), n2);
    }
}
