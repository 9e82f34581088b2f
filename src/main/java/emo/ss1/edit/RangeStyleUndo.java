package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record for the formats of a block; see {@link CellRangeEdit}.
 */
public class RangeStyleUndo extends CellRangeEdit {

    public RangeStyleUndo(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public RangeStyleUndo(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }
}
