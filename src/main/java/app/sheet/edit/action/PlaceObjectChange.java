package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * PlaceObjectChange of the sheet (app.sheet.edit.action).
 */
public class PlaceObjectChange extends Change {
    private int flags;
    private int key;
    private int startCol4;
    private int startRow3;
    private int startCol;
    private int startRow;
    private SheetModel sheetModel;

    public PlaceObjectChange(SheetModel sheetModel, int startRow, int startCol, int startRow3, int startCol4, int key, int flags) {
        this.sheetModel = sheetModel;
        this.startRow = startRow;
        this.startCol = startCol;
        this.startRow3 = startRow3;
        this.startCol4 = startCol4;
        this.key = key;
        this.flags = flags;
    }
}
