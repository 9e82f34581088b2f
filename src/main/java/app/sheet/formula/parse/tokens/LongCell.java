package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * LongCell of the sheet (app.sheet.formula.parse.tokens).
 */
public class LongCell extends CellValue {
    private long val;
    public Object value;

    public LongCell(long val) {
        this.val = val;
    }
}
