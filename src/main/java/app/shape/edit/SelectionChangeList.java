package app.shape.edit;

import app.draw.mediator.MediaAttributes;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class selection change list used by the sheet program.
 */
public class SelectionChangeList {
    MediaAttributes mediaAttributes;
    ISolidObject[] iSolidObjects;

    public SelectionChangeList() {
    }

    public SelectionChangeList(MediaAttributes mediaAttributes, ISolidObject[] iSolidObjects, Object objectValue) {
        this.mediaAttributes = mediaAttributes;
        this.iSolidObjects = iSolidObjects;
    }
}
