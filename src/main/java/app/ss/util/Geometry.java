package app.ss.util;

import emo.system.AppContext;

/**
 * Class geometry used by the sheet program.
 */
public class Geometry {
    public static float scale;

    public static String getUnitName(AppContext appContext) {
        return "pt";
    }

    public static float toUnit(AppContext appContext, float f) {
        return f;
    }

    public static int toUnits(int n) {
        return n * 1000 / 20;
    }

    public static float convertUnit(float f, int n) {
        return n == 1 ? f / 2.54f * 72f : n == 2 ? f / 25.4f * 72f : f;
    }

    public static float fromStoredSize(int n) {
        return n / 20f;
    }

    public static float fromUnit(AppContext appContext, float f) {
        return f;
    }

    public static String normalizeText(String stringValue) {
        return stringValue == null ? "" : stringValue.trim();
    }

    public static int toStoredSize(Object objectValue) {
        return objectValue instanceof Number ? Math.round(((Number) objectValue).floatValue() * 20f) : 0;
    }
}
