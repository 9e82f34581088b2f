/*
 * Holds shared int codes and colours, plus helpers that box numbers, build colours and clear
 * arrays. Every Integer-returning helper goes through cachedInt, which reuses one boxed object per
 * value from -128 to 3967 in the lazily filled CACHE. Long and Double helpers simply call valueOf.
 * clearCache empties CACHE, so boxes made before and after it are equal but not necessarily
 * identical.
 */
package app.ss.util;

import java.awt.Color;

/**
 * Class int keys used by the sheet program.
 */
public class IntKeys {
    public static final int REMOVE = 6126;
    public static final int EMPTY = 4179;
    public static final int BLANK = 5522;
    /**
     * Colour fields not marked final can be reassigned by any code, and every reader then sees the
     * new value. The final ones are fixed.
     */
    public static Color DEFAULT_LINE_COLOR = new Color(62, 164, 237);
    public static final int TEXT_PLACEHOLDER = 7088;
    public static final int UNSET = 4523;
    public static final Color DARK_ACCENT = new Color(31, 73, 125);
    public static Color ACCENT_LINE = new Color(17, 108, 59);
    public static Color THEME_COLOR = new Color(105, 154, 227);
    public static final Color BAND_ACCENT = new Color(220, 230, 241);
    public static Color R = new Color(62, 211, 101);
    public static final int TEXT_DARK = 5265;
    public static Color THEME_ACCENT = new Color(209, 196, 50);
    public static Color ACCENT_TINT = new Color(147, 51, 38);
    public static Color B = new Color(90, 195, 210);
    public static final Color ACCENT = new Color(79, 129, 189);
    public static final Color HEADER_ACCENT = new Color(184, 204, 228);
    public static final int HEADER_FILL_COLOR = 3364;
    public static Color ACCENT_FONT_COLOR = new Color(75, 124, 203);
    public static final int ACCENT_FILL_COLOR = 8321;
    public static Color ACCENT_COLOR = new Color(34, 48, 160);
    public static final int SUBTOTAL_FILL_COLOR = 8978;
    public static Color E = new Color(249, 86, 182);
    public static Color HEADER_FONT_COLOR = new Color(214, 219, 145);
    public static Color LABEL_FONT_COLOR = new Color(34, 178, 64);
    public static final int BAND_FILL_COLOR = 273;
    public static final int DARK_FILL_COLOR = 7779;
    public static Color D = new Color(111, 102, 177);
    public static Color I = new Color(210, 26, 0);
    public static Color X = new Color(32, 58, 176);
    public static final String TITLE_TEXT = "TITLE_TEXT";
    public static Color BORDER_ACCENT = new Color(67, 217, 252);
    public static Color SEPARATOR_COLOR = new Color(27, 37, 168);
    public static final int HEADER_FILL = 938;
    public static Color HEADER_TEXT = new Color(29, 174, 245);
    public static final int ACCENT_FILL = 2735;
    public static Color ROW_TEXT = new Color(117, 22, 196);

    /**
     * Of, valueOf, keyOf, key, boxInt and toInteger all give the same cached box for the same int.
     */
    public static Integer of(int id) {
        return cachedInt(id);
    }

    public static Color getColor(int red, int green, int blue) {
        // Masking keeps the low byte of each part, so 256 becomes 0 and -1 becomes 255 instead of
        // Color throwing IllegalArgumentException; toColor, b and rgb do the same.
        return new Color(red & 0xFF, green & 0xFF, blue & 0xFF);
    }

    public static Integer valueOf(int flatKey) {
        return cachedInt(flatKey);
    }

    public static Integer valueOf(Object objectValue) {
        // A Number is truncated through intValue, so 3.9 gives 3. A value that is not a Number,
        // null included, gives null.
        return objectValue instanceof Number ? cachedInt(((Number) objectValue).intValue()) : null;
    }

    public static Integer keyOf(int objectId) {
        return cachedInt(objectId);
    }

    public static Integer key(int n) {
        return cachedInt(n);
    }

