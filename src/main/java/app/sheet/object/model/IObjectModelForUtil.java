package app.sheet.object.model;

import emo.interfaces.graphics.ISolidObject;

/**
 * IObjectModelForUtil of the sheet (app.sheet.object.model).
 */
public class IObjectModelForUtil {
    private boolean objects;
    private ISolidObject[] currentObjects;

    public boolean hasObjects() {
        return objects;
    }

    public ISolidObject[] getCurrentObjects() {
        return currentObjects;
    }
}
