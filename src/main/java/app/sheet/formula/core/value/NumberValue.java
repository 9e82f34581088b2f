package app.sheet.formula.core.value;

import emo.doors.value.CellValue;

/**
 * NumberValue of the sheet (app.sheet.formula.core.value).
 */
public class NumberValue extends CellValue {
    public Object value;
}
