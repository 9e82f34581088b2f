package app.data.cell;

/**
 * A rectangle of cells, rows startRow..endRow and columns startCol..endCol (inclusive).
 */
public class CellRegion {

    private final int startRow;
    private final int startCol;
    private final int endRow;
    private final int endCol;

    public CellRegion(int startRow, int startCol, int endRow, int endCol) {
        this.startRow = Math.min(startRow, endRow);
        this.startCol = Math.min(startCol, endCol);
        this.endRow = Math.max(startRow, endRow);
        this.endCol = Math.max(startCol, endCol);
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startCol;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endCol;
    }

    public int getFirstRow() {
        return startRow;
    }

    public int getFirstColumn() {
        return startCol;
    }

    public int getLastRow() {
        return endRow;
    }

    public int getLastColumn() {
        return endCol;
    }

    public int getRowCount() {
        return endRow - startRow + 1;
    }

    public int getColumnCount() {
        return endCol - startCol + 1;
    }

    /** The start of the region along an axis: 0 rows, 1 columns. */
    public int getOffset(int axis) {
        return axis == 0 ? startRow : startCol;
    }

    public boolean contains(CellRegion other) {
        return other != null && other.startRow >= startRow && other.endRow <= endRow && other.startCol >= startCol
                && other.endCol <= endCol;
    }

    public boolean contains(int row, int col) {
        return row >= startRow && row <= endRow && col >= startCol && col <= endCol;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellRegion)) {
            return false;
        }
        CellRegion r = (CellRegion) o;
        return r.startRow == startRow && r.startCol == startCol && r.endRow == endRow && r.endCol == endCol;
    }

    @Override
    public int hashCode() {
        return ((startRow * 31 + startCol) * 31 + endRow) * 31 + endCol;
    }
}
