/*
 * Locale rules for formula text: a list separator derived on each call from the default locale,
 * fixed separators for array constants, NFKC name normalization with case-insensitive comparison,
 * and character tests that also accept full-width digits. Every method is static and reads none of
 * the fields, so nothing must be initialized first.
 */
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

    public static String normalize(String name) {
        return name == null ? null : java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFKC);
    }

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    /** The list separator of the locale, as a char (callers compare it with text chars). */
    public static char get() {
        return current();
    }

    /**
     * Unlike normalize, null becomes "" and outer spaces are trimmed; NFKC folds full-width
     * letters to plain ones before any comparison.
     */
    public static String normalizeName(String name) {
        return name == null ? "" : java.text.Normalizer.normalize(name.trim(), java.text.Normalizer.Form.NFKC);
    }

    /**
     * A decimal separator of ',' gives ';', so "1,5" inside a list stays one number; '.' gives
     * ','. A new DecimalFormatSymbols is built on each call, so a change of default locale shows
     * at once.
     */
    public static char current() {
        return new java.text.DecimalFormatSymbols().getDecimalSeparator() == ',' ? ';' : ',';
    }

    public static boolean isNumberChar(char c) {
        // Only screens single chars, with no check of their order, so "e+-" passes char by char.
        return isDigit(c) || c == '.' || c == '-' || c == '+' || c == 'e' || c == 'E';
    }

    public static String getListSeparator() {
        return String.valueOf(current());
    }

    /**
     * Names match after trimming and NFKC, ignoring case; null equals an empty or blank name.
     * sameName compares the same way.
     */
    public static boolean equalsNormalized(String name, String stringValue) {
        return normalizeName(name).equalsIgnoreCase(normalizeName(stringValue));
    }

    public static boolean sameName(String name, String newName) {
        return normalizeName(name).equalsIgnoreCase(normalizeName(newName));
    }

    public static void init() {
    }

    /**
     * Array constants use ',' between columns and ';' between rows whatever the locale, unlike
     * current().
     */
    public static String columnSeparator() {
        return ",";
    }

    public static String rowSeparator() {
        return ";";
    }

    public static String getArrayColumnSeparator() {
        return ",";
    }

    public static String getArrayRowSeparator() {
        return ";";
    }

    public static char getAlternateQuote(char leftDot) {
        return alternateQuote(leftDot);
    }

    public static boolean isDigit(char c) {
        // U+FF10 to U+FF19 are the full-width digits 0 to 9.
        return Character.isDigit(c) || (c >= '\uff10' && c <= '\uff19');
    }

    /**
     * '"' maps to U+201D and the apostrophe to U+2019, the right-hand typographic quotes; any
     * other char comes back unchanged.
     */
    public static char alternateQuote(char quote) {
        return quote == '"' ? '\u201d' : quote == '\'' ? '\u2019' : quote;
    }
}
