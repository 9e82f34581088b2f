package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * PlaceObjectChange of the sheet (app.sheet.edit.action).
 */
public class PlaceObjectChange extends Change {
    private int p6;
    private int p5;
    private int startCol4;
    private int startRow3;
    private int startCol;
    private int startRow;
    private SheetModel sheetModel;

    public PlaceObjectChange(SheetModel sheetModel, int startRow, int startCol, int startRow3, int startCol4, int p5, int p6) {
        this.sheetModel = sheetModel;
        this.startRow = startRow;
        this.startCol = startCol;
        this.startRow3 = startRow3;
        this.startCol4 = startCol4;
        this.p5 = p5;
        this.p6 = p6;
    }
}
