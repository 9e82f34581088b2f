package app.doc.core;

import app.common.data.TabArrays;

import java.util.Arrays;

/**
 * Builds and reads attribute arrays of the text model: pairs of key and value, and tab-stop
 * blocks {count, position, alignment, leader, ...}.
 */
public class AttributeUtil {

    private static short toShort(Object value) {
        return value instanceof Number ? ((Number) value).shortValue() : 0;
    }

    public static Object getAlignment(short[] tabs, int index) {
        return TabArrays.getTabAlignment(tabs, index);
    }

    public static Object getLeader(short[] tabs, int index) {
        return TabArrays.getTabLeader(tabs, index);
    }

    /** A tab block with one tab. */
    public static short[] createTab(int position, Object alignment, Object leader) {
        return new short[] {1, (short) position, toShort(alignment), toShort(leader)};
    }

    /** The tab block with one more tab at the end. */
    public static short[] appendTab(short[] tabs, int position, Object alignment, Object leader) {
        if (tabs == null || tabs.length == 0) {
            return createTab(position, alignment, leader);
        }
        int n = TabArrays.getTabCount(tabs);
        short[] out = Arrays.copyOf(tabs, 1 + 3 * (n + 1));
        out[0] = (short) (n + 1);
        out[1 + 3 * n] = (short) position;
        out[2 + 3 * n] = toShort(alignment);
        out[3 + 3 * n] = toShort(leader);
        return out;
    }

    /** The pairs with {@code key} set to {@code value} (added when missing). */
    public static short[] setAttribute(short[] attrs, int key, int value) {
        short[] a = attrs == null ? new short[0] : attrs;
        for (int i = 0; i + 1 < a.length; i += 2) {
            if (a[i] == (short) key) {
                short[] out = a.clone();
                out[i + 1] = (short) value;
                return out;
            }
        }
        short[] out = Arrays.copyOf(a, a.length + 2);
        out[a.length] = (short) key;
        out[a.length + 1] = (short) value;
        return out;
    }

    /** The pairs of {@code base} overlaid with those of {@code over}. */
    public static short[] merge(short[] base, short[] over) {
        if (base == null) {
            return over;
        }
        short[] out = base;
        if (over != null) {
            for (int i = 0; i + 1 < over.length; i += 2) {
                out = setAttribute(out, over[i], over[i + 1]);
            }
        }
        return out;
    }
}
