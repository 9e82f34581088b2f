/*
 * Holds one sheet model, the rectangle from startRow, startCol to endRow, endCol, a key and flags.
 * Undo and redo are not overridden, so they do only what Change itself does.
 */
package app.sheet.edit.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * PlaceObjectChange of the sheet (app.sheet.edit.action).
 */
public class PlaceObjectChange extends Change {
    private int flags;
    private int key;
    private int endCol;
    private int endRow;
    private int startCol;
    private int startRow;
    private SheetModel sheetModel;

    public PlaceObjectChange(SheetModel sheetModel, int startRow, int startCol, int endRow, int endCol, int key, int flags) {
        this.sheetModel = sheetModel;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        this.key = key;
        this.flags = flags;
    }
}
