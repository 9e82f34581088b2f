package app.sheet.book.calc;

import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.recalc.RecalcEngine;

/**
 * Computes a range of a sheet again after its cells changed, with the cells that depend on it.
 */
public final class Recalc {

    private Recalc() {
    }

    public static void recalc(Object book, Sheet sheet, int row1, int col1, int row2, int col2) {
        if (!(sheet instanceof SheetModel)) {
            return;
        }
        Workbook workbook = book instanceof Workbook ? (Workbook) book : sheet.getWorkbook();
        RecalcEngine.recalcRange(workbook, (SheetModel) sheet, Math.min(row1, row2), Math.min(col1, col2),
                Math.max(row1, row2), Math.max(col1, col2));
    }
}
