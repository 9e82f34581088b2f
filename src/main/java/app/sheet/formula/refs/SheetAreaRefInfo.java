/*
 * Ties a range to the sheet table it lies on, fixed at construction, and reports kind 3 rather
 * than the plain area's kind 2.
 */
package app.sheet.formula.refs;

import emo.sheet.SheetTable;

/**
 * A range reference on another sheet than the formula.
 */
public class SheetAreaRefInfo extends AreaRefInfo {
    private final SheetTable sheet;

    public SheetAreaRefInfo(SheetTable sheet, int row, int col, int lastRow, int lastCol) {
        super(row, col, lastRow, lastCol);
        this.sheet = sheet;
    }

    @Override
    public int getKind() {
        return 3;
    }

    public SheetTable getSheet() {
        return sheet;
    }
}
