package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * MultipleCell of the sheet (app.sheet.formula.token).
 */
public class MultipleCell extends CellValue {
    public int arrayIndex;
}
