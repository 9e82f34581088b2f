package app.shape.group;

import emo.interfaces.graphics.ISolidObject;

/**
 * A group of drawing objects; getObjects() gives its members.
 */
public class SolidGroup extends ISolidObject {

    public SolidGroup() {
    }
}
