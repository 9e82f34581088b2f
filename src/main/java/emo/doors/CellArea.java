package emo.doors;

/**
 * The cell area of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CellArea {
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;
    private int left;
    private int top;
    private int right;
    private int bottom;

    /** For a subclass that keeps its own bounds (CellRange: a selection is a cell area). */
    protected CellArea() {
    }

    public CellArea(int startRow, int startColumn, int endRow, int endColumn) {
        this.left = startRow;
        this.top = startColumn;
        this.right = endRow;
        this.bottom = endColumn;
        // The four are the start row, start column, end row and end column.
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }


    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }
}
