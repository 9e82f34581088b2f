package emo.ss1.undo;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Marks in a change list that the formats of a paste target changed. It holds the sheet; the records before it do the undo and redo work.
 */
public class FormatVersionEdit extends Change {
    private SheetModel sheet;

    public FormatVersionEdit(SheetModel sheet) {
        this.sheet = sheet;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
