package emo.sheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The style ops of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleOps {
    private final Map<Object, Integer> styleIndexByKey = new HashMap<>();

    public int getStyleIndex(int n) {
        Integer found = styleIndexByKey.get(Arrays.asList((Object) n));
        return found == null ? 0 : found;
    }

    public int mergeStyle(int n1, int n2) {
        return 0;
    }

    /** Records the answer {@link #getStyleIndex} gives for these arguments. */
    public void putStyleIndex(int n1, int n2) {
        styleIndexByKey.put(Arrays.asList((Object) n1), n2);
    }
}
