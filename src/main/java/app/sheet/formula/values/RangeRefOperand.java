package app.sheet.formula.values;

import emo.doors.value.CellValue;

/**
 * RangeRefOperand of the sheet (app.sheet.formula.values).
 */
public class RangeRefOperand extends CellValue {
    public Object reference;
    public Object sheetRef;
    public Object areaRef;
}
