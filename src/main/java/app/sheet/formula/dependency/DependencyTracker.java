package app.sheet.formula.dependency;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RangeTracker;

/**
 * Keeps the dependencies of pasted formulas up to date, through the RangeTracker of the
 * workbook's application context.
 */
public final class DependencyTracker {

    private DependencyTracker() {
    }

    /**
     * Records the references of the formula pasted at row, col of sheet, and computes it: a move
     * gave it new ones (one made an error, FormulaRefUtil.adjustForPaste), or its undo the old.
     */
    public static void addCell(SheetModel sheet, int row, int col, Formula formula) {
        RangeTracker.trackCell(sheet, row, col, formula, true);
        app.sheet.recalc.RecalcEngine.recalcRange(sheet.getWorkbook(), sheet, row, col, row, col);
    }

    /** Records again every formula of sheet after a paste changed many of its cells. */
    public static void rebuild(Workbook book, SheetModel sheet) {
        if (sheet != null) {
            RangeTracker.setTracking(sheet, true);
        } else if (book != null) {
            rebuildBook(book);
        }
    }

    /** Records again every formula of every sheet of book. */
    public static void rebuildBook(Object book) {
        if (book instanceof Workbook) {
            RangeTracker.updateNameRefs((Workbook) book, null, true, false);
        }
    }

    /**
     * A range of cells moved from one sheet to another (or within one): the formulas of both
     * sheets are recorded again.
     */
    public static void moveRange(Object book, Object fromSheet, Object region, Object toSheet, Object options) {
        if (fromSheet instanceof SheetModel) {
            RangeTracker.setTracking((SheetModel) fromSheet, true);
        }
        if (toSheet instanceof SheetModel && toSheet != fromSheet) {
            RangeTracker.setTracking((SheetModel) toSheet, true);
        }
    }
}
