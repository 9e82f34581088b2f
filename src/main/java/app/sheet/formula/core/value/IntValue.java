package app.sheet.formula.core.value;

import emo.doors.value.CellValue;

/**
 * IntValue of the sheet (app.sheet.formula.core.value).
 */
public class IntValue extends CellValue {
    public Object value;
}
