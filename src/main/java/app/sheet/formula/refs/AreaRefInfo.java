/*
 * Extends a cell reference to a range by adding the last row and column with their own absolute
 * flags. It reports kind 2 and prints as the first cell, a colon, then the last cell.
 */
package app.sheet.formula.refs;

/**
 * A range reference shown for a formula.
 */
public class AreaRefInfo extends CellRefInfo {
    public int lastRow;
    public int lastCol;
    public boolean lastRowAbsolute;
    public boolean lastColAbsolute;

    public AreaRefInfo(int row, int col, int lastRow, int lastCol) {
        super(row, col);
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    /**
     * Widens the short columns to int and delegates, so both constructors fill the same fields.
     */
    public AreaRefInfo(int row, short col, int lastRow, short lastCol) {
        this(row, (int) col, lastRow, (int) lastCol);
    }

    @Override
    public int getKind() {
        return 2;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastCol() {
        return lastCol;
    }

    @Override
    public String toString() {
        // For lastRow 9 and lastCol 27 with lastColAbsolute set, the tail is :$AB10, because rows
        // print one-based.
        return super.toString() + ":" + (lastColAbsolute ? "$" : "") + columnName(lastCol)
                + (lastRowAbsolute ? "$" : "") + (lastRow + 1);
    }
}
