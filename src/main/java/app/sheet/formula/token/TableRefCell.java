package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * TableRefCell of the sheet (app.sheet.formula.token).
 */
public class TableRefCell extends CellValue {
    public Object reference;
}
