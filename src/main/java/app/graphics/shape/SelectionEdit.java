package app.graphics.shape;

import app.office.view.ObjectSelection;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection edit used by the sheet program.
 */
public class SelectionEdit {
    public SelectionEdit() {
    }

    public SelectionEdit(ObjectSelection objectSelection, ISolidObject[] iSolidObjects, ISolidObject[] iSolidObjects2) {
    }
}
