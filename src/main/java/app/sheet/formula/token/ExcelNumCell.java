package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * ExcelNumCell of the sheet (app.sheet.formula.token).
 */
public class ExcelNumCell extends CellValue {
    public Object value;
}
