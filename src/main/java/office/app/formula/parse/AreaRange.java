package office.app.formula.parse;

/**
 * A rectangular cell area read from a formula or a merge list: first and last row and column,
 * all included.
 */
public class AreaRange {

    private final int firstRow;
    private final int firstColumn;
    private final int lastRow;
    private final int lastColumn;

    public AreaRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.firstRow = Math.min(firstRow, lastRow);
        this.lastRow = Math.max(firstRow, lastRow);
        this.firstColumn = Math.min(firstColumn, lastColumn);
        this.lastColumn = Math.max(firstColumn, lastColumn);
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

    public boolean contains(int row, int column) {
        return row >= firstRow && row <= lastRow && column >= firstColumn && column <= lastColumn;
    }
}
