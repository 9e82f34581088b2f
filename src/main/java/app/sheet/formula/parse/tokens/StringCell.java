package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * StringCell of the sheet (app.sheet.formula.parse.tokens).
 */
public class StringCell extends CellValue {
    private String stored;
    private short p0;
    public String value;

    public StringCell(short p0, String stored) {
        this.p0 = p0;
        this.stored = stored;
    }
}
