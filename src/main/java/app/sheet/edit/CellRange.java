package app.sheet.edit;

import emo.doors.CellRange;

/**
 * CellRange of the sheet (app.sheet.edit).
 */
public class CellRange implements Cloneable {
    private int i5;
    private int i4;
    private int i3;
    private int i2;
    public Object In;
    public Object cells;
    public int sheetName;
    public Object firstSheet;
    public Object lastSheet;
    public int row;
    public int column;
    public Object A;
    public Object Rows;
    public Object Each;
    private int endColumn;
    private int endRow;
    private int startRow;
    private int startColumn;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int rowCount;
    private int columnCount;
    private int startCol;
    private int endCol;

    public CellRange(int i2, int i3, int i4, int i5) {
        this.i2 = i2;
        this.i3 = i3;
        this.i4 = i4;
        this.i5 = i5;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean contains(int p0, int p1) {
        // GEN
        return false;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setStartColumn(int p0) {
        this.startColumn = p0;
    }

    public void setEndColumn(int p0) {
        this.endColumn = p0;
    }

    public void setStartRow(int p0) {
        this.startRow = p0;
    }

    public void setEndRow(int p0) {
        this.endRow = p0;
    }

    public int getStartCol() {
        return startCol;
    }

    public int getEndCol() {
        return endCol;
    }

    public void add(Object p0) {
        // GEN
        
    }

    public int size() {
        // GEN
        return 0;
    }

    public CellRange get(int p0) {
        // GEN
        return null;
    }

    public CellRange elementAt(int p0) {
        // GEN
        return null;
    }

    public boolean overlaps(Object p0, Object p1, Object p2, Object p3) {
        // GEN
        return false;
    }

    public CellRange clone() {
        try {
            return (CellRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
