package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * NameToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class NameToken extends CellValue implements Cloneable {
    private short p0;
    public int nameIndex;
    public boolean interned;

    public NameToken(short p0) {
        this.p0 = p0;
    }

    public NameToken clone() {
        try {
            return (NameToken) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
