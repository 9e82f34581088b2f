package emo.ss1.undo;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record that restores the cells of a paste source or target block; see {@link CellRangeEdit}.
 */
public class RangeRestoreEdit extends CellRangeEdit {

    public RangeRestoreEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public RangeRestoreEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }
}
