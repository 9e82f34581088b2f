package app.sheet.formula.refs;

/**
 * ExternalRefInfo of the sheet (app.sheet.formula.refs).
 */
public class ExternalRefInfo {
    private short lastCol;
    private int lastRow;
    private short firstCol;
    private int firstRow;
    private int refIdx;

    public ExternalRefInfo(int refIdx, int firstRow, short firstCol, int lastRow, short lastCol) {
        this.refIdx = refIdx;
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }
}
