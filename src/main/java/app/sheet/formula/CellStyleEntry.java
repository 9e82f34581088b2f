/*
 * Holds a rectangle of cells with a kind code; the constructor puts the corners in order, so the
 * start row and column never exceed the end ones. contains and intersects test a cell or another
 * rectangle against it, with inclusive bounds.
 */
package app.sheet.formula;

/**
 * A rectangle of cells with a kind, such as a protected door range (kind 2) of a sheet.
 */
public class CellStyleEntry extends app.sheet.book.cells.RegionInfo {
    private final int type;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    public CellStyleEntry(int type, int startRow, int startColumn, int endRow, int endColumn) {
        this.type = type;
        // Corners given in any order are sorted: (5, 3) to (2, 1) is stored as rows 2 to 5 and
        // columns 1 to 3.
        this.startRow = Math.min(startRow, endRow);
        this.startColumn = Math.min(startColumn, endColumn);
        this.endRow = Math.max(startRow, endRow);
        this.endColumn = Math.max(startColumn, endColumn);
    }

    public int getType() {
        return type;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getStartCol() {
        return startColumn;
    }

    public int getEndCol() {
        return endColumn;
    }

    public boolean contains(int row, int col) {
        return row >= startRow && row <= endRow && col >= startColumn && col <= endColumn;
    }

    public boolean intersects(int row1, int col1, int row2, int col2) {
        // Two rectangles meet unless one lies wholly above, below, left or right of the other;
        // this assumes row1 <= row2 and col1 <= col2.
        return row1 <= endRow && row2 >= startRow && col1 <= endColumn && col2 >= startColumn;
    }
}
