package app.chart.edit.cells;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Sets the horizontal alignment of the selected cells of a workbook's active sheet (0 general,
 * 1 left, 2 center, 3 right ...).
 */
public class CellAlignment {

    public static void setAlignment(Workbook book, int align) {
        SheetModel sheet = book.getActiveSheet();
        if (sheet == null || sheet.isProtected()) {
            return;
        }
        app.common.UndoSupport.postEdit(app.conditional.CellFormatActions.applyAlignment(sheet, align), book, null);
    }
}
