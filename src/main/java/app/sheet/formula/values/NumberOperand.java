package app.sheet.formula.values;

import emo.doors.value.CellValue;

/**
 * NumberOperand of the sheet (app.sheet.formula.values).
 */
public class NumberOperand extends CellValue {
    public NumberOperand value;
}
