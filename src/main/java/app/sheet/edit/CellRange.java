/*
 * A read-only rectangle of cells given by its start and end rows and columns; with no constructor
 * or setters, every bound reads 0.
 */
package app.sheet.edit;

/**
 * CellRange of the sheet (app.sheet.edit).
 */
public class CellRange {
    private int endColumn;
    private int endRow;
    private int startRow;
    private int startColumn;

    public int getEndColumn() {
        return endColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }
}
