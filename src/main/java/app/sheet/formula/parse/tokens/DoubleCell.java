package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * DoubleCell of the sheet (app.sheet.formula.parse.tokens).
 */
public class DoubleCell extends CellValue {
    private long val0;
    private double val;
    public Object value;

    public DoubleCell(double val) {
        this.val = val;
    }

    public DoubleCell(long val) {
        this.val0 = val;
    }
}
