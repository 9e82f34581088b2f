package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * Area3dToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class Area3dToken extends CellValue {
    private boolean p7;
    private boolean p6;
    private boolean p5;
    private boolean p4;
    public int firstRow;
    public int firstCol;
    public int lastRow;
    public int lastCol;
    public int refIndex;
    public boolean firstRowRelative;
    public boolean firstColRelative;
    public boolean lastRowRelative;
    public boolean lastColRelative;
    public Object A;

    public Area3dToken(int firstRow, int firstCol, int lastRow, int lastCol, boolean p4, boolean p5, boolean p6, boolean p7) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
        this.p4 = p4;
        this.p5 = p5;
        this.p6 = p6;
        this.p7 = p7;
    }

    public void setRefIndex(int p0) {
        this.refIndex = p0;
    }
}
