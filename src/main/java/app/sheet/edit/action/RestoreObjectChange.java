package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * RestoreObjectChange of the sheet (app.sheet.edit.action).
 */
public class RestoreObjectChange extends Change {
    private int p33;
    private int curCol3;
    private int curRow3;
    private SheetModel sheetModel3;
    private int cln;
    private int p3;
    private int curCol;
    private int curRow;
    private SheetModel sheetModel;

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int p3, int cln) {
        this.sheetModel = sheetModel;
        this.curRow = curRow;
        this.curCol = curCol;
        this.p3 = p3;
        this.cln = cln;
    }

    public RestoreObjectChange(SheetModel sheetModel, int curRow, int curCol, int p3) {
        this.sheetModel3 = sheetModel;
        this.curRow3 = curRow;
        this.curCol3 = curCol;
        this.p33 = p3;
    }
}
