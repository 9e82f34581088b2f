package emo.ss1.command;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record for a block of cells or, with a bound of -1, whole rows or columns; see {@link CellRangeEdit}.
 */
public class RangeCommand extends CellRangeEdit {

    public RangeCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public RangeCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }
}
