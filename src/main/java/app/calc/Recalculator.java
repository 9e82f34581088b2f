package app.calc;

import app.model.sheet.Workbook;

/**
 * Recalculates workbooks on request (the Calculate Now command).
 */
public class Recalculator {

    /** Recalculates every formula of the book from scratch. */
    public static void recalcReset(Workbook book) {
        if (book != null) {
            app.sheet.recalc.RecalcEngine.runNaturalRecalc(book);
            // the view shows the new values
            if (book.getRepainter() != null) {
                book.getRepainter().repaint();
            }
        }
    }
}
