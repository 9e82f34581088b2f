package app.util.locale;

/**
 * Class list separator used by the sheet program.
 */
public class ListSeparator {
    static String separator;
    static Object listSeparator;
    static Object arrayColumnSeparator;
    static Object arrayRowSeparator;

    public static String getSeparator() {
        return separator;
    }

    public static String normalize(String stringValue) {
        return null;
    }

    public static boolean isLetter(char c) {
        return false;
    }

    public static String get() {
        return null;
    }

    public static String normalizeName(String stringValue) {
        return null;
    }

    public static char current() {
        return 0;
    }

    public static boolean isNumberChar(char c) {
        return false;
    }

    public static Object getListSeparator() {
        return listSeparator;
    }

    public static boolean equalsNormalized(String stringValue, String stringValue2) {
        return false;
    }

    public static boolean sameName(String stringValue, String stringValue2) {
        return false;
    }

    public static void init() {
    }

    public static Object columnSeparator() {
        return null;
    }

    public static Object rowSeparator() {
        return null;
    }

    public static Object getArrayColumnSeparator() {
        return arrayColumnSeparator;
    }

    public static Object getArrayRowSeparator() {
        return arrayRowSeparator;
    }

    public static char getAlternateQuote(char c) {
        return 0;
    }

    public static boolean isDigit(char c) {
        return false;
    }

    public static char alternateQuote(char c) {
        return 0;
    }
}
