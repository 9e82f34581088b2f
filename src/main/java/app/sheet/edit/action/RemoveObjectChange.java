/*
 * Holds the ISolidObject it is given; undo and redo are not overridden, so Change's own behaviour
 * applies.
 */
package app.sheet.edit.action;

import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * RemoveObjectChange of the sheet (app.sheet.edit.action).
 */
public class RemoveObjectChange extends Change {
    private ISolidObject solidObject;

    public RemoveObjectChange(ISolidObject solidObject) {
        this.solidObject = solidObject;
    }
}
