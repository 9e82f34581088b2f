package app.graphics.group;

import emo.interfaces.graphics.ISolidObject;

/**
 * Class shape group used by the sheet program.
 */
public class ShapeGroup extends ISolidObject {
    ISolidObject[] objects;

    public ISolidObject[] getObjects() {
        return objects;
    }
}
