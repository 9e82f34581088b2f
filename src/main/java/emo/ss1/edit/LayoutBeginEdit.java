package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Marks in a change list where a sheet's layout starts to change (a paste that replaces the sheet's contents). It holds the sheet; the records after it do the undo and redo work.
 */
public class LayoutBeginEdit extends Change {
    private SheetModel sheet;

    public LayoutBeginEdit(SheetModel sheet) {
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
