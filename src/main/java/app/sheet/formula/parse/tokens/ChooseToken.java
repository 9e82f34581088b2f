package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * ChooseToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class ChooseToken extends CellValue {
    private Object p1;
    private short tokenType;
    public Object For;
    public Object The;
    private short[] offsets;

    public ChooseToken(short tokenType, Object p1) {
        this.tokenType = tokenType;
        this.p1 = p1;
    }

    public void setOffsets(short[] p0) {
        this.offsets = p0;
    }
}
