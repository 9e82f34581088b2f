package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * MultipleAreaCell of the sheet (app.sheet.formula.token).
 */
public class MultipleAreaCell extends CellValue {
    public int arrayIndex;
}
