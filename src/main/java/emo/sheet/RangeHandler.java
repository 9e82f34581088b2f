package emo.sheet;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

/**
 * Tells whether rows, columns or blocks of cells can be inserted into a sheet: the cells pushed
 * down or right must still fit in the sheet.
 */
public class RangeHandler {

    public boolean canInsertRows(Workbook book, SheetModel sheet, int row, int count) {
        return sheet.getLastRow() + count < PivotContainer.MAX_ROWS;
    }

    public boolean canInsertColumns(Workbook book, SheetModel sheet, int column, int count) {
        return sheet.getLastColumn() + count < PivotContainer.MAX_COLUMNS;
    }

    /** Rows inserted in the columns column..column+width-1 only. */
    public boolean canInsertSpanRows(Workbook book, SheetModel sheet, int row, int column, int count, int width) {
        return canInsertRows(book, sheet, row, count);
    }

    /** Columns inserted in the rows row..row+rows-1 only. */
    public boolean canInsertBlock(Workbook book, SheetModel sheet, int row, int column, int rows, int columns) {
        return canInsertColumns(book, sheet, column, columns);
    }
}
