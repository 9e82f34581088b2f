package app.data.cell;

/**
 * A rectangle of cells, rows startRow..endRow and columns startCol..endCol (inclusive). It is a
 * cell range, so it can stand in a selection (the drag and paste code selects the cells it
 * moved with regions); the corners are put in order when it is made.
 */
public class CellRegion extends emo.doors.CellRange {

    public CellRegion(int startRow, int startCol, int endRow, int endCol) {
        super(Math.min(startRow, endRow), Math.min(startCol, endCol), Math.max(startRow, endRow),
                Math.max(startCol, endCol));
    }

    /** The start of the region along an axis: 0 rows, 1 columns. */
    public int getOffset(int axis) {
        return axis == 0 ? getStartRow() : getStartColumn();
    }

    public boolean contains(CellRegion other) {
        return other != null && other.getStartRow() >= getStartRow() && other.getEndRow() <= getEndRow()
                && other.getStartColumn() >= getStartColumn() && other.getEndColumn() <= getEndColumn();
    }
}
