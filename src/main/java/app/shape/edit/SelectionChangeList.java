/*
 * A change list that carries the media attributes and the object array given to its three-argument
 * constructor. The no-argument constructor leaves both fields null.
 */
package app.shape.edit;

import app.draw.mediator.MediaAttributes;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection change list used by the sheet program.
 */
public class SelectionChangeList extends emo.doors.undo.ChangeList {
    MediaAttributes cm;
    ISolidObject[] selectedObjects;

    public SelectionChangeList() {
    }

    public SelectionChangeList(MediaAttributes cm, ISolidObject[] selectedObjects, Object objectValue) {
        this.cm = cm;
        this.selectedObjects = selectedObjects;
    }
}
