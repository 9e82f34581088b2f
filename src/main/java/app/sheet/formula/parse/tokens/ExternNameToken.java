package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * ExternNameToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class ExternNameToken extends CellValue {
    public int nameIndex;
    public int externIndex;
}
