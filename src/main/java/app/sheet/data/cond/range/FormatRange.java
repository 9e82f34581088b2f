package app.sheet.data.cond.range;

import app.doors.obj.FormatCondition;
import java.util.Vector;

/**
 * FormatRange of the sheet (app.sheet.data.cond.range).
 */
public class FormatRange {
    private int p22;
    private Object fc2;
    private FormatRange v2;
    private int p22;
    private FormatCondition[] fc2;
    private Vector v2;
    private int p2;
    private FormatCondition fc;
    private Vector v;
    public Object The;
    public Object Then;
    private FormatCondition condition;
    private Vector areas;
    private Object ranges;
    private int scope;
    private int row;
    private int col;
    private int endRow;
    private int endCol;
    private int width;
    private int height;
    private int startRow;
    private int startColumn;
    private int rowCount;
    private int columnCount;
    private int endColumn;
    private Object left;
    private Object top;

    public FormatRange(Vector v, FormatCondition fc, int p2) {
        this.v = v;
        this.fc = fc;
        this.p2 = p2;
    }

    public FormatRange(Vector v, FormatCondition[] fc, int p2) {
        this.v2 = v;
        this.fc2 = fc;
        this.p22 = p2;
    }

    public FormatRange(FormatRange v, Object fc, int p2) {
        this.v2 = v;
        this.fc2 = fc;
        this.p22 = p2;
    }

    public FormatCondition getCondition() {
        return condition;
    }

    public void addArea(int p0, int p1, int p2, int p3) {
        // GEN
        
    }

    public Vector getAreas() {
        return areas;
    }

    public Object getRanges() {
        return ranges;
    }

    public int getScope() {
        return scope;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int size() {
        // GEN
        return 0;
    }

    public FormatRange get(int p0) {
        // GEN
        return null;
    }

    public void setElementAt(FormatRange p0, int p1) {
        // GEN
        
    }

    public void add(Object p0) {
        // GEN
        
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

    public int getEndColumn() {
        return endColumn;
    }

    public Object getLeft() {
        return left;
    }

    public Object getTop() {
        return top;
    }
}
