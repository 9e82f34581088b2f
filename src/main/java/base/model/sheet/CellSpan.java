package base.model.sheet;

/**
 * A run of cells in one row, from a start column to an end column, both included.
 */
public class CellSpan {

    private final int row;
    private final int startColumn;
    private final int endColumn;

    public CellSpan(int row, int startColumn, int endColumn) {
        this.row = row;
        this.startColumn = Math.min(startColumn, endColumn);
        this.endColumn = Math.max(startColumn, endColumn);
    }

    public int getRow() {
        return row;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public boolean contains(int r, int column) {
        return r == row && column >= startColumn && column <= endColumn;
    }
}
