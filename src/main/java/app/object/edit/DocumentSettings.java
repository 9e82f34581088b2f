package app.object.edit;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Class document settings used by the sheet program.
 */
public class DocumentSettings {
    public DocumentSettings() {
    }

    public DocumentSettings(IShapeMediator iShapeMediator, ISolidObject[] iSolidObjects) {
    }
}
