package app.ss.util;

import emo.system.AppContext;

/**
 * Class geometry used by the sheet program.
 */
public class Geometry {
    /** Pixels of the screen per point of a size (a font's, a new chart's 340 x 210): the view draws a point as a pixel. */
    public static float scale = 1f;

    public static String getUnitName(AppContext app) {
        return "pt";
    }

    public static float toUnit(AppContext app, float f) {
        return f;
    }

    public static int toUnits(int pos) {
        return pos * 1000 / 20;
    }

    public static float convertUnit(float lineSpace, int n) {
        return n == 1 ? lineSpace / 2.54f * 72f : n == 2 ? lineSpace / 25.4f * 72f : lineSpace;
    }

    public static float fromStoredSize(int rowHeight) {
        return rowHeight / 20f;
    }

    public static float fromUnit(AppContext app, float u_height) {
        return u_height;
    }

    public static String normalizeText(String str) {
        return str == null ? "" : str.trim();
    }

    public static int toStoredSize(Object objectValue) {
        return objectValue instanceof Number ? Math.round(((Number) objectValue).floatValue() * 20f) : 0;
    }
}
