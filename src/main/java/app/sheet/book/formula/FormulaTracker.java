package app.sheet.book.formula;

import app.core.sheet.Sheet;
import app.model.sheet.Formula;
import app.sheet.recalc.RangeTracker;

/**
 * Records the references of a formula placed in a cell, so that the cell is computed again when
 * a cell it reads changes.
 */
public final class FormulaTracker {

    private FormulaTracker() {
    }

    public static void track(Formula formula, Sheet sheet, int row, int col) {
        RangeTracker.trackCell(sheet, row, col, formula, true);
    }
}
