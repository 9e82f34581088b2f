package emo.ss1.shape;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * Undo of a change of a sheet's direction (left to right or right to left).
 */
public class ShapeStateEdit extends Change {

    private final SheetModel sheet;
    private final boolean rightToLeft;

    public ShapeStateEdit(SheetModel sheet) {
        this.sheet = sheet;
        this.rightToLeft = sheet.isRightToLeft();
    }

    /** Puts back the direction the sheet had when the edit was made. */
    public boolean undo() {
        sheet.setRightToLeft(rightToLeft);
        return super.undo();
    }

    public boolean redo() {
        sheet.setRightToLeft(!rightToLeft);
        return super.redo();
    }
}
