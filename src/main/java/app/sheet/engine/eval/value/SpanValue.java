package app.sheet.engine.eval.value;

import emo.doors.value.CellValue;

/**
 * SpanValue of the sheet (app.sheet.engine.eval.value).
 */
public class SpanValue extends CellValue {
    public int endColumn;
    public int startColumn;
    public int endRow;
    public int startRow;
}
