package app.sheet.formula.dependency;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * DependencyTracker of the sheet (app.sheet.formula.dependency).
 */
public class DependencyTracker {

    public static void addCell(SheetModel p0, int p1, int p2, Formula p3) {
        // GEN
        
    }

    public static void rebuild(Workbook p0, SheetModel p1) {
        // GEN
        
    }

    public static void rebuildBook(Object p0) {
        // GEN
        
    }

    public static void moveRange(Object p0, Object p1, Object p2, Object p3, Object p4) {
        // GEN
        
    }
}
