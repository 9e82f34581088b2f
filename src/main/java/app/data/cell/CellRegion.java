package app.data.cell;

/**
 * Cell region.
 */
public class CellRegion {

    private int n2;
    private int n3;
    private int n4;

    private int startRow;
    private int startColumn;
    private int rowCount;
    private int columnCount;
    private int endRow;
    private int endColumn;
    private int firstRow;
    private int firstColumn;
    private int lastRow;
    private int lastColumn;

    public CellRegion(int n, int n2, int n3, int n4) {
        this.n2 = n2;
        this.n3 = n3;
        this.n4 = n4;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public boolean contains(CellRegion cellRegion) {
        return false;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getLastColumn() {
        return lastColumn;
    }
}
