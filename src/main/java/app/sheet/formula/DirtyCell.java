package app.sheet.formula;

import app.ref.CellRef;

/**
 * DirtyCell of the sheet (app.sheet.formula).
 */
public class DirtyCell extends CellRef {
    private int c;
    private int r;
    private int sIdx;
    private String sheetName;

    public DirtyCell(String sheetName, int sIdx, int r, int c) {
        this.sheetName = sheetName;
        this.sIdx = sIdx;
        this.r = r;
        this.c = c;
    }
}
