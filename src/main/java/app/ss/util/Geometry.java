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

    public static float convertUnit(float f, int n) {
        return 0;
    }

    public static float fromStoredSize(int n) {
        return 0;
    }

    public static Object fromUnit(AppContext appContext, float f) {
        return null;
    }

    public static String normalizeText(String stringValue) {
        return null;
    }

    public static int toStoredSize(Object objectValue) {
        return 0;
    }
}
