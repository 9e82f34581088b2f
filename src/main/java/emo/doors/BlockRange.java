package emo.doors;

/**
 * The block range of the spreadsheet: a cell range (start row, start column, end row, end
 * column), so it stands wherever a CellRange is expected.
 */
public class BlockRange extends CellRange {

    /** The block from (a0, a1) to (a2, a3): start row, start column, end row, end column. */
    public BlockRange(int a0, int a1, int a2, int a3) {
        super(a0, a1, a2, a3);
    }
}
