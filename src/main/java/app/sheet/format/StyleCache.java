package app.sheet.format;

import java.util.HashMap;
import java.util.Map;

/**
 * Merged cell styles of a workbook, by base style and applied format.
 */
public class StyleCache {

    private final Map<Long, Integer> merged = new HashMap<>();
    private int next = 1;

    /**
     * The index of the style that is base with the format applied over it; the same pair always
     * gives the same index.
     */
    public int merge(int base, int format) {
        if (format < 0) {
            return base;
        }
        if (base < 0) {
            return format;
        }
        long key = ((long) base << 32) | (format & 0xffffffffL);
        Integer index = merged.get(key);
        if (index == null) {
            next = Math.max(next, Math.max(base, format) + 1);
            index = next++;
            merged.put(key, index);
        }
        return index;
    }
}
