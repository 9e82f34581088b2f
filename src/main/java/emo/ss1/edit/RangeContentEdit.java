package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record for the contents of a block (a sort or fill writes it); see {@link CellRangeEdit}.
 */
public class RangeContentEdit extends CellRangeEdit {

    public RangeContentEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public RangeContentEdit(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }
}
