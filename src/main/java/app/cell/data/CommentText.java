package app.cell.data;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The texts of the cell comments of each sheet, by cell.
 */
public class CommentText {

    private static final Map<Object, Map<Long, String>> TEXTS = new WeakHashMap<>();

    private static long key(int row, int col) {
        return ((long) row << 32) | (col & 0xffffffffL);
    }

    /** The comment text of the cell, or null when it has none. */
    public static synchronized String getText(Object sheet, int row, int col) {
        Map<Long, String> m = TEXTS.get(sheet);
        return m == null ? null : m.get(key(row, col));
    }

    public static synchronized void setText(Object sheet, int row, int col, String text) {
        if (text == null) {
            Map<Long, String> m = TEXTS.get(sheet);
            if (m != null) {
                m.remove(key(row, col));
            }
        } else {
            TEXTS.computeIfAbsent(sheet, k -> new HashMap<>()).put(key(row, col), text);
        }
    }
}
