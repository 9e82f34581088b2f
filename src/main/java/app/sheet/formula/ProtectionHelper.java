package app.sheet.formula;

import app.model.sheet.MergedRegion;
import app.model.sheet.SheetModel;

/**
 * ProtectionHelper of the sheet (app.sheet.formula).
 */
public class ProtectionHelper {
    public static int[] optionMasks;

    public static MergedRegion getMergedRegion(SheetModel p0, int p1, int p2, int p3, int p4) {
        // GEN
        return null;
    }

    public static void applyProtection(SheetModel p0) {
        // GEN
        
    }
}
