package app.sheet.book.calc;

import app.core.sheet.Sheet;

/**
 * Recalc of the sheet (app.sheet.book.calc).
 */
public class Recalc {

    public static void recalc(Object p0, Sheet p1, int p2, int p3, int p4, int p5) {
        // GEN
        
    }
}
