package app.sheet.draw.merge;

import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;

/**
 * MergeOps of the sheet (app.sheet.draw.merge).
 */
public class MergeOps {

    public static void mergeRange(SheetModel p0, int p1, int p2, int p3, int p4, int p5) {
        // GEN
        
    }

    public static Object unmergeCommand(Object p0, Sheet p1, int p2, int p3, Object p4, Object p5) {
        // GEN
        return null;
    }
}
