package core.shape.group;

import emo.interfaces.graphics.ISolidObject;

/**
 * A shape made of several parts.
 */
public class CompoundShape extends ISolidObject {

    /** The parts of the compound shape as the view lays them out. */
    public ISolidObject[] getParts(Object view) {
        ISolidObject[] parts = getObjects();
        return parts == null ? new ISolidObject[0] : parts;
    }
}
