package app.sheet.formula.values;

import emo.doors.value.CellValue;

/**
 * CellRefOperand of the sheet (app.sheet.formula.values).
 */
public class CellRefOperand extends CellValue {
    public Object reference;
    public Object sheetRef;
}
