package app.common;

/**
 * Value comparator.
 */
public class ValueComparator {

    private static boolean caseSensitive;

    public static int compareText(String text, String text2, boolean flag) {
        return 0;
    }

    public int compare(Object value, Object value2) {
        return 0;
    }

    public static void setCaseSensitive(boolean flag) {
        caseSensitive = flag;
    }
}
