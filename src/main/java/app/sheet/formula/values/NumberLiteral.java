package app.sheet.formula.values;

import emo.doors.value.CellValue;

/**
 * NumberLiteral of the sheet (app.sheet.formula.values).
 */
public class NumberLiteral extends CellValue {
    public NumberLiteral value;
}
