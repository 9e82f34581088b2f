package app.ss.util;

import java.awt.Color;

/**
 * Class int keys used by the sheet program.
 */
public class IntKeys {
    public static final int REMOVE = 3860;
    public static final int EMPTY = 1658;
    public static final int BLANK = 3912;
    public static Color DEFAULT_LINE_COLOR;
    public static final int TEXT_PLACEHOLDER = 5708;
    public static final int UNSET = 2534;
    public static Color DARK_ACCENT;
    public static Color ACCENT_LINE;
    public static Color THEME_COLOR;
    public static final int BAND_ACCENT = 1542;
    public static Color R;
    public static final int TEXT_DARK = 192;
    public static Color THEME_ACCENT;
    public static Color ACCENT_TINT;
    public static Color B;
    public static final int ACCENT = 6820;
    public static Color HEADER_ACCENT;
    public static final int HEADER_FILL_COLOR = 6557;
    public static Color ACCENT_FONT_COLOR;
    public static final int ACCENT_FILL_COLOR = 2828;
    public static Color ACCENT_COLOR;
    public static final int SUBTOTAL_FILL_COLOR = 8757;
    public static Color E;
    public static Color HEADER_FONT_COLOR;
    public static Color LABEL_FONT_COLOR;
    public static final int BAND_FILL_COLOR = 5017;
    public static final int DARK_FILL_COLOR = 5567;
    public static Color D;
    public static Color I;
    public static Color X;
    public static final String TITLE_TEXT = "TITLE_TEXT";
    public static Color BORDER_ACCENT;
    public static Color SEPARATOR_COLOR;
    public static final int HEADER_FILL = 8837;
    public static Color HEADER_TEXT;
    public static final int ACCENT_FILL = 6455;
    public static Color ROW_TEXT;

    public static Object of(int n) {
        return null;
    }

    public static Color getColor(int n, int n2, int n3) {
        return null;
    }

    public static Integer valueOf(int n) {
        return null;
    }

    public static Object valueOf(Object objectValue) {
        return null;
    }

    public static Object keyOf(int n) {
        return null;
    }

    public static Object key(int n) {
        return null;
    }

    public static Object boxInt(int n) {
        return null;
    }

    public static Object boxInt(Object objectValue) {
        return null;
    }

    public static Long toKey(int n) {
        return null;
    }

    public static Object ofLong(long l) {
        return null;
    }

    public static Object toNumber(double d) {
        return null;
    }

    public static void compact(Object[] objects, int n) {
    }

    public static void compact(short[][] shortss, int n) {
    }

    public static Object ofDouble(double d) {
        return null;
    }

    public static Color toColor(int n, int n2, int n3) {
        return null;
    }

    public static boolean isPoolable(Object objectValue) {
        return false;
    }

    public static Object fromDouble(double d) {
        return null;
    }

    public static Object cachedLong(long l) {
        return null;
    }

    public static void clearArray(Object[] objects) {
    }

    public static void clearArray(short[][] shortss) {
    }

    public static Object fromDateTime(long l) {
        return null;
    }

    public static Object fromDate(long l) {
        return null;
    }

    public static Object parse(String stringValue) {
        return null;
    }

    public static Object toValue(double d) {
        return null;
    }

    public static Object toInteger(int n) {
        return null;
    }

    public static Object fromLong(long l) {
        return null;
    }

    public static Object cachedDouble(double d) {
        return null;
    }

    public static Color b(int n, int n2, int n3) {
        return null;
    }

    public static Object rgb(int n, int n2, int n3) {
        return null;
    }

    public static void clearCache() {
    }
}
