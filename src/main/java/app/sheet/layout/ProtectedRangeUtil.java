package app.sheet.layout;

import app.model.sheet.ProtectedRange;
import app.model.sheet.SheetModel;

/**
 * ProtectedRangeUtil of the sheet (app.sheet.layout).
 */
public class ProtectedRangeUtil {

    public static boolean hasProtectedRange(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return false;
    }

    public static ProtectedRange getProtectedRange(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }
}
