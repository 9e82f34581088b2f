package app.sheet.formula.parse.tokens;

import emo.doors.value.CellValue;

/**
 * Ref3dToken of the sheet (app.sheet.formula.parse.tokens).
 */
public class Ref3dToken extends CellValue {
    private boolean p3;
    private boolean p2;
    private int firstCol;
    private int firstRow;
    public int row;
    public int col;
    public int refIndex;
    public boolean rowRelative;
    public boolean colRelative;

    public Ref3dToken(int firstRow, int firstCol, boolean p2, boolean p3) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.p2 = p2;
        this.p3 = p3;
    }

    public void setRefIndex(int p0) {
        this.refIndex = p0;
    }
}
