package emo.ss1.undo;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record for header rows or columns (a bound of -1 covers the whole row or column); see {@link CellRangeEdit}.
 */
public class HeaderStyleEdit extends CellRangeEdit {

    public HeaderStyleEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public HeaderStyleEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }
}
