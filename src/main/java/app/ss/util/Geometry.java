package app.ss.util;

import emo.system.AppContext;

/**
 * Class geometry used by the sheet program.
 */
public class Geometry {
    public static float scale;

    public static String getUnitName(AppContext appContext) {
        return null;
    }

    public static Object toUnit(AppContext appContext, float f) {
        return null;
    }

    public static int toUnits(int n) {
        return 0;
    }

    public static Object convertUnit(float f, int n) {
        return null;
    }

    public static Object fromStoredSize(int n) {
        return null;
    }

    public static Object fromUnit(AppContext appContext, float f) {
        return null;
    }

    public static String normalizeText(String stringValue) {
        return null;
    }
}
