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

    public CellArea(int a0, int a1, int a2, int a3) {
        this.left = a0;
        this.top = a1;
        this.right = a2;
        this.bottom = a3;
        // The four are the start row, start column, end row and end column.
        this.startRow = a0;
        this.startColumn = a1;
        this.endRow = a2;
        this.endColumn = a3;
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
