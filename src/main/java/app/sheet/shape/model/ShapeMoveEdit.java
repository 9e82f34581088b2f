/*
 * An undoable Change that only stores the sheet model passed to its constructor.
 */
package app.sheet.shape.model;

import app.model.sheet.SheetModel;
import emo.doors.undo.Change;

/**
 * ShapeMoveEdit of the sheet (app.sheet.shape.model).
 */
public class ShapeMoveEdit extends Change {
    private SheetModel srcModel;

    public ShapeMoveEdit(SheetModel srcModel) {
        this.srcModel = srcModel;
    }
}
