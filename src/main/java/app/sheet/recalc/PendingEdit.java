package app.sheet.recalc;

import app.model.sheet.SheetModel;
import emo.sheet.PivotContainer;
import emo.sheet.SheetTable;

/**
 * PendingEdit of the sheet (app.sheet.recalc).
 */
public class PendingEdit {
    private int columnValue2;
    private SheetTable sheetValue2;
    private int columnValue;
    private PivotContainer sheetValue;
    public Object sheet;
    private int row;
    private boolean column;

    public PendingEdit(PivotContainer sheet, int row, int column) {
        this.sheetValue = sheet;
        this.row = row;
        this.columnValue = column;
    }

    public PendingEdit(SheetTable sheet, int row, int column) {
        this.sheetValue2 = sheet;
        this.row = row;
        this.columnValue2 = column;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getRow() {
        return row;
    }

    public boolean getColumn() {
        return column;
    }
}
