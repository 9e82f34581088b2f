package app.sheet.book.formula;

import app.core.sheet.Sheet;
import app.model.sheet.Formula;

/**
 * FormulaTracker of the sheet (app.sheet.book.formula).
 */
public class FormulaTracker {

    public static void track(Formula p0, Sheet p1, int p2, int p3) {
        // GEN
        
    }
}
