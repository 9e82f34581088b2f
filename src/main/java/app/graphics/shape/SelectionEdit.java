package app.graphics.shape;

import app.office.view.ObjectSelection;
import emo.doors.undo.Change;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection edit used by the sheet program.
 */
public class SelectionEdit extends Change {
    ObjectSelection objectSelection;
    ISolidObject[] iSolidObjects;
    ISolidObject[] iSolidObjects2;

    public SelectionEdit() {
    }

    public SelectionEdit(ObjectSelection objectSelection, ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
        this.objectSelection = objectSelection;
        this.iSolidObjects = iSolidObjects;
        this.iSolidObjects2 = iSolidObjects2;
    }
}
