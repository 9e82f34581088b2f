package app.sheet.edit.undo;

import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * UndoRecord of the sheet (app.sheet.edit.undo).
 */
public class UndoRecord extends Change {
    private FilterSource p1;
    private SheetModel s;

    public UndoRecord(SheetModel s, FilterSource p1) {
        this.s = s;
        this.p1 = p1;
    }

    public void markRemoved() {
    }
}