    public static Integer boxInt(int n) {
        return cachedInt(n);
    }

    public static Integer boxInt(Object objectValue) {
        return objectValue instanceof Number ? cachedInt(((Number) objectValue).intValue()) : null;
    }

    public static Long toKey(int n) {
        return Long.valueOf(n);
    }

    public static Long ofLong(long num) {
        return Long.valueOf(num);
    }

    public static Double toNumber(double d) {
        return Double.valueOf(d);
    }

    public static void compact(Object[] cellPool, int n) {
        if (cellPool != null) {
            // n is clamped to 0..length and slots from n on are set to null. For example, with
            // length 10 and n 4, slots 4..9 are cleared; n 20 clears none; n -1 clears all.
            java.util.Arrays.fill(cellPool, Math.max(0, Math.min(n, cellPool.length)), cellPool.length, null);
        }
    }

    public static void compact(short[][] triplePool, int n) {
        if (triplePool != null) {
            java.util.Arrays.fill(triplePool, Math.max(0, Math.min(n, triplePool.length)), triplePool.length, null);
        }
    }

    public static Double ofDouble(double num) {
        return Double.valueOf(num);
    }

    public static Color toColor(int red, int green, int blue) {
        return new Color(red & 0xFF, green & 0xFF, blue & 0xFF);
    }

    public static boolean isPoolable(Object value) {
        // Always false, whatever value is passed.
        return false;
    }

    public static Double fromDouble(double d) {
        return Double.valueOf(d);
    }

    public static Long cachedLong(long value) {
        return Long.valueOf(value);
    }

    public static void clearArray(Object[] cellPool) {
        if (cellPool != null) {
            java.util.Arrays.fill(cellPool, null);
        }
    }

    public static void clearArray(short[][] triplePool) {
        if (triplePool != null) {
            java.util.Arrays.fill(triplePool, null);
        }
    }

    public static Double fromDateTime(double d) {
        return Double.valueOf(d);
    }

    public static Double fromDate(long l) {
        return Double.valueOf((double) l);
    }

    public static Number parse(String temp) {
        if (temp == null) {
            return null;
        }
        try {
            // The int form is tried first, so " 42 " gives the Integer 42. "4.5", "1e3" and
            // "2147483648", which overflows int, fall through to Double. Text that neither form
            // parses, such as "abc", gives null.
            return cachedInt(Integer.parseInt(temp.trim()));
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(temp.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    public static Double toValue(double d) {
        return Double.valueOf(d);
    }

    public static Integer toInteger(int total) {
        return cachedInt(total);
    }

    public static Long fromLong(long l) {
        return Long.valueOf(l);
    }

    public static Double cachedDouble(double doubleValue) {
        return Double.valueOf(doubleValue);
    }

    public static Color b(int red, int green, int blue) {
        return new Color(red & 0xFF, green & 0xFF, blue & 0xFF);
    }

    public static Color rgb(int red, int green, int blue) {
        return new Color(red & 0xFF, green & 0xFF, blue & 0xFF);
    }

    public static void clearCache() {
        // Later cachedInt calls refill slots on demand, so cached values stay correct, only their
        // object identity changes.
        java.util.Arrays.fill(CACHE, null);
    }

    /**
     * The index is value + 128, so with 4096 slots the cached values run from -128 to 3967.
     */
    static final int CACHE_LOW = 128;
    static final int CACHE_SIZE = 4096;
    static final Integer[] CACHE = new Integer[CACHE_SIZE];

    /** The boxed value of an int, shared for small values. */
    static Integer cachedInt(int value) {
        int i = value + CACHE_LOW;
        // For example, 5000 maps to index 5128, past the table, and gets a plain Integer.valueOf
        // box.
        if (i < 0 || i >= CACHE_SIZE) {
            return Integer.valueOf(value);
        }
        Integer v = CACHE[i];
        // A slot is created on its first request and reused afterwards.
        if (v == null) {
            v = Integer.valueOf(value);
            CACHE[i] = v;
        }
        return v;
    }
}
