package app.ss.util;

import java.awt.Color;

/**
 * Class int keys used by the sheet program.
 */
public class IntKeys {
    public static final int REMOVE = 1137;
    public static final int EMPTY = 4339;
    public static final int BLANK = 661;
    public static final int DEFAULT_LINE_COLOR = 7823;
    public static final int TEXT_PLACEHOLDER = 4511;
    public static final int UNSET = 847;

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
}
