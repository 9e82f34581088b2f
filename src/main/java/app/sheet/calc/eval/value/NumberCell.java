package app.sheet.calc.eval.value;

import app.formula.CallContext;
import emo.doors.value.CellValue;
import emo.sheet.eval.BooleanValue;

/**
 * NumberCell of the sheet (app.sheet.calc.eval.value).
 */
public class NumberCell extends CellValue {
    private Object p3;
    private Object p2;
    private Object p1;
    private Object p0;
    public int row;
    public int col;
    public boolean rowRelative;
    public boolean colRelative;
    public int column;
    public Object reference;
    public Object sheetRef;
    public boolean rowAbsolute;
    public boolean columnAbsolute;
    public Object areaRef;
    public Object It;
    public Object The;
    private Object value;

    public NumberCell(Object p0, Object p1, Object p2, Object p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    public void set(int p0, int p1, CallContext p2) {
        // GEN
        
    }

    public void set(int p0, int p1, BooleanValue p2) {
        // GEN
        
    }

    public Object getValue() {
        return value;
    }
}
