package app.sheet.formula.refs;

/**
 * SheetAreaRefInfo of the sheet (app.sheet.formula.refs).
 */
public class SheetAreaRefInfo {
    private int lastCol;
    private int lastRow;
    private int col;
    private int row;
    private Object p0;

    public SheetAreaRefInfo(Object p0, int row, int col, int lastRow, int lastCol) {
        this.p0 = p0;
        this.row = row;
        this.col = col;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }
}
