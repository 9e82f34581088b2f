package app.sheet.calc.parse.token;

import emo.doors.value.CellValue;

/**
 * CellOffsetValue of the sheet (app.sheet.calc.parse.token).
 */
public class CellOffsetValue extends CellValue {
    public int offset;
}
