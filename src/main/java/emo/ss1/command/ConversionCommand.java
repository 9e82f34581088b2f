package emo.ss1.command;

import app.model.sheet.SheetModel;
import emo.ss1.edit.CellRangeEdit;

/**
 * Undo record that heads a conversion of a block (duplicates removed, scripts converted, data rearranged); see {@link CellRangeEdit}.
 */
public class ConversionCommand extends CellRangeEdit {

    public ConversionCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn) {
        super(sheet, startRow, startColumn, endRow, endColumn);
    }

    public ConversionCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn, int mode) {
        super(sheet, startRow, startColumn, endRow, endColumn, mode);
    }

    public ConversionCommand(SheetModel sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean values, boolean styles) {
        super(sheet, startRow, startColumn, endRow, endColumn, values, styles);
    }
}
