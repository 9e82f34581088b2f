package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * IntegerCell of the sheet (app.sheet.formula.parse.tokens).
 */
public class IntegerCell extends CellValue {
    private long val;
    public Object value;

    public IntegerCell(long val) {
        this.val = val;
    }
}
