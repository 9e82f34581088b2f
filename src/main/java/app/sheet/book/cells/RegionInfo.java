/*
 * Exposes a region's start and end row and column, plus a type code, through getters only. With no
 * constructor or setter assigning them, every getter returns zero.
 */
package app.sheet.book.cells;

/**
 * RegionInfo of the sheet (app.sheet.book.cells).
 */
public class RegionInfo {
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    private int type;

    public int getStartRow() {
        return startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public int getType() {
        return type;
    }
}
