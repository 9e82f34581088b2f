package app.common;

import emo.doors.AttrLibrary;

/**
 * Fill styles.
 */
public class FillStyles {

    public static int getFillKind(AttrLibrary attrLibrary, int i, int i2) {
        return 0;
    }

    public static int getPatternType(AttrLibrary attrLibrary, int i, int i2) {
        return 0;
    }

    public static Object getBackColor(AttrLibrary attrLibrary, int i, int i2) {
        return null;
    }

    public static Object getForeColor(AttrLibrary attrLibrary, int i, int i2) {
        return null;
    }

    public static String setPattern(AttrLibrary attrLibrary, int i, int i2, int i3) {
        return null;
    }
}
