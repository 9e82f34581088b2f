package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * NameCell of the sheet (app.sheet.formula.token).
 */
public class NameCell extends CellValue {
    public int index;
}
