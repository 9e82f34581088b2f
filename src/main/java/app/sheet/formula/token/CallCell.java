package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * CallCell of the sheet (app.sheet.formula.token).
 */
public class CallCell extends CellValue {
    public int argCount;
}
