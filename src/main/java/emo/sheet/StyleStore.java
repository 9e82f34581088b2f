package emo.sheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cell styles of a workbook, by index.
 */
public class StyleStore {

    private final List<Object> styles = new ArrayList<>();
    private final Map<Long, Integer> combined = new HashMap<>();

    public int indexOf(Object style) {
        int i = styles.indexOf(style);
        if (i < 0) {
            styles.add(style);
            i = styles.size() - 1;
        }
        return i;
    }

    public Object getStyle(int index) {
        return index >= 0 && index < styles.size() ? styles.get(index) : null;
    }

    /** The index of the style that is style with the format of format over it. */
    public int combine(int style, int format) {
        if (format < 0 || format == style) {
            return style;
        }
        if (style < 0) {
            return format;
        }
        long key = ((long) style << 32) | (format & 0xffffffffL);
        Integer index = combined.get(key);
        if (index == null) {
            styles.add(new int[] {style, format});
            index = styles.size() - 1;
            combined.put(key, index);
        }
        return index;
    }
}
