package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * FunctionCell of the sheet (app.sheet.formula.token).
 */
public class FunctionCell extends CellValue {
    public Object name;
    public int argCount;
}
