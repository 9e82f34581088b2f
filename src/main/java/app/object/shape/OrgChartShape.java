package app.object.shape;

import emo.interfaces.graphics.ISolidObject;

/**
 * An organization chart shape: a group whose children are its boxes.
 */
public class OrgChartShape extends ISolidObject {

    /** The first-level child shapes of the organization chart. */
    public ISolidObject[] getDirectChild() {
        ISolidObject[] children = getObjects();
        return children == null ? new ISolidObject[0] : children;
    }
}
