package app.sheet.recalc;

import emo.doors.CellRange;

/**
 * RangeNode of the sheet (app.sheet.recalc).
 */
public class RangeNode {
    private boolean p3;
    private CellRange p2;
    private Object p1;
    private Object p0;
    public RangeNode next;
    public int sheet;
    public Object range;
    public Object A;
    public Object With;
    public Object Each;
    public int prev;
    public Object Returns;
    public Object Otherwise;
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    public RangeNode(Object p0, Object p1, CellRange p2, boolean p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }
}
