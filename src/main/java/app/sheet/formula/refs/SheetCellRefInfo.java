package app.sheet.formula.refs;

import emo.sheet.SheetTable;

/**
 * A cell reference on another sheet than the formula.
 */
public class SheetCellRefInfo extends CellRefInfo {
    private final SheetTable sheet;

    public SheetCellRefInfo(SheetTable sheet, int row, int col) {
        super(row, col);
        this.sheet = sheet;
    }

    @Override
    public int getKind() {
        return 1;
    }

    public SheetTable getSheet() {
        return sheet;
    }
}
