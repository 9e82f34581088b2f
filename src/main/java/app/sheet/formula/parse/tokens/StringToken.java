package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * StringToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class StringToken extends CellValue {
    private byte argCountValue;
    private String str;
    public Object text;
    public int argCount;

    public StringToken(String str, byte argCount) {
        this.str = str;
        this.argCountValue = argCount;
    }
}
