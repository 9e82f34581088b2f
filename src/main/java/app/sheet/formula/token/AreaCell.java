package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * AreaCell of the sheet (app.sheet.formula.token).
 */
public class AreaCell extends CellValue {
    public int firstRow;
    public int firstCol;
    public int lastRow;
    public int lastCol;
}
