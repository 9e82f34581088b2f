package emo.ss1.edit;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Marks in a change list where a sheet's layout change ends; see {@link LayoutBeginEdit}.
 */
public class LayoutEndEdit extends Change {
    private SheetModel sheet;

    public LayoutEndEdit(SheetModel sheet) {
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
