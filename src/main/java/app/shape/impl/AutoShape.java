package app.shape.impl;

import emo.interfaces.graphics.ISolidObject;

/**
 * An autoshape that may carry attached child shapes.
 */
public class AutoShape extends ISolidObject {

    /** The shapes attached directly to this one. */
    public ISolidObject[] getDirectChild() {
        ISolidObject[] children = getObjects();
        return children == null ? new ISolidObject[0] : children;
    }
}
