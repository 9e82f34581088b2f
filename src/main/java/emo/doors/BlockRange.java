package emo.doors;

/**
 * The block range of the spreadsheet: a cell range (start row, start column, end row, end
 * column), so it stands wherever a CellRange is expected.
 */
public class BlockRange extends CellRange {

    /** The block from (startRow, startColumn) to (endRow, endColumn): start row, start column, end row, end column. */
    public BlockRange(int startRow, int startColumn, int endRow, int endColumn) {
        super(startRow, startColumn, endRow, endColumn);
    }
}
