package app.sheet.util;

/**
 * SheetIndexUtil of the sheet (app.sheet.util).
 */
public class SheetIndexUtil {

    public static Object toColumnBorderType(Object p0) {
        return null;
    }
}
