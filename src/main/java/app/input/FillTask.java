package app.input;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.DocumentModel;

/**
 * Fills a block of values into the active sheet of a document (command 57 of the view's command
 * handler): each element of the values is one row, either an array of the row's cells or a single
 * value; the block's top left cell is (row, column).
 */
public final class FillTask {

    private FillTask() {
    }

    public static void fill(DocumentModel document, Object[] values, int row, int column) {
        Workbook book = document == null ? null : document.getWorkbook();
        SheetModel sheet = book == null ? null : book.getActiveSheet();
        if (sheet == null || values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Object[]) {
                Object[] cells = (Object[]) values[i];
                for (int j = 0; j < cells.length; j++) {
                    sheet.setCellValue(row + i, column + j, cells[j]);
                }
            } else {
                sheet.setCellValue(row + i, column, values[i]);
            }
        }
    }
}
