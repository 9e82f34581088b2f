package app.sheet.calc.eval.value;

import app.formula.CallContext;
import emo.doors.value.CellValue;
import emo.sheet.eval.BooleanValue;

/**
 * RangeCell of the sheet (app.sheet.calc.eval.value).
 */
public class RangeCell extends CellValue {
    public Object reference;
    public Object sheetRef;
    public Object areaRef;
    public int firstRow;
    public int lastRow;
    public int firstColumn;
    public int lastColumn;
    public boolean firstRowAbsolute;
    public boolean firstColumnAbsolute;
    public boolean lastRowAbsolute;
    public boolean lastColumnAbsolute;

    public void set(int p0, int p1, CallContext p2) {
        // GEN
        
    }

    public void set(int p0, int p1, BooleanValue p2) {
        // GEN
        
    }
}
