package app.draw.group;

import emo.interfaces.graphics.ISolidObject;

/**
 * Group shape.
 */
public class GroupShape {

    private ISolidObject[] objects;

    public ISolidObject[] getObjects() {
        return objects;
    }
}
