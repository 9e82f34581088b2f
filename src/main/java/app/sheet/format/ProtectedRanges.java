package app.sheet.format;

import app.model.cell.RangeProtection;
import app.model.sheet.SheetModel;

/**
 * ProtectedRanges of the sheet (app.sheet.format).
 */
public class ProtectedRanges {

    public static boolean hasDoorAt(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return false;
    }

    public static RangeProtection getHitCode(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }

    public static boolean overlapsEnd(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return false;
    }
}
