/*
 * Holds the four bounds of a rectangular range (start and end row, start and end column) and
 * exposes each through a read-only getter.
 */
package app.sheet.formula.range;

/**
 * RangeEntry of the sheet (app.sheet.formula.range).
 */
public class RangeEntry {
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }
}
