package app.util.locale;

/**
 * Class list separator used by the sheet program.
 */
public class ListSeparator {
    static char separator;
    static String listSeparator;
    static String arrayColumnSeparator;
    static String arrayRowSeparator;

    public static char getSeparator() {
        return current();
    }

    public static String normalize(String stringValue) {
        return stringValue == null ? null : java.text.Normalizer.normalize(stringValue, java.text.Normalizer.Form.NFKC);
    }

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    public static String get() {
        return String.valueOf(current());
    }

    public static String normalizeName(String stringValue) {
        return stringValue == null ? "" : java.text.Normalizer.normalize(stringValue.trim(), java.text.Normalizer.Form.NFKC);
    }

    public static char current() {
        return new java.text.DecimalFormatSymbols().getDecimalSeparator() == ',' ? ';' : ',';
    }

    public static boolean isNumberChar(char c) {
        return isDigit(c) || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E';
    }

    public static String getListSeparator() {
        return String.valueOf(current());
    }

    public static boolean equalsNormalized(String stringValue, String stringValue2) {
        return normalizeName(stringValue).equalsIgnoreCase(normalizeName(stringValue2));
    }

    public static boolean sameName(String stringValue, String stringValue2) {
        return normalizeName(stringValue).equalsIgnoreCase(normalizeName(stringValue2));
    }

    public static void init() {
    }

    public static String columnSeparator() {
        return String.valueOf(current());
    }

    public static String rowSeparator() {
        return ";";
    }

    public static String getArrayColumnSeparator() {
        return String.valueOf(current());
    }

    public static String getArrayRowSeparator() {
        return ";";
    }

    public static char getAlternateQuote(char c) {
        return alternateQuote(c);
    }

    public static boolean isDigit(char c) {
        return Character.isDigit(c) || (c >= '\uff10' && c <= '\uff19');
    }

    public static char alternateQuote(char c) {
        return c == '"' ? '\u201d' : c == '\'' ? '\u2019' : c;
    }
}
