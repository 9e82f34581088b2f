package app.sheet.names.rules;

import app.model.sheet.SheetModel;

/**
 * ValueConverter of the sheet (app.sheet.names.rules).
 */
public class ValueConverter {

    public static Object convert(SheetModel p0, Object p1, String p2) {
        return null;
    }
}
