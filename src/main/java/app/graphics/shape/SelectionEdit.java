/*
 * An undo step that carries an object selection with two arrays of solid objects; it inherits undo
 * and redo from Change unchanged.
 */
package app.graphics.shape;

import app.office.view.ObjectSelection;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection edit used by the sheet program.
 */
public class SelectionEdit extends Change {
    ObjectSelection selection;
    ISolidObject[] selectedObjects;
    ISolidObject[] iSolidObjects;

    public SelectionEdit() {
    }

    /**
     * The arrays are stored by reference, not copied, and may be null.
     */
    public SelectionEdit(ObjectSelection selection, ISolidObject[] selectedObjects, ISolidObject[] iSolidObjects) {
        this.selection = selection;
        this.selectedObjects = selectedObjects;
        this.iSolidObjects = iSolidObjects;
    }
}
