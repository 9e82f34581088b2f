package emo.system.link.base;

import emo.interfaces.graphics.ISolidObject;

/**
 * Tells linked objects from embedded ones.
 */
public class LinkChecker {

    private LinkChecker() {
    }

    /** Whether the object is a linked object (object type 2). */
    public static boolean isLinkObject(ISolidObject object) {
        return object != null && object.getObjectType() == 2;
    }
}
