package b.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts lists of values by their text.
 */
public class SortUtil {

    private SortUtil() {
    }

    /**
     * Sorts the entries by their text, ignoring case, in ascending order or, when descending is
     * true, in descending order. Null entries go last.
     */
    @SuppressWarnings("unchecked")
    public static void sort(Vector values, final boolean descending) {
        Collections.sort(values, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                if (a == null || b == null) {
                    return a == b ? 0 : a == null ? 1 : -1;
                }
                int result = a.toString().compareToIgnoreCase(b.toString());
                return descending ? -result : result;
            }
        });
    }
}
