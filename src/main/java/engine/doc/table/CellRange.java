package engine.doc.table;

/**
 * A block of cells of a document table, first and last row and column included.
 */
public class CellRange {

    private final int startRow;
    private final int startColumn;
    private final int endRow;
    private final int endColumn;

    public CellRange(int startRow, int startColumn, int endRow, int endColumn) {
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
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
}
