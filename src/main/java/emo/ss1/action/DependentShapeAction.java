package emo.ss1.action;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Marks in a change list that the shapes anchored to a sheet's cells follow a fill. It holds the sheet; the records around it do the undo and redo work.
 */
public class DependentShapeAction extends Change {
    private SheetModel sheet;

    public DependentShapeAction(SheetModel sheet) {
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
