package app.object.edit;

import emo.doors.undo.Change;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class document settings used by the sheet program.
 */
public class DocumentSettings extends Change {
    boolean enabled;
    IShapeMediator iShapeMediator;
    ISolidObject[] iSolidObjects;

    public DocumentSettings() {
    }

    public DocumentSettings(IShapeMediator iShapeMediator, ISolidObject[] iSolidObjects) {
        this.iShapeMediator = iShapeMediator;
        this.iSolidObjects = iSolidObjects;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
