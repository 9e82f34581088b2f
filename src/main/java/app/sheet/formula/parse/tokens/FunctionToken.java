package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * FunctionToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class FunctionToken extends CellValue {
    private byte argCountValue;
    private short type;
    public int argCount;

    public FunctionToken(short type, byte argCount) {
        this.type = type;
        this.argCountValue = argCount;
    }
}
