package app.sheet.recalc;

import app.model.sheet.SheetModel;
import emo.sheet.PivotContainer;

/**
 * A formula cell found in a circular reference, kept to be listed for the user.
 */
public class PendingEdit {
    public PivotContainer sheet;
    private final int row;
    private final int column;

    public PendingEdit(PivotContainer sheet, int row, int column) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
