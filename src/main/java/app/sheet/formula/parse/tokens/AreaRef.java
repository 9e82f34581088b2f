package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * AreaRef of the sheet (app.sheet.formula.parse.tokens).
 */
public class AreaRef extends CellValue {
    public boolean firstRowRelative;
    public boolean lastRowRelative;
    public boolean firstColRelative;
    public boolean lastColRelative;
    public int firstRow;
    public int lastRow;
    public int firstCol;
    public int lastCol;
    public int refIndex;
    public Object A;

    public void setRefIndex(int p0) {
        this.refIndex = p0;
    }
}
