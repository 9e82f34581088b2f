package app.sheet.formula.refs;

/**
 * SheetCellRefInfo of the sheet (app.sheet.formula.refs).
 */
public class SheetCellRefInfo {
    private int col;
    private int row;
    private Object p0;

    public SheetCellRefInfo(Object p0, int row, int col) {
        this.p0 = p0;
        this.row = row;
        this.col = col;
    }
}
