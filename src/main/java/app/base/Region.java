/*
 * Holds an inclusive rectangle of cells by its first and last row and column and tests whether a
 * cell lies in it.
 */
package app.base;

/**
 * A rectangle of cells given by its first and last row and column (inclusive).
 */
public class Region {

    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;

    public Region(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.firstRow = firstRow;
        this.firstColumn = firstColumn;
        this.lastRow = lastRow;
        this.lastColumn = lastColumn;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    /**
     * Both bounds count: rows 2..4 hold row 4 but not row 5, and a first bound past the last holds
     * no cell.
     */
    public boolean contains(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstColumn && col <= lastColumn;
    }
}
