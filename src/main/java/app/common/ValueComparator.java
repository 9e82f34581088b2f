package app.common;

import java.util.Comparator;

/**
 * Orders cell values: numbers before text, text alphabetically (case-insensitive unless set
 * otherwise), empty values last.
 */
public class ValueComparator implements Comparator<Object> {

    private static boolean caseSensitive;

    public static void setCaseSensitive(boolean value) {
        caseSensitive = value;
    }

    /** Compares two texts, ignoring case unless {@code exact} or case-sensitive order is set. */
    public static int compareText(String a, String b, boolean exact) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return exact || caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
    }

    @Override
    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Number || b instanceof Number) {
            return a instanceof Number ? -1 : 1;
        }
        return compareText(String.valueOf(a), String.valueOf(b), false);
    }
}
