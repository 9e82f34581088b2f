package app.sheet.formula.values;

import app.formula.CallContext;
import app.style.IndexList;
import emo.doors.value.CellValue;
import emo.sheet.eval.BooleanValue;

/**
 * MatrixCell of the sheet (app.sheet.formula.values).
 */
public class MatrixCell extends CellValue {
    private int cols1;
    private IndexList rowsValue;
    private int cols;
    public int columnCount;
    public int rowCount;
    public int rows;
    public int columns;
    public int x;
    public int y;
    public Object reference;
    public Object sheetRef;
    public Object areaRef;

    public MatrixCell(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
    }

    public MatrixCell(IndexList rows, int cols) {
        this.rowsValue = rows;
        this.cols1 = cols;
    }

    public Object get(int p0, int p1) {
        // GEN
        return null;
    }

    public Object getValue(int p0, int p1) {
        // GEN
        return null;
    }

    public void set(int p0, int p1, BooleanValue p2) {
        // GEN
        
    }

    public void set(int p0, int p1, CallContext p2) {
        // GEN
        
    }

    public void setValue(int p0, int p1, Object p2) {
        // GEN
        
    }
}
