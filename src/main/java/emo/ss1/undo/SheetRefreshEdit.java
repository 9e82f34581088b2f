package emo.ss1.undo;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Marks in a change list the point after which a fill's sheet is shown again. It holds the sheet; the records around it do the undo and redo work.
 */
public class SheetRefreshEdit extends Change {
    private SheetModel sheet;

    public SheetRefreshEdit(SheetModel sheet) {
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
